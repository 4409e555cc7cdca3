/*
 * Opens a web popup, either from a URL fetched from AdsSystemService for a given type or from a
 * URL the caller passes in. The object is a CoroutineScope bound to the main dispatcher. open can
 * show a progress dialog, fetches the info on the IO dispatcher, then returns to main to hide the
 * dialog and pass a valid URL to openURL. openURL logs the URL, records a view event for URLs
 * starting with "http", hands display to Utils.showPopupWithURL and reports back through
 * OpenPopupListener.
 */
package br.com.brisatia.ubookapp.systemservice

import android.content.Context
import br.com.brisatia.ubookapp.enums.PopupWebMethodType
import br.com.brisatia.ubookapp.listener.ShowPopupWithURLListener
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.Utils
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.helper.CustomerHelper
import com.brisatia.systemservice.AdsSystemService
import com.brisatia.util.Logger
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object PopupWebSystemService: CoroutineScope {

    /**
     * Caller callbacks; onDismissPopup is forwarded from the popup's own dismiss listener.
     */
    interface OpenPopupListener {
        fun onOpen()
        fun onError()
        fun onDismissPopup()
    }

    private val mainDispatcher : MainCoroutineDispatcher = Dispatchers.Main
    /**
     * The context holds only the dispatcher and no Job, so launched work is not tied to any
     * screen's lifecycle.
     */
    override val coroutineContext: MainCoroutineDispatcher get() = mainDispatcher

    fun open(
        context: Context?,
        type: String,
        showLoader: Boolean,
        refAction: ReferenceAction?,
        refScreen: ReferenceScreen?,
        refActionForSubscription: ReferenceAction?,
        refScreenForSubscription: ReferenceScreen?,
        listener: OpenPopupListener?
    ) {
        if(showLoader && context != null) {
            UIUtil.showProgressDialog(context)
        }
        // The ads lookup runs off the main thread; context is captured here and only checked after
        // the fetch.
        launch(Dispatchers.IO) {
            val info = AdsSystemService.getInfo(type, "android", CustomerHelper.getToken())
            // Switches back to main because hiding the dialog and showing the popup touch the UI.
            withContext(Dispatchers.Main) {
                try {
                    // Called on every outcome, including when showLoader was false, so any open
                    // dialog goes away before the listener hears of errors.
                    UIUtil.hideProgressDialog()
                    if (info == null) {
                        listener?.onError()
                    }
                    else if(!info.response.success) {
                        listener?.onError()
                    }
                    else if (context == null) {
                        listener?.onError()
                    }
                    else {
                        val url = info.url
                        PopupWebSystemService.openURL(
                            context = context,
                            url = url,
                            methodType = PopupWebMethodType.GET,
                            postData = null,
                            refAction = refAction,
                            refScreen = refScreen,
                            refActionForSubscription = refActionForSubscription,
                            refScreenForSubscription = refScreenForSubscription,
                            listener = listener
                        )
                    }
                }catch (e: Exception){
                    // Any exception thrown while opening, including from listener callbacks, is
                    // reported as onError.
                    listener?.onError()
                }
            }
        }
    }

    @JvmStatic
    fun openURL(context: Context?,
                url: String?,
                methodType: PopupWebMethodType?,
                postData: String?,
                refAction: ReferenceAction?,
                refScreen: ReferenceScreen?,
                refActionForSubscription: ReferenceAction?,
                refScreenForSubscription: ReferenceScreen?,
                listener: OpenPopupListener?
    ) {
        Logger.d(
            String.format(
                Locale.getDefault(),
                "[PopupWebSystemService : openURL] URL a ser aberta no popup: %s",
                url
            )
        )
        // Execution does not return here, so the popup call and onOpen still follow after onError.
        if(context == null && listener != null) {
            listener.onError()
        }
        // The "http" prefix also matches "https"; other schemes and null URLs are shown but not
        // recorded as a view.
        if(url?.startsWith("http") == true) {
            AppEvents.onWebViewView("popup", url, refScreen)
        }
        Utils.showPopupWithURL(
            context = context,
            url = url,
            methodType = methodType,
            postData = postData,
            refAction = refAction,
            refScreen = refScreen,
            refActionForSubscription = refActionForSubscription,
            refScreenForSubscription = refScreenForSubscription,
            listener = object : ShowPopupWithURLListener {
                override fun onDismiss() {
                    listener?.onDismissPopup()
                }
            })
        // Fires as soon as showPopupWithURL returns, not when the page finishes loading.
        listener?.onOpen()
    }
}
