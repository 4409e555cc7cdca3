package br.com.brisatia.ubookapp.ui.fragment

import br.com.brisatia.ubookapp.event.EventDownloadQueueItemStateChangedByCatalogId
import br.com.brisatia.ubookapp.systemservice.PlayerSystemService

import com.brisatia.domain.DownloadQueueItem
import com.brisatia.domain.MyProduct
import com.brisatia.enumerator.DownloadStateEnum
import com.brisatia.systemservice.MyProductSystemService

import org.greenrobot.eventbus.EventBus

/**
 * Remove files - ASYNC
 */
suspend fun MyProductListBaseFragment.removeFiles(myProduct: MyProduct, queueItem: DownloadQueueItem?) {
    // Playback of this product is stopped before its files are deleted.
    PlayerSystemService.stopIfListen(myProduct.product.catalogType, myProduct.catalogId)
    MyProductSystemService.removeFilesByProduct(myProduct.product)

    // queueItem must be non-null here, or this throws before the refresh runs and the dialog stays
    // open.
    EventBus.getDefault().post(EventDownloadQueueItemStateChangedByCatalogId(DownloadStateEnum.NOT_ON_QUEUE, queueItem!!))

    removeFilesRefresh()
}
