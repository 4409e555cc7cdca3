/*
 * Handles callbacks from the reader service while a product is opened. On success it posts an
 * event marking a download queue item as downloaded. On error it hides the progress dialog and
 * shows an upgrade prompt, opens subscription, or shows an error dialog.
 */
package br.com.brisatia.ubookapp.utils

import android.content.Context

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.event.EventDownloadQueueItemStateChangedByCatalogId
import br.com.brisatia.ubookapp.listener.ReaderSystemServiceProcessListener

import com.cioccarellia.kite.Kite
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.enumerator.DownloadStateEnum
import com.brisatia.systemservice.DownloadQueueSystemService
import com.brisatia.util.Logger

import org.greenrobot.eventbus.EventBus

class OpenProductReaderListener(
    private val context: Context,
    private val refActionForSubscription: ReferenceAction?,
    private val refScreenForSubscription: ReferenceScreen?
) : ReaderSystemServiceProcessListener {

    override fun onSuccess() {
        Logger.i("The reader was opened")

        // The posted item is whatever the download queue reports as its first available item, not
        // one tied to this listener.
        EventBus.getDefault().post(
            EventDownloadQueueItemStateChangedByCatalogId(
                DownloadStateEnum.DOWNLOADED,
                DownloadQueueSystemService.getFirstAvailableItem()
            )
        )
    }

    override fun onError(message: String?, goToSubscription: Boolean, showUpgrade: Boolean) {

        UIUtil.hideProgressDialog()

        // showUpgrade is checked before goToSubscription, so it takes priority when both are true.
        when {
            showUpgrade -> {

                UIUtil.showUpgradePlanDialog(
                    context,
                    Kite.string[R.string.dialog_title_access_listen],
                    message
                ) {
                    // Upgrade plan
                    AppUtil.goToSubscription(context, null, null, refActionForSubscription, refScreenForSubscription)
                }
            }

            // Unlike the player listener, this redirect is not gated by an environment setting and
            // passes no product.
            goToSubscription ->
                AppUtil.goToSubscription(context, null, null, refActionForSubscription, refScreenForSubscription)

            else ->
                UIUtil.showErrorDialog(
                    context,
                    Kite.string[R.string.dialog_title],
                    message
                )
        }
    }
}
