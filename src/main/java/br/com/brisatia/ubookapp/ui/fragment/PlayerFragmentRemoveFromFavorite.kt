package br.com.brisatia.ubookapp.ui.fragment

import android.widget.Toast

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.backgroundservice.DownloadBackgroundService
import br.com.brisatia.ubookapp.utils.AppEvents

import com.cioccarellia.kite.Kite
import com.brisatia.domain.Product
import com.brisatia.domain.ReferenceProduct
import com.brisatia.systemservice.DownloadQueueSystemService
import com.brisatia.systemservice.MyProductSystemService

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun PlayerFragment.removeFromFavorite(product : Product) {
    AppEvents.onRemoveFromList(ReferenceProduct(product.catalogId, product.catalogType, product.title, product.analyticsCategoryName, product.analyticsSubcategoryName, product.catalogPlus))
    // The download for this item is stopped before the favorite is removed. The lookup uses the
    // same catalog id, 0 and listId as the remove call.
    val listItem = DownloadQueueSystemService.getByCatalogItem(product.catalogId, product.catalogType, 0, listId, product.engine)
    DownloadBackgroundService.actionStop(Application.instance, listItem.id)
    // The arguments match those given to MyProductSystemService.add when the item was favorited.
    val data = MyProductSystemService.remove(product.catalogId, 0, listId)
    // The service calls above run on the caller's dispatcher. Only the toast is switched to the
    // main thread.
    withContext(Dispatchers.Main) {
        if (data.removed && context != null) {
            Toast.makeText(context, Kite.string[R.string.favorite_deleted], Toast.LENGTH_SHORT).show()
        }
    }
}
