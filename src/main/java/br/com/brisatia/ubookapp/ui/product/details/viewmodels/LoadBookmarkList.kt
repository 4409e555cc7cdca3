/*
 * Loads the product's bookmarks into the view model and publishes them with a success status.
 */
package br.com.brisatia.ubookapp.ui.product.details.viewmodels

import br.com.brisatia.ubookapp.enums.ViewModelDataStatusEnum
import com.brisatia.domain.Product
import com.brisatia.repository.BookmarkRepository

fun loadBookmarkList(product: Product, model: ProductDetailsViewModel) {
    val list = BookmarkRepository.findAllByCatalogIdOrderByBookmarkedAt(product.catalogId, false)
    // A null result keeps any previously cached list, so an earlier load is published again rather
    // than cleared.
    if (list != null) {
        model.bookmarkList = list
    }

    val bookmarkListData = model.bookmarkList
    if (bookmarkListData != null) {
        model.bookmarkListData.value = ProductDetailsViewModel.ProductDetailsBookmarkListData(ViewModelDataStatusEnum.LOAD_SUCCESS, bookmarkListData)
    }
}
