/*
 * Searches a catalog library for a product to move a digital license onto, then performs that
 * exchange. onLoadNewData runs a search on the IO dispatcher, scoped to the source add-on's
 * library, and on the main thread merges new non-series results into productList before publishing
 * status through data. Callers drive paging with the startItem and end-of-list helpers between
 * loads. onExchangeProduct needs targetProduct and sourceSubscriptionAddon set first; it calls
 * selectBook and reports through exchangeProductData. Both flows record LOADED or NOT_LOADED in
 * remoteDataLoadState.
 */
package br.com.brisatia.ubookapp.ui.digitallicense.exchange.viewmodels

import br.com.brisatia.ubookapp.enums.ViewModelDataStatusEnum
import br.com.brisatia.ubookapp.ui.common.viewmodels.BaseViewModel
import br.com.brisatia.ubookapp.utils.AppEvents

import com.brisatia.domain.Product
import com.brisatia.domain.ReferenceProduct
import com.brisatia.domain.SubscriptionAddon
import com.brisatia.enumerator.LoadStateEnum
import com.brisatia.helper.CustomerHelper
import com.brisatia.systemservice.CustomerSystemService
import com.brisatia.systemservice.DigitalLicenseSystemService
import com.brisatia.systemservice.SearchSystemService

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DigitalLicenseExchangeViewModel : BaseViewModel() {

    /************
     * Properties
     *************/
    var sourceSubscriptionAddon: SubscriptionAddon? = null

    /**
     * The product the license moves to; onExchangeProduct emits LOAD_EMPTY and stops while this is
     * null.
     */
    var targetProduct: Product? = null

    /**
     * Only used to build the analytics reference for the start and completion events; when null,
     * AppEvents receives null.
     */
    var product: Product? = null

    /**
     * Search offset. incrementStartItem adds maxItems, so with the default of 99 pages start at 0,
     * 99, 198.
     */
    var startItem = 0

    var maxItems = 99

    var query = ""
    var lastQuery = ""

    /**
     * Changed only through hasReachedEndOfList and resetReachedEndOfList; loading here does not
     * read it.
     */
    var reachedEndOfList: Boolean = false

    /**
     * Cleared after a successful exchange; nothing in this class sets it back to true.
     */
    var exchangeEnabled: Boolean = true

    /**
     * Results gathered across pages; emptied only when a load starts at offset 0.
     */
    val productList: ArrayList<Product> = arrayListOf()

    /***************
     * Observables
     ****************/
    val data: MutableStateFlow<DigitalLicenseExchangeData?> by lazy {
        // Search status: LOAD_START, then LOAD_SUCCESS, or LOAD_ERROR carrying the failed
        // response.
        MutableStateFlow(null)
    }

    val exchangeProductData: MutableStateFlow<DigitalLicenseExchangeProductData?> by lazy {
        // Exchange status, kept apart from data so search and exchange results are reported
        // separately.
        MutableStateFlow(null)
    }

    /**************
     * Methods
     ***************/
    override fun needLoadNewData(): Boolean {
        // Always reports that a load is needed.
        return true
    }

    override fun onLoadNewData() {
        super.onLoadNewData()

        data.value = DigitalLicenseExchangeData(
            ViewModelDataStatusEnum.LOAD_START
        )

        AppEvents.onLicenseExchangeStart(
            product?.let { ReferenceProduct(
                it.catalogId,
                it.catalogType,
                it.title,
                it.analyticsCategoryName,
                it.analyticsSubcategoryName,
                it.catalogPlus
            ) }
        )

        // The library id falls back to 0 when no source add-on is set.
        launch(Dispatchers.IO) {
            var searchData = SearchSystemService.search(query, "all", arrayListOf(),
                sourceSubscriptionAddon?.catalogLibraryId ?: 0, true, startItem, maxItems)

            withContext(Dispatchers.Main) {
                if (searchData.response.success) {
                    if (startItem == 0) {
                        // A first-page load replaces the list instead of appending to it.
                        productList.clear()
                    }

                    val newProductList = ArrayList<Product>()
                    // Each result is dropped if its catalogId is already in productList or it is a
                    // series. For example, if the list holds ids 1 and 2 and the page returns 2, 3
                    // (series) and 4, only 4 is added.
                    for (product in searchData.list) {
                        var isDuplicate = false
                        for (p in productList) {
                            if (p.catalogId == product.catalogId) {
                                isDuplicate = true
                                break
                            }
                        }

                        if (!isDuplicate) {
                            if (!product.isSerie) {
                                newProductList.add(product)
                            }
                        }
                    }

                    // New items are collected first and appended after the scan, so productList
                    // does not change while it is being searched.
                    productList.addAll(newProductList)

                    data.value = DigitalLicenseExchangeData(
                        ViewModelDataStatusEnum.LOAD_SUCCESS
                    )
                    remoteDataLoadState = LoadStateEnum.LOADED
                }
                else {
                    data.value = DigitalLicenseExchangeData(
                        ViewModelDataStatusEnum.LOAD_ERROR,
                        searchData.response
                    )
                    remoteDataLoadState = LoadStateEnum.NOT_LOADED
                }
            }
        }
    }

    fun resetStartItem() {
        startItem = 0
    }

    fun incrementStartItem() {
        startItem += maxItems
    }

    fun hasReachedEndOfList() {
        reachedEndOfList = true
    }

    fun resetReachedEndOfList() {
        reachedEndOfList = false
    }

    fun refresh() {
        // Ignores a refresh while a load is running, so two searches cannot both merge into
        // productList.
        if (isRemoteDataLoading) {
            return
        }

        // Marking the data as not loaded lets validateLoadData start a new load.
        remoteDataLoadState = LoadStateEnum.NOT_LOADED
        validateLoadData()
    }

    fun onExchangeProduct() {
        if (targetProduct == null) {
            exchangeProductData.value = DigitalLicenseExchangeProductData(
                ViewModelDataStatusEnum.LOAD_EMPTY
            )
            return
        }

        exchangeProductData.value = DigitalLicenseExchangeProductData(
            ViewModelDataStatusEnum.LOAD_START
        )

        launch(Dispatchers.IO){
            // Missing ids fall back to 0. The customer token comes from CustomerHelper.
            var selectData = DigitalLicenseSystemService.selectBook(targetProduct?.catalogId ?: 0,
                sourceSubscriptionAddon?.addonId ?: 0, sourceSubscriptionAddon?.subscriptionId ?: 0,
                sourceSubscriptionAddon?.requestId ?: 0, CustomerHelper.getToken())
            if (selectData.response.success) {
                // Runs on the IO thread before the switch to Main, so this call finishes before
                // success is published.
                CustomerSystemService.getData()
            }

            withContext(Dispatchers.Main){
                if (selectData.response.success) {
                    // Turns off further exchanges once one succeeds.
                    exchangeEnabled = false

                    exchangeProductData.value = DigitalLicenseExchangeProductData(
                        ViewModelDataStatusEnum.LOAD_SUCCESS
                    )

                    AppEvents.onLicenseExchangeComplete(
                        product?.let { ReferenceProduct(
                            it.catalogId,
                            it.catalogType,
                            it.title,
                            it.analyticsCategoryName,
                            it.analyticsSubcategoryName,
                            it.catalogPlus
                        ) },
                        targetProduct?.let { ReferenceProduct(
                            it.catalogId,
                            it.catalogType,
                            it.title,
                            it.analyticsCategoryName,
                            it.analyticsSubcategoryName,
                            it.catalogPlus
                        ) }
                    )
                    remoteDataLoadState = LoadStateEnum.LOADED
                }
                else {
                    exchangeProductData.value = DigitalLicenseExchangeProductData(
                        ViewModelDataStatusEnum.LOAD_ERROR,
                        selectData.response
                    )
                    // A failed exchange marks the data as not loaded and passes the response along
                    // with LOAD_ERROR.
                    remoteDataLoadState = LoadStateEnum.NOT_LOADED
                }
            }
        }
    }
}
