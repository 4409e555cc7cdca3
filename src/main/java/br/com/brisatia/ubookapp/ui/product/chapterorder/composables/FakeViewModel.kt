/*
 * Supplies one default-constructed ProductChapterOrderViewModel as the single preview parameter
 * for Compose previews that take this view model.
 */
package br.com.brisatia.ubookapp.ui.product.chapterorder.composables

import androidx.compose.ui.tooling.preview.PreviewParameterProvider

import br.com.brisatia.ubookapp.ui.product.chapterorder.viewsmodels.ProductChapterOrderViewModel

class FakeViewModel : PreviewParameterProvider<ProductChapterOrderViewModel> {
    override val values: Sequence<ProductChapterOrderViewModel> = sequenceOf(
        ProductChapterOrderViewModel()
    )
}
