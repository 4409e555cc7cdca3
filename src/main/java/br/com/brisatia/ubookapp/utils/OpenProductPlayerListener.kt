/*
 * Handles callbacks from the player service while a product is opened. It shows or hides the
 * progress dialog and turns errors into an upgrade prompt, a subscription screen or an error
 * dialog. Player intents are built by the optional OpenProductListener.
 */
package br.com.brisatia.ubookapp.utils

import android.content.Context
import android.content.Intent

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.listener.OpenProductListener
import br.com.brisatia.ubookapp.listener.PlayerSystemServiceListenListener

import com.cioccarellia.kite.Kite
import com.brisatia.domain.Product
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.util.Logger

class OpenProductPlayerListener(
    private val context: Context,
    private val product: Product?,
    private val refActionForSubscription: ReferenceAction?,
    private val refScreenForSubscription: ReferenceScreen?,
    private val openProductListener: OpenProductListener?
) : PlayerSystemServiceListenListener {

    override fun onListen() {
        Logger.i("The player was opened")
    }

    /**
     * A preview start only ends the loading state; the product argument is not used.
     */
    override fun onListenPreview(product: Product?) {
        UIUtil.hideProgressDialog()
    }

    override fun onError(message: String?, goToSubscription: Boolean, showUpgrade: Boolean) {

        UIUtil.hideProgressDialog()

        // Branch order sets priority: showUpgrade wins over goToSubscription when both are true,
        // and a plain error dialog shows only when neither is set.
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

            goToSubscription -> {
                // An environment setting can suppress this redirect, leaving the user with no
                // dialog.
                if (EnvironmentUtil.showSubscriptionIfCannotAccessProduct()) {
                    AppUtil.goToSubscription(context, product, null, refActionForSubscription, refScreenForSubscription)
                }
            }

            else ->
                UIUtil.showErrorDialog(
                    context,
                    Kite.string[R.string.dialog_title],
                    message
                )
        }
    }

    override fun onShowLoading() {
        UIUtil.showProgressDialog(context)
    }

    override fun onHideLoading() {
        UIUtil.hideProgressDialog()
    }

    /**
     * With no openProductListener the result is null, so no player intent is given.
     */
    override fun getPlayerIntent(context: Context?, product: Product?, chapterIndex: Int, time: Int, listId: Long): Intent? {
        openProductListener?.let {
            return it.getPlayerIntent(context, product, chapterIndex, time, listId)
        }

        return null
    }
}
