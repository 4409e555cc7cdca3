/*
 * Supplies Compose previews with a ProductSeasonsViewModel whose fields are assigned directly, so
 * a preview can draw the seasons screen without fetching data.
 */
package br.com.brisatia.ubookapp.ui.product.seasons.composables

import androidx.compose.ui.tooling.preview.PreviewParameterProvider

import br.com.brisatia.ubookapp.ui.product.seasons.viewsmodels.ProductSeasonsViewModel

import com.brisatia.domain.ProductSeason

import java.util.Date

class ProductSeasonsFakeViewModel : PreviewParameterProvider<ProductSeasonsViewModel> {
    /**
     * A one-element sequence, so each preview using this provider draws once, with this single
     * configured model.
     */
    override val values = sequenceOf(
        ProductSeasonsViewModel().apply {
            productTitleForAnalytics = "Preview"
            isPodcastTypeForCoverLayout = true
            selectedSeasonId = 0L
            seasonsSource = arrayListOf(ProductSeason(
                0, 0, 0, "test 1", false, "", "", Date(
                    1710244800000L
                ), Date(
                    1710244800000L
                ),
            ))
        }
    )
}
