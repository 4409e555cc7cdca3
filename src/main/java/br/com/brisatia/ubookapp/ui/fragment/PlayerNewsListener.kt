package br.com.brisatia.ubookapp.ui.fragment

import android.content.Context
import android.content.Intent

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.listener.PlayerSystemServiceListenForNewsListener
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.UIUtil

import com.cioccarellia.kite.Kite
import com.brisatia.domain.NewsItem
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.util.Logger

/**
 * PlayerSystemServiceListenForNewsListener Implementation
 * Implementation to manage player events for product open intent
 */
class PlayerNewsListener(private val context: Context): PlayerSystemServiceListenForNewsListener{

    /**
     * Function to handle listen for news
     */
    override fun onListen(){
        // This only writes a log entry. Opening the player needs no UI work.
        Logger.i("The player was opened")
    }

    /**
     * Functions to handle event when occurs error in player processing
     * @param message (String) Message to show
     */
    override fun onError(message: String?){
        // The loading dialog is hidden first so the error dialog is not left behind a progress
        // dialog.
        UIUtil.hideProgressDialog()
        UIUtil.showErrorDialog(context, Kite.string.get(R.string.dialog_title), message)
    }

    /**
     * Function to handle loading show event
     */
    override fun onShowLoading(){
        UIUtil.showProgressDialog(context)
    }

    /**
     * Function to handle loading hide event
     */
    override fun onHideLoading(){
        UIUtil.hideProgressDialog()
    }

    /**
     * Function to handle event when customer can't access to product
     */
    override fun onCannotAccess(){
        // The loading dialog is always hidden. The subscription screen opens only when the
        // environment allows the popup; otherwise the user just stays where they are.
        UIUtil.hideProgressDialog()
        if(EnvironmentUtil.showSubscriptionPopup()){
            // These are the same "last-product" and "pricing-page" tracking values that the
            // product-open calls use for the pricing page.
            AppUtil.goToSubscription(
                context,
                null,
                null,
                ReferenceAction("last-product","pricing-page"),
                ReferenceScreen("last-product", "principal"),
            )
        }
    }

    /**
     * This returns null, so this listener never supplies its own player intent.
     */
    override fun getPlayerIntent(context: Context?, newsItem: NewsItem?, listId: Long): Intent? {
        return null
    }
}
