/*
 * Syncs all of the product's bookmarks through the bookmark service with the customer token, then
 * reloads the view model's list on the main dispatcher.
 */
package br.com.brisatia.ubookapp.ui.product.details.viewmodels

import com.brisatia.domain.Product
import com.brisatia.helper.CustomerHelper
import com.brisatia.systemservice.BookmarkSystemService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun updateBookmarkList(product: Product, model: ProductDetailsViewModel) {
    BookmarkSystemService.updateAll(product.catalogId, product.catalogType, CustomerHelper.getToken())

    withContext(Dispatchers.Main) {
        loadBookmarkList(product, model)
    }
}
