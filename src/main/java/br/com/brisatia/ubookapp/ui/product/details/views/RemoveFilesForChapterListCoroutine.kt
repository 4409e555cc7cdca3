/*
 * Deletes one chapter's downloaded files from the details screen, stopping that chapter's playback
 * first. Two event-bus updates follow: NOT_ON_QUEUE for the chapter's queue item, then the current
 * state of the product-level queue item. The chapter list refresh, the progress dialog and the
 * success toast are handled on the main thread.
 */
package br.com.brisatia.ubookapp.ui.product.details.views

import android.widget.Toast

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.event.EventDownloadQueueItemStateChangedByCatalogId
import br.com.brisatia.ubookapp.event.EventDownloadQueueItemStateChangedByCatalogIdAndChapterId
import br.com.brisatia.ubookapp.systemservice.PlayerSystemService
import br.com.brisatia.ubookapp.utils.UIUtil

import com.cioccarellia.kite.Kite

import com.brisatia.domain.DownloadQueueItem
import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter
import com.brisatia.enumerator.DownloadStateEnum
import com.brisatia.systemservice.DownloadQueueSystemService
import com.brisatia.systemservice.MyProductSystemService

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus

suspend fun ProductDetailsFragment.removeFilesForChapterListCoroutine(
    product: Product,
    chapter: ProductChapter,
    queueItemToRemove: DownloadQueueItem?
) {
    PlayerSystemService.stopIfListenChapter(
        product.catalogType,
        product.catalogId,
        chapter.chapterId
    )

    MyProductSystemService.removeFilesByProductAndChapter(
        product,
        chapter
    )

    // As in the whole-product removal, a null queueItemToRemove throws here after deletion, so
    // none of the later steps run.
    EventBus.getDefault()
        .post(
            EventDownloadQueueItemStateChangedByCatalogIdAndChapterId(
                DownloadStateEnum.NOT_ON_QUEUE,
                queueItemToRemove!!
            )
        )

    // Product-level queue item (no chapter) to refresh the overall download state
    val queueItem =
        DownloadQueueSystemService.getByCatalogItem(
            queueItemToRemove.itemId,
            queueItemToRemove.itemType,
            0L,
            0L,
            queueItemToRemove.engine
        )

    // Rebroadcasts the product-level item with whatever state it now holds, so views that track
    // the whole product refresh as well as the chapter row.
    EventBus.getDefault()
        .post(
            EventDownloadQueueItemStateChangedByCatalogId(
                queueItem.state,
                queueItem
            )
        )

    // UI work moves to the main thread, and updateDataForChapterList runs before the dialog is
    // hidden and the toast appears.
    withContext(Dispatchers.Main) {
        updateDataForChapterList()
        UIUtil.hideProgressDialog()
        Toast.makeText(
            Application.instance,
            Kite.string.get(R.string.product_file_removed_with_success),
            Toast.LENGTH_SHORT
        ).show()
    }
}
