/*
 * Logs an add-to-list analytics event for the product and asks the product service to add it. It
 * then passes the result to addFavoriteUi on the main dispatcher.
 */
package br.com.brisatia.ubookapp.ui.product.details.viewmodels

import br.com.brisatia.ubookapp.utils.AppEvents
import com.brisatia.domain.Product
import com.brisatia.domain.ReferenceProduct
import com.brisatia.systemservice.MyProductSystemService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun addFavorite(product: Product, model: ProductDetailsViewModel) {
    AppEvents.onAddToList(
        ReferenceProduct(
            product.catalogId,
            product.catalogType,
            product.title,
            product.analyticsCategoryName,
            product.analyticsSubcategoryName,
            product.catalogPlus
        )
    )

    // The add runs in the caller's coroutine context; only the UI step below is moved to the main
    // dispatcher.
    val data = MyProductSystemService.add(product.catalogId, 0L, -1L, false)

    withContext(Dispatchers.Main) {
        addFavoriteUi(data, model)
    }
}
