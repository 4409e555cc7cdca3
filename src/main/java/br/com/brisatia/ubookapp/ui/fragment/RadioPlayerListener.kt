package br.com.brisatia.ubookapp.ui.fragment

import android.content.Context
import android.content.Intent

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.ui.radio.player.interfaces.PlayerSystemServiceListenForRadioListener
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.UIUtil

import com.cioccarellia.kite.Kite
import com.brisatia.domain.RadioChannel
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen

/**
 * PlayerSystemServiceListenForRadioListener Implementation
 * Implementation to manage radio player events for the last opened product
 */
class RadioPlayerListener(private val context: Context): PlayerSystemServiceListenForRadioListener {

    /**
     * This is empty on purpose: starting radio playback needs no action.
     */
    override fun onListen(){ }

    override fun onError(message: String){
        // The loading dialog is hidden first. The message may be null and is passed on to the
        // dialog as it is.
        UIUtil.hideProgressDialog()
        UIUtil.showErrorDialog(context, Kite.string.get(R.string.dialog_title), message)
    }

    override fun onShowLoading(){
        UIUtil.showProgressDialog(context)
    }

    override fun onHideLoading(){
        UIUtil.hideProgressDialog()
    }

    override fun onCannotAccess(){
        // The loading dialog is always hidden. The subscription screen opens only if
        // EnvironmentUtil.showSubscriptionPopup returns true.
        UIUtil.hideProgressDialog()
        if(EnvironmentUtil.showSubscriptionPopup()){
            // These are the same "last-product" tracking values that the news listeners use for
            // the pricing page.
            AppUtil.goToSubscription(
                context,
                null,
                null,
                ReferenceAction("last-product","pricing-page"),
                ReferenceScreen("last-product", "principal")
            )
        }
    }

    /**
     * Function used to supply to player an intent to open
     *
     * @param context (Context) Context
     * @param radioChannel (RadioChannel) Radio channel object
     * @return (Intent?) Always null, no intent is supplied
     */
    override fun getPlayerMusicIntent(context: Context, radioChannel: RadioChannel): Intent? {
        return null
    }

}
