/*
 * Refreshes the product's bookmarks through BookmarkSystemService with the customer's token, then
 * reads them back from BookmarkRepository, ordered by bookmark time, and returns that list.
 */
package br.com.brisatia.ubookapp.ui.product.details.viewmodels

import br.com.brisatia.ubookapp.utils.Utils

import com.brisatia.domain.LocalBookmark
import com.brisatia.domain.Product
import com.brisatia.helper.CustomerHelper
import com.brisatia.repository.BookmarkRepository
import com.brisatia.systemservice.BookmarkSystemService

suspend fun ProductDetailsViewModel.loadNewDataBookmarksBlock(
    product: Product
): ArrayList<LocalBookmark> {
    // The update must finish before the read below, or the returned list could miss freshly synced
    // bookmarks.
    Utils.elapsedTimeLog(CLASS_NAME, "BookmarkSystemService.updateAll"){
        BookmarkSystemService.updateAll(product.catalogId, product.catalogType, CustomerHelper.getToken())
    }
    return Utils.elapsedTimeLog(CLASS_NAME, "BookmarkRepository.findAllByCatalogId") {
        BookmarkRepository.findAllByCatalogIdOrderByBookmarkedAt(product.catalogId, false)
    }
}
