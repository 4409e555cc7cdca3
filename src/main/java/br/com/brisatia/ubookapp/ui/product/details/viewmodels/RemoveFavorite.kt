/*
 * Removes a product from the user's list: logs a remove event, asks the product service to remove
 * it, calls the player's stopIfListen for it and stops its download. It then hands the result to
 * removeFavoriteUi on the main dispatcher.
 */
package br.com.brisatia.ubookapp.ui.product.details.viewmodels

import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.backgroundservice.DownloadBackgroundService
import br.com.brisatia.ubookapp.systemservice.PlayerSystemService
import br.com.brisatia.ubookapp.utils.AppEvents
import com.brisatia.domain.Product
import com.brisatia.domain.ReferenceProduct
import com.brisatia.systemservice.DownloadQueueSystemService
import com.brisatia.systemservice.MyProductSystemService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun removeFavorite(product: Product, model: ProductDetailsViewModel) {
    AppEvents.onRemoveFromList(
        ReferenceProduct(
            product.catalogId,
            product.catalogType,
            product.title,
            product.analyticsCategoryName,
            product.analyticsSubcategoryName,
            product.catalogPlus
        )
    )

    val data = MyProductSystemService.remove(product.catalogId, 0L, -1L)
    // The player and download are stopped whether or not the removal succeeded; only the UI step
    // checks data.removed.
    PlayerSystemService.stopIfListen(product.catalogType, product.catalogId)

    // The download queue entry is found by catalog id, type and engine, and its id is passed to
    // the background service to stop that download.
    val downloadQueue = DownloadQueueSystemService.getByCatalogItem(product.catalogId, product.catalogType, 0L, -1L, product.engine)
    DownloadBackgroundService.actionStop(Application.instance, downloadQueue.id)

    withContext(Dispatchers.Main) {
        removeFavoriteUi(data, model)
    }
}
