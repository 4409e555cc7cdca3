/*
 * Fetches podcast info for the product's catalog id through ProductSystemService when
 * shouldFetchPodcast is true; otherwise it returns null without calling the service, so null can
 * mean skipped.
 */
package br.com.brisatia.ubookapp.ui.product.details.viewmodels

import br.com.brisatia.ubookapp.utils.Utils

import com.brisatia.domain.Product
import com.brisatia.systemservice.ProductSystemService
import com.brisatia.systemservice.ProductSystemServiceGetPodcastInfoByCatalogIdData

suspend fun ProductDetailsViewModel.loadNewDataPodcastBlock(
    shouldFetchPodcast: Boolean,
    product: Product
): ProductSystemServiceGetPodcastInfoByCatalogIdData? {
    if(!shouldFetchPodcast) return null
    return Utils.elapsedTimeLog(CLASS_NAME, "getPodcastInfoByCatalogId") {
        ProductSystemService.getPodcastInfoByCatalogId(product.catalogId)
    }
}
