/*
 * Cancels a queued download and tells the rest of the app about it. The stop request goes to the
 * background service first. Then, on the main thread, an EventBus event marks the item as
 * NOT_ON_QUEUE and a short toast confirms the cancellation.
 */
package br.com.brisatia.ubookapp.ui.product.details.views

import android.widget.Toast
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.backgroundservice.DownloadBackgroundService
import br.com.brisatia.ubookapp.event.EventDownloadQueueItemStateChangedByCatalogId
import com.cioccarellia.kite.Kite
import com.brisatia.domain.DownloadQueueItem
import com.brisatia.enumerator.DownloadStateEnum
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

/**
 * Uses only the application instance, never a screen context, so callers need not pass a Context.
 */
internal suspend fun stopChapterDownload(queueItem: DownloadQueueItem) {
    /**
     * Stop downloading
     */

    DownloadBackgroundService.actionStop(Application.instance, queueItem.id)

    // Subscribers that use EventBus's default posting mode receive the event on this main thread.
    withContext(Dispatchers.Main) {
        /**
         * Notify publication state changed
         */

        EventBus.getDefault()
            .post(
                EventDownloadQueueItemStateChangedByCatalogId(
                    DownloadStateEnum.NOT_ON_QUEUE,
                    queueItem
                )
            )

        /**
         * Notify download cancelled
         */

        Toast
            .makeText(
                Application.instance,
                Kite.string[R.string.favorite_download_cancelled],
                Toast.LENGTH_SHORT
            )
            .show()
    }
}
