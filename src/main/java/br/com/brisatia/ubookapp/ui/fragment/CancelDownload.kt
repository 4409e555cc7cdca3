package br.com.brisatia.ubookapp.ui.fragment

import android.widget.Toast
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.backgroundservice.DownloadBackgroundService
import br.com.brisatia.ubookapp.event.EventDownloadQueueItemStateChangedByCatalogId
import com.cioccarellia.kite.Kite
import com.brisatia.domain.MyProduct
import com.brisatia.enumerator.DownloadStateEnum
import com.brisatia.systemservice.DownloadQueueSystemService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

/**
 * Stops the queued download for this product and tells listeners whether it is now partly
 * downloaded or off the queue.
 */
suspend fun MyProductListBaseFragment.cancelDownload(
    myProduct: MyProduct
) {

    val item = DownloadQueueSystemService.getByCatalogItem(
        myProduct.product.catalogId,
        myProduct.product.catalogType,
        0,
        myProductListId,
        myProduct.product.engine
    )

    // The application context is used rather than the fragment's, so the stop does not depend on
    // the fragment being attached.
    DownloadBackgroundService.actionStop(
        Application.instance,
        item.id
    )

    withContext(Dispatchers.Main) {
        // A positive currentSubItemId means some sub-items had already started, so the item is
        // reported as partly downloaded instead of removed from the queue.
        if (item.currentSubItemId > 0) {
            EventBus.getDefault().post(EventDownloadQueueItemStateChangedByCatalogId(
                DownloadStateEnum.DOWNLOADED_PARTIAL,
                item
            ))
        } else {
            EventBus.getDefault().post(EventDownloadQueueItemStateChangedByCatalogId(
                DownloadStateEnum.NOT_ON_QUEUE,
                item
            ))
        }
        Toast.makeText(
            Application.instance,
            Kite.string.get(R.string.favorite_download_cancelled),
            Toast.LENGTH_SHORT
        ).show()
    }
}
