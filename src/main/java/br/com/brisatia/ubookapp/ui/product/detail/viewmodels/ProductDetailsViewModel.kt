/*
 * Loads the recommendations and chapters of one product in the background and publishes them
 * through state flows. onLoadNewData first marks data as LOAD_START, then fetches both lists on
 * the IO dispatcher using the product's catalogId and the customer token. Back on the main thread
 * it fills dataRecommendation and dataChapters. A failed fetch yields an empty list, a LOAD_ERROR
 * status that carries the service response, and sets remoteDataLoadState to NOT_LOADED. product
 * must be set before a load starts.
 */
package br.com.brisatia.ubookapp.ui.product.detail.viewmodels

import br.com.brisatia.ubookapp.enums.ViewModelDataStatusEnum
import br.com.brisatia.ubookapp.model.BaseViewModelData
import br.com.brisatia.ubookapp.ui.base.viewmodels.BaseViewModel

import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter
import com.brisatia.domain.Response
import com.brisatia.enumerator.LoadStateEnum
import com.brisatia.helper.CustomerHelper
import com.brisatia.systemservice.ProductSystemService

import java.util.ArrayList

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow

class ProductDetailsViewModel : BaseViewModel() {

    open class ProductDetailsListData : BaseViewModelData {
        constructor(status: ViewModelDataStatusEnum) : super(status, null)
        constructor(status: ViewModelDataStatusEnum, response: Response) : super(status, response)
    }

    /**
     * It must be non-null when onLoadNewData runs, because the coroutine reads it with !!.
     */
    var product: Product? = null

    /**
     * Null until a load finishes; after a failed load it holds an empty list rather than null.
     */
    val dataRecommendation: MutableStateFlow<ArrayList<Product>?> by lazy {
        MutableStateFlow(null)
    }

    val dataChapters: MutableStateFlow<ArrayList<ProductChapter>?> by lazy {
        MutableStateFlow(null)
    }

    val data: MutableStateFlow<ProductDetailsListData?> by lazy {
        MutableStateFlow(null)
    }

    /**
     * Returning true means every load request fetches again.
     */
    override fun needLoadNewData(): Boolean {
        return true
    }

    override fun onLoadNewData() {
        super.onLoadNewData()

        data.value = ProductDetailsListData(
            ViewModelDataStatusEnum.LOAD_START
        )

        // The two service calls run one after the other, so chapters are requested only after
        // recommendations return.
        launch(Dispatchers.IO) {
            // Get recommendations and chapters from service
            val serviceDataRecommendation =
                ProductSystemService.getRecommendation(product!!.catalogId)

            val serviceDataChapters =
                ProductSystemService.getChapters(product!!.catalogId, CustomerHelper.getToken())

            // Update state on main thread with data from service
            withContext(Dispatchers.Main) {
                if (serviceDataRecommendation.response.success) {
                    dataRecommendation.value = serviceDataRecommendation.list

                } else {
                    dataRecommendation.value = ArrayList()
                    data.value = ProductDetailsListData(
                        ViewModelDataStatusEnum.LOAD_ERROR,
                        serviceDataRecommendation.response
                    )
                    remoteDataLoadState = LoadStateEnum.NOT_LOADED
                }

                // This check runs second, so if both fetches fail, the chapters error replaces the
                // recommendation error in data.
                if (serviceDataChapters.response.success) {
                    dataChapters.value = serviceDataChapters.list

                } else {
                    dataChapters.value = ArrayList()
                    data.value = ProductDetailsListData(
                        ViewModelDataStatusEnum.LOAD_ERROR,
                        serviceDataChapters.response
                    )
                    remoteDataLoadState = LoadStateEnum.NOT_LOADED
                }
            }
        }

    }

}
