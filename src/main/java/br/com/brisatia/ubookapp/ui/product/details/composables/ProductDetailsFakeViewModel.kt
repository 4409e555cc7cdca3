/*
 * Supplies Compose previews with one default ProductDetailsViewModel, so preview composables can
 * receive the view model as a parameter.
 */
package br.com.brisatia.ubookapp.ui.product.details.composables

import androidx.compose.ui.tooling.preview.PreviewParameterProvider

import br.com.brisatia.ubookapp.ui.product.details.viewmodels.ProductDetailsViewModel

import kotlin.sequences.Sequence
import kotlin.sequences.sequenceOf

internal class ProductDetailsFakeViewModel : PreviewParameterProvider<ProductDetailsViewModel> {
    override val values = sequenceOf(ProductDetailsViewModel())
}
