/*
 * Loads the channels of one radio category on an IO coroutine and publishes the channels, the
 * products and a status object through state flows, writing them on the main thread. The screen
 * sets categoryId, then triggers the load and watches data for LOAD_START, LOAD_SUCCESS or
 * LOAD_ERROR. Once channels are loaded, openPlayer starts playback of the chosen channel. Its
 * listener shows progress and error dialogs, and shows either a subscription page or an alert when
 * access is denied.
 */
package br.com.brisatia.ubookapp.ui.radio.details.viewmodels

import android.content.Context
import android.content.Intent

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.enums.ViewModelDataStatusEnum
import br.com.brisatia.ubookapp.systemservice.PlayerSystemService
import br.com.brisatia.ubookapp.ui.common.viewmodels.BaseViewModel
import br.com.brisatia.ubookapp.ui.radio.player.interfaces.PlayerSystemServiceListenForRadioListener
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.UIUtil

import com.cioccarellia.kite.Kite
import com.brisatia.domain.Product
import com.brisatia.domain.RadioChannel
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.enumerator.LoadStateEnum
import com.brisatia.systemservice.RadioSystemService

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow

class RadioCategoryDetailsViewModel : BaseViewModel() {
    /**
     * Read only when the request starts, so it must be set before onLoadNewData runs; the default
     * is 0.
     */
    var categoryId: Long = 0
    var refScreen: ReferenceScreen? = null
        private set

    /**
     * Stays null until the first load that returns channels, so collectors must handle null.
     */
    val channelList by lazy {
        MutableStateFlow<ArrayList<RadioChannel>?>(null)
    }

    val productList by lazy {
        MutableStateFlow<ArrayList<Product>?>(null)
    }

    val data by lazy {
        MutableStateFlow<RadioCategoryDetailsData?>(null)
    }

    override fun onLoadNewData() {
        super.onLoadNewData()

        // Emitted on the calling thread before the IO work starts, so observers can show loading
        // right away.
        data.value = RadioCategoryDetailsData(ViewModelDataStatusEnum.LOAD_START)

        launch(Dispatchers.IO) {
            val response = RadioSystemService.getChannelsByCategory(categoryId)

            // When the request fails, LOAD_ERROR is emitted with the server response and the load
            // state is set to NOT_LOADED.
            if(response.response.success) {
                // All results are written on Main, so they arrive after LOAD_START in a single
                // thread order.
                withContext(Dispatchers.Main) {
                    // A successful reply with null or empty channels still counts as a failure:
                    // success with 0 channels gives LOAD_ERROR and NOT_LOADED, and productList
                    // keeps its old value.
                    if(response.channels != null && response.channels.isNotEmpty()) {
                        channelList.value = response.channels
                        productList.value = response.products
                        // The lists are assigned before LOAD_SUCCESS, so a collector reacting to
                        // the status reads the new lists.
                        data.value = RadioCategoryDetailsData(ViewModelDataStatusEnum.LOAD_SUCCESS)
                        remoteDataLoadState = LoadStateEnum.LOADED
                    }
                    else {
                        data.value = RadioCategoryDetailsData(ViewModelDataStatusEnum.LOAD_ERROR, response.response)
                        remoteDataLoadState = LoadStateEnum.NOT_LOADED
                    }
                }
            }
            else {
                withContext(Dispatchers.Main) {
                    data.value = RadioCategoryDetailsData(ViewModelDataStatusEnum.LOAD_ERROR, response.response)
                    remoteDataLoadState = LoadStateEnum.NOT_LOADED
                }
            }
        }
    }

    /**
     * Does nothing if channelList is still null; position must be a valid index, or ArrayList.get
     * throws IndexOutOfBoundsException.
     */
    fun openPlayer(context: Context, position: Int) {
        channelList.value?.let {
            PlayerSystemService.listenRadio(context, it[position], true, object : PlayerSystemServiceListenForRadioListener {
                override fun onError(message: String) {
                    // The progress dialog is closed before the error dialog so the two don't
                    // stack.
                    UIUtil.hideProgressDialog()

                    UIUtil.showErrorDialog(
                        context,
                        Kite.string.get(R.string.dialog_title),
                        message)
                }

                override fun onListen() {

                }

                override fun onShowLoading() {
                    UIUtil.showProgressDialog(context)
                }

                override fun onHideLoading() {
                    UIUtil.hideProgressDialog()
                }

                override fun onCannotAccess() {
                    UIUtil.hideProgressDialog()

                    // The environment setting picks the subscription page, tagged with the channel
                    // title such as "Music (Jazz)", or a plain no-access alert.
                    if(EnvironmentUtil.showSubscriptionPopup())
                        AppUtil.goToSubscription(
                            context,
                            null,
                            null,
                            ReferenceAction("music-block", "pricing-page"),
                            ReferenceScreen("music-playlist", "Music (${it[position].title})")
                            )
                    else
                        UIUtil.showSingleChoiceAlert(
                            context,
                            Kite.string.get(R.string.dialog_dont_have_access_to_content),
                            Kite.string.get(R.string.dialog_title),
                            Kite.string.get(R.string.dialog_ok_button))
                }

                // Returning null supplies no custom intent for the player.
                override fun getPlayerMusicIntent(
                    context: Context,
                    radioChannel: RadioChannel
                ): Intent? = null
            })
        }
    }

    /**
     * Always true, so every check by the base class asks for a fresh load.
     */
    override fun needLoadNewData(): Boolean = true
}
