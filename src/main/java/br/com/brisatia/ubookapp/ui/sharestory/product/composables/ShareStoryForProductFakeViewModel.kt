/*
 * Supplies Compose previews with exactly one view model, built by
 * createShareStoryForProductViewModelPreviewViewModel.
 */
package br.com.brisatia.ubookapp.ui.sharestory.product.composables

import androidx.compose.ui.tooling.preview.PreviewParameterProvider
import br.com.brisatia.ubookapp.ui.sharestory.product.viewmodels.ShareStoryForProductViewModel
import kotlin.sequences.Sequence
import kotlin.sequences.sequenceOf

public class ShareStoryForProductFakeViewModel : PreviewParameterProvider<ShareStoryForProductViewModel> {
   override val values: Sequence<ShareStoryForProductViewModel> =
      sequenceOf(createShareStoryForProductViewModelPreviewViewModel())
   /**
    * Uses the interface default, which counts the elements of values, so this yields one.
    */
   override val count: Int
      get() {
         return super.count;
      }

}
