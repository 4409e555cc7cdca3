/*
 * Loads radio categories and a featured channel for the category screen and exposes them as
 * StateFlows, with a third flow holding the load status. onLoadNewData publishes LOAD_START,
 * fetches on the IO dispatcher, then on Main stores the results and LOAD_SUCCESS, or LOAD_ERROR
 * with the failed Response. It also sets remoteDataLoadState to match. openSubcategory and
 * openFeaturedChannel act on the last stored values and do nothing until a successful load has
 * filled them. Playing the featured channel goes through PlayerSystemService, whose callbacks
 * drive progress dialogs, the subscription screen or alerts.
 */
package br.com.brisatia.ubookapp.ui.radio.categorylist.viewmodels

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
import com.brisatia.domain.RadioCategory
import com.brisatia.domain.RadioChannel
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.enumerator.LoadStateEnum
import com.brisatia.systemservice.RadioSystemService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow

class RadioCategoryListViewModel : BaseViewModel() {

    /**
     * These flows start as null and are only written on a successful load, so a later failed load
     * leaves the earlier results in place.
     */
    val categoryList by lazy { MutableStateFlow<ArrayList<RadioCategory>?>(null) }
    val featuredChannel by lazy { MutableStateFlow<RadioChannel?>(null) }
    val data by lazy { MutableStateFlow<RadioCategoryListData?>(null) }

    override fun needLoadNewData(): Boolean {
        return true
    }

    override fun onLoadNewData() {
        super.onLoadNewData()

        // Set on the calling thread before the coroutine starts, so observers can show loading at
        // once.
        data.value = RadioCategoryListData(ViewModelDataStatusEnum.LOAD_START)

        launch(Dispatchers.IO) {
            val response = RadioSystemService.getCategories()

            // Switches back to Main so the flow writes and remoteDataLoadState update happen on
            // the main thread.
            withContext(Dispatchers.Main) {

                if (response.response.success) {

                    // Categories and the featured channel are stored before LOAD_SUCCESS is
                    // published, so an observer reacting to success finds both filled.
                    this@RadioCategoryListViewModel.categoryList.value = response.categories
                    this@RadioCategoryListViewModel.featuredChannel.value =
                        response.featuredChannel
                    this@RadioCategoryListViewModel.data.value =
                        RadioCategoryListData(ViewModelDataStatusEnum.LOAD_SUCCESS)
                    remoteDataLoadState = LoadStateEnum.LOADED

                } else {

                    // The failed Response travels with the error status so observers can read its
                    // details.
                    this@RadioCategoryListViewModel.data.value =
                        RadioCategoryListData(
                            ViewModelDataStatusEnum.LOAD_ERROR,
                            response.response
                        )
                    remoteDataLoadState = LoadStateEnum.NOT_LOADED
                }
            }
        }
    }

    fun openSubcategory(context: Context, position: Int) {

        // Does nothing while no categories have loaded; position must be a valid index into the
        // stored list.
        this.categoryList.value?.let { list ->
            AppUtil.openRadioCategoryDetail(context, list[position])
        }
    }

    fun openFeaturedChannel(context: Context) {

        // Does nothing when no featured channel has loaded.
        this.featuredChannel.value?.let { radioChannel ->
            PlayerSystemService.listenRadio(
                context,
                radioChannel,
                true,
                object : PlayerSystemServiceListenForRadioListener {

                    override fun onListen() {

                    }

                    override fun getPlayerMusicIntent(
                        context: Context,
                        radioChannel: RadioChannel
                    ): Intent? {
                        return null
                    }

                    override fun onShowLoading() {
                        UIUtil.showProgressDialog(context)
                    }

                    override fun onHideLoading() {
                        UIUtil.hideProgressDialog()
                    }

                    // Hides the progress dialog first, then either opens the subscription screen
                    // or shows a plain alert, depending on EnvironmentUtil.showSubscriptionPopup.
                    override fun onCannotAccess() {
                        UIUtil.hideProgressDialog()
                        if (EnvironmentUtil.showSubscriptionPopup()) {
                            AppUtil.goToSubscription(
                                context,
                                null,
                                null,
                                ReferenceAction("music-block", "pricing-page"),
                                ReferenceScreen("music", "Music")
                            )
                        } else {
                            UIUtil.showSingleChoiceAlert(
                                context,
                                message = Kite.string.get(R.string.dialog_dont_have_access_to_content),
                                title = Kite.string.get(R.string.dialog_title),
                                positiveButtonName = Kite.string.get(R.string.dialog_ok_button)
                            )
                        }
                    }

                    override fun onError(message: String) {
                        UIUtil.hideProgressDialog()
                        // Shows the message from the player service as it stands, under the shared
                        // dialog title.
                        UIUtil.showErrorDialog(
                            context,
                            message = message,
                            title = Kite.string.get(R.string.dialog_title)
                        )
                    }
                })
        }
    }
}
