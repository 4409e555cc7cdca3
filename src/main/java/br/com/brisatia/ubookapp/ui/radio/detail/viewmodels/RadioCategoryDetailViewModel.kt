/*
 * Loads the radio channels and products of one category and starts playback of a chosen channel.
 * Callers set categoryId before onLoadNewData runs. The fetch runs on the IO dispatcher, and
 * results are written back on the main dispatcher to channelList, productList and data, where data
 * carries LOAD_START, LOAD_SUCCESS or LOAD_ERROR. openPlayer reads channelList, which is set only
 * by a successful load.
 */
package br.com.brisatia.ubookapp.ui.radio.detail.viewmodels

import android.content.Context
import android.content.Intent

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.enums.ViewModelDataStatusEnum
import br.com.brisatia.ubookapp.systemservice.PlayerSystemService
import br.com.brisatia.ubookapp.ui.base.viewmodels.BaseViewModel
import br.com.brisatia.ubookapp.ui.radio.player.interfaces.PlayerSystemServiceListenForRadioListener
import br.com.brisatia.ubookapp.utils.UIUtil

import com.cioccarellia.kite.Kite
import com.brisatia.domain.Product
import com.brisatia.domain.RadioChannel
import com.brisatia.enumerator.LoadStateEnum
import com.brisatia.systemservice.RadioSystemService

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow

class RadioCategoryDetailViewModel : BaseViewModel() {

    /**
     * If it is never set, 0 is sent to the service unchanged.
     */
    var categoryId: Long = 0

    val channelList: MutableStateFlow<ArrayList<RadioChannel>?> by lazy {
        MutableStateFlow(null)
    }

    val productList: MutableStateFlow<ArrayList<Product>?> by lazy {
        MutableStateFlow(null)
    }

    val data: MutableStateFlow<RadioCategoryDetailData?> by lazy {
        MutableStateFlow(null)
    }

    override fun onLoadNewData() {
        super.onLoadNewData()

        // Published before the background call, so observers see the start state before any
        // result.
        data.value = RadioCategoryDetailData(ViewModelDataStatusEnum.LOAD_START)

        launch(Dispatchers.IO) {
            val serviceData = RadioSystemService.getChannelsByCategory(categoryId)

            if (serviceData.response.success) {

                withContext(Dispatchers.Main) {
                    // A null or empty channel list counts as an error even when the service
                    // reports success, and channelList and productList keep their earlier values.
                    if (serviceData.channels != null && serviceData.channels?.size != 0) {

                        // Both lists are set before data changes, so an observer reacting to
                        // LOAD_SUCCESS can read them.
                        channelList.value = serviceData.channels
                        productList.value = serviceData.products

                        data.value = RadioCategoryDetailData(ViewModelDataStatusEnum.LOAD_SUCCESS)

                        remoteDataLoadState = LoadStateEnum.LOADED

                    } else {
                        data.value = RadioCategoryDetailData(ViewModelDataStatusEnum.LOAD_ERROR, serviceData.response)

                        remoteDataLoadState = LoadStateEnum.NOT_LOADED

                    }
                }
            } else {
                withContext(Dispatchers.Main) {
                    data.value = RadioCategoryDetailData(ViewModelDataStatusEnum.LOAD_ERROR, serviceData.response)

                    remoteDataLoadState = LoadStateEnum.NOT_LOADED
                }
            }
        }
    }

    fun openPlayer(context: Context, position: Int) {

        // Before any successful load, channelList is null and nothing happens. The position must
        // lie inside the list's bounds, or indexing throws.
        channelList.value?.let {
            PlayerSystemService.listenRadio(context, it[position], true, object : PlayerSystemServiceListenForRadioListener {
                override fun onListen() {

                }

                override fun onError(message: String) {
                    UIUtil.hideProgressDialog()

                    UIUtil.showErrorDialog(context, Kite.string.get(R.string.dialog_title), message) {}
                }

                override fun onShowLoading() {
                    UIUtil.showProgressDialog(context)
                }

                override fun onHideLoading() {
                    UIUtil.hideProgressDialog()
                }

                // Returning null supplies no music intent to the player service.
                override fun getPlayerMusicIntent(context: Context, radioChannel: RadioChannel): Intent? {
                    return null

                }

                // Access is refused before anything plays, so only the progress dialog is closed.
                override fun onCannotAccess() {
                    UIUtil.hideProgressDialog()
                }

            })

        }

    }

    /**
     * Always reports that new data is needed.
     */
    override fun needLoadNewData(): Boolean {
        return true
    }

}
