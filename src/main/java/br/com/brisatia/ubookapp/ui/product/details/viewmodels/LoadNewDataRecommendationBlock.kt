/*
 * Fetches the recommendation list for the product's catalog id through ProductSystemService when
 * shouldFetchRecommendation is true, and returns null without calling the service otherwise.
 */
package br.com.brisatia.ubookapp.ui.product.details.viewmodels

import br.com.brisatia.ubookapp.utils.Utils

import com.brisatia.domain.Product
import com.brisatia.systemservice.ProductSystemService
import com.brisatia.systemservice.ProductSystemServiceGetListByRecommendationData

suspend fun ProductDetailsViewModel.loadNewDataRecommendationBlock(
    shouldFetchRecommendation: Boolean,
    product: Product
): ProductSystemServiceGetListByRecommendationData? {
    if(!shouldFetchRecommendation) return null
    // The value of the timed block is what this function returns.
    return Utils.elapsedTimeLog(CLASS_NAME, "getListByRecommendation") {
        ProductSystemService.getListByRecommendation(product.catalogId)
    }
}
