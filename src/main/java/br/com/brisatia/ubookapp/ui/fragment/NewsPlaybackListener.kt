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
 * Implementation to manage player events for news item playback
 */
class NewsPlaybackListener(private val context: Context): PlayerSystemServiceListenForNewsListener{

    /**
     * Function to handle listen for news
     */
    override fun onListen(){
        // This only writes a log entry when news playback starts.
        Logger.i("The player was opened")
    }

    /**
     * Functions to handle event when occurs error in player processing
     * @param message (String) Message to show
     */
    override fun onError(message: String?){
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
     * Function to handle event when customer can't access to news item
     */
    override fun onCannotAccess(){
        // The loading dialog is always hidden. The subscription screen opens only when the
        // environment allows it.
        UIUtil.hideProgressDialog()
        if(EnvironmentUtil.showSubscriptionPopup()){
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
     * This returns null, so no custom player intent is given for news items.
     */
    override fun getPlayerIntent(context: Context?, newsItem: NewsItem?, listId: Long): Intent? {
        return null
    }
}
