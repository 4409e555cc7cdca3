/*
 * Fetches the list of products on the same channel for the product's catalog id when
 * shouldFetchSameChannel is true; otherwise returns null without calling ProductSystemService.
 */
package br.com.brisatia.ubookapp.ui.product.details.viewmodels

import br.com.brisatia.ubookapp.utils.Utils

import com.brisatia.domain.Product
import com.brisatia.systemservice.ProductSystemService
import com.brisatia.systemservice.ProductSystemServiceGetListByChannelData

suspend fun ProductDetailsViewModel.loadNewDataSameChannelBlock(
    shouldFetchSameChannel: Boolean,
    product: Product
): ProductSystemServiceGetListByChannelData? {
    if(!shouldFetchSameChannel) return null
    // The block's result becomes the return value.
    return Utils.elapsedTimeLog(CLASS_NAME, "getListByChannel") {
        ProductSystemService.getListByChannel(product.catalogId)
    }
}
