/*
 * Fetches one page of a series' products from ProductSystemService and publishes it through two
 * state flows: productList holds the fetched items and data holds the load status. On errors, data
 * also carries the service response. Callers set catalogId, startItem and maxitems before calling
 * onLoadNewData.
 */
package br.com.brisatia.ubookapp.ui.product.serie.viewmodels

import br.com.brisatia.ubookapp.enums.ViewModelDataStatusEnum
import br.com.brisatia.ubookapp.model.BaseViewModelData
import br.com.brisatia.ubookapp.ui.base.viewmodels.BaseViewModel
import com.brisatia.domain.Product
import com.brisatia.domain.Response
import com.brisatia.enumerator.LoadStateEnum
import com.brisatia.systemservice.ProductSystemService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow

class ProductSerieDetailsViewModel: BaseViewModel() {

    val productList: MutableStateFlow<ArrayList<Product>?> by lazy { MutableStateFlow(null) }
    val data: MutableStateFlow<ProductSerieDetailData?> by lazy { MutableStateFlow(null) }

    override fun onLoadNewData() {
        super.onLoadNewData()

        // Status moves to LOAD_START on the calling thread before the background fetch starts, so
        // observers see loading at once.
        data.value = ProductSerieDetailData( ViewModelDataStatusEnum.LOAD_START )
        launch(Dispatchers.IO) {
            val serviceData = ProductSystemService.getListBySerieId( catalogId, startItem, maxitems )
            if( serviceData.response.success ) {
                withContext(Dispatchers.Main) {
                    // A successful response with a null or empty list is still reported as
                    // LOAD_ERROR, and productList keeps its previous value.
                    if(serviceData.list.isNullOrEmpty().not()) {
                        // productList is assigned before data, so an observer reacting to
                        // LOAD_SUCCESS already finds the new list.
                        productList.value = serviceData.list
                        data.value = ProductSerieDetailData( ViewModelDataStatusEnum.LOAD_SUCCESS )
                        remoteDataLoadState = LoadStateEnum.LOADED
                    } else {
                        data.value = ProductSerieDetailData( ViewModelDataStatusEnum.LOAD_ERROR, serviceData.response )
                        remoteDataLoadState = LoadStateEnum.NOT_LOADED
                    }
                }
            } else {
                withContext(Dispatchers.Main) {
                    data.value = ProductSerieDetailData( ViewModelDataStatusEnum.LOAD_ERROR, serviceData.response )
                    remoteDataLoadState = LoadStateEnum.NOT_LOADED
                }
            }
        }
    }

    /**
     * Returns true unconditionally, without consulting remoteDataLoadState.
     */
    override fun needLoadNewData(): Boolean {
        return true
    }

    /**
     * The one-argument constructor passes a null response, so only error states carry the service
     * Response.
     */
    open class ProductSerieDetailData : BaseViewModelData {
        constructor(status: ViewModelDataStatusEnum) : super(status, null)
        constructor(status: ViewModelDataStatusEnum, response: Response) : super(status, response)
    }

    /**
     * All three default to 0 and are read inside the IO coroutine, so they must be set before
     * onLoadNewData runs.
     */
    var catalogId: Long = 0
    var startItem: Int = 0
    var maxitems: Int = 0
}
