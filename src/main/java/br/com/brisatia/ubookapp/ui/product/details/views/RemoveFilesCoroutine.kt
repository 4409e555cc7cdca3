/*
 * Deletes a product's downloaded files from the details screen. Playback of that product stops
 * first, then the files are removed and a NOT_ON_QUEUE event is posted. The removal message then
 * runs on the main thread.
 */
package br.com.brisatia.ubookapp.ui.product.details.views

import br.com.brisatia.ubookapp.event.EventDownloadQueueItemStateChangedByCatalogId
import br.com.brisatia.ubookapp.systemservice.PlayerSystemService

import com.brisatia.domain.DownloadQueueItem
import com.brisatia.domain.Product
import com.brisatia.enumerator.DownloadStateEnum
import com.brisatia.systemservice.MyProductSystemService

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus

suspend fun ProductDetailsFragment.removeFilesCoroutine(
    product: Product,
    queueItemToRemove: DownloadQueueItem?
) {
    PlayerSystemService.stopIfListen(product.catalogType, product.catalogId)

    MyProductSystemService.removeFilesByProduct(product)

    // A null queueItemToRemove throws here, after the files are already gone, so neither the event
    // nor the message follows.
    EventBus.getDefault()
        .post(
            EventDownloadQueueItemStateChangedByCatalogId(
                DownloadStateEnum.NOT_ON_QUEUE,
                queueItemToRemove!!
            )
        )

    withContext(Dispatchers.Main) {
        FileRemovedMessageTask(this@removeFilesCoroutine).run()
    }
}
