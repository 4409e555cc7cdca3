/*
 * Fetches the customer's subscription add-ons on the IO dispatcher, then on Main publishes either
 * the list with LOAD_SUCCESS or the failing response with LOAD_ERROR through two state flows.
 * refresh marks remote data NOT_LOADED and re-enters validateLoadData from the base class,
 * ignoring calls while a load is in progress.
 */
package br.com.brisatia.ubookapp.ui.digitallicense.list.viewmodels

import br.com.brisatia.ubookapp.enums.ViewModelDataStatusEnum
import br.com.brisatia.ubookapp.ui.common.viewmodels.BaseViewModel

import com.brisatia.domain.SubscriptionAddon
import com.brisatia.enumerator.LoadStateEnum
import com.brisatia.helper.CustomerHelper
import com.brisatia.systemservice.DigitalLicenseSystemService

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow

class DigitalLicenseListViewModel: BaseViewModel() {

    val subscriptionAddonList: MutableStateFlow<ArrayList<SubscriptionAddon>?> by lazy{MutableStateFlow(null)}

    val data: MutableStateFlow<DigitalLicenseListData?> by lazy { MutableStateFlow(null) }

    override fun onLoadNewData() {
        super.onLoadNewData()

        data.value =
            DigitalLicenseListData(
                ViewModelDataStatusEnum.LOAD_START
            )

        launch(Dispatchers.IO) {

            val getAllResponse = DigitalLicenseSystemService.getAll(CustomerHelper.getToken())

            // Flows and remoteDataLoadState change on Main, and the list is set before the
            // LOAD_SUCCESS status so observers of data find it filled.
            withContext(Dispatchers.Main) {

                if (getAllResponse.response.success) {

                    subscriptionAddonList.value = getAllResponse.list

                    data.value =
                        DigitalLicenseListData(
                            ViewModelDataStatusEnum.LOAD_SUCCESS
                        )

                    remoteDataLoadState = LoadStateEnum.LOADED
                }
                else {

                    // On failure subscriptionAddonList keeps whatever value it held before.
                    data.value =
                        DigitalLicenseListData(
                            ViewModelDataStatusEnum.LOAD_ERROR,
                            getAllResponse.response
                        )

                    remoteDataLoadState = LoadStateEnum.NOT_LOADED
                }
            }
        }
    }

    fun refresh() {

        if (isRemoteDataLoading)
            return

        // Reset so the base class treats the data as not yet loaded.
        remoteDataLoadState = LoadStateEnum.NOT_LOADED

        validateLoadData()
    }

    /**
     * Reports that new data is needed on every check.
     */
    override fun needLoadNewData(): Boolean = true
}
