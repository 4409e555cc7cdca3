/*
 * Fetches the product's chapters through ProductSystemService, in the chapter order stored for
 * that product, unless the view model already holds a chapter list.
 */
package br.com.brisatia.ubookapp.ui.product.details.viewmodels

import br.com.brisatia.ubookapp.utils.Utils

import com.brisatia.domain.Product
import com.brisatia.helper.SharedDataHelper
import com.brisatia.systemservice.ProductSystemService
import com.brisatia.systemservice.ProductSystemServiceGetChaptersData

suspend fun ProductDetailsViewModel.loadNewDataChaptersBlock(
    product: Product
): ProductSystemServiceGetChaptersData? {
    // Chapters already loaded: nothing to fetch
    if(chapterList != null) return null
    // Reaching here means chapterList is null; a null return overall means either already loaded
    // or nothing came back.
    return Utils.elapsedTimeLog(CLASS_NAME, "getChapters") {
        ProductSystemService.getChapters(
            product.catalogId,
            SharedDataHelper.getProductChapterOrder(product),
            true
        )
    }
}
