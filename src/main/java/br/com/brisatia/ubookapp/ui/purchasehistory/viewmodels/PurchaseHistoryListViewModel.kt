/*
 * Drives a paged purchase-history screen. It loads the customer's lifetime licenses in pages of 50
 * on an IO coroutine, collects their products into a state flow, and publishes load status,
 * favorite membership and per-product download progress as further flows. Paging state (startItem,
 * isLastPage) is shared by onLoadNewData, refresh and loadMore. Each successful page triggers a
 * recompute of favorites and download states over the whole product list. Favorite and download
 * actions do their storage and service calls on IO, then update flows and call the caller's
 * callback inside withContext(Dispatchers.Main).
 */
package br.com.brisatia.ubookapp.ui.purchasehistory.viewmodels

import android.content.Context
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.backgroundservice.DownloadBackgroundService
import br.com.brisatia.ubookapp.enums.ViewModelDataStatusEnum
import br.com.brisatia.ubookapp.event.EventDownloadQueueItemStateChangedByCatalogId
import br.com.brisatia.ubookapp.systemservice.PlayerSystemService
import br.com.brisatia.ubookapp.ui.common.viewmodels.BaseViewModel
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import com.brisatia.core.ApplicationCore
import com.brisatia.domain.Product
import com.brisatia.domain.ReferenceProduct
import com.brisatia.enumerator.DownloadStateEnum
import com.brisatia.enumerator.LoadStateEnum
import com.brisatia.repository.MyProductRepository
import com.brisatia.systemservice.CustomerSystemService
import com.brisatia.systemservice.DownloadQueueSystemService
import com.brisatia.systemservice.MyProductSystemService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import org.greenrobot.eventbus.EventBus

class PurchaseHistoryListViewModel : BaseViewModel() {

    val showBackButton: MutableStateFlow<Boolean> = MutableStateFlow(true)
    val products: MutableStateFlow<List<Product>> = MutableStateFlow(emptyList())
    val data: MutableStateFlow<PurchaseHistoryData?> = MutableStateFlow(null)
    val showDigitalLicenseButton: MutableStateFlow<Boolean> = MutableStateFlow(false)
    val isRefreshing: MutableStateFlow<Boolean> = MutableStateFlow(false)
    val favoriteCatalogIds: MutableStateFlow<Set<Long>> = MutableStateFlow(emptySet())
    /**
     * Replaced as a whole map on each refresh and keyed by catalogId, so products sharing a
     * catalogId keep only the last computed state.
     */
    val downloadStateByCatalogId: MutableStateFlow<Map<Long, DownloadItemState>> = MutableStateFlow(emptyMap())

    /**
     * The same list id is passed to the download-queue lookups, the add and remove calls and the
     * repository membership check, so all of them address one list.
     */
    val myProductListId: Long = -1

    /**
     * Offset of the next page to request. It advances by maxItems after each successful page and
     * is reset to 0 by refresh.
     */
    private var startItem = 0
    /**
     * Set when the server answers "notFound" or a page comes back shorter than maxItems. While
     * true, loadMore does nothing.
     */
    private var isLastPage = false
    private val maxItems = 50

    override fun needLoadNewData(): Boolean = true
    override fun canReloadData(): Boolean = false

    override fun onLoadNewData() {
        super.onLoadNewData()
        // Only the first page publishes LOAD_START, so fetching later pages does not put the
        // already shown list back into a loading state.
        if (startItem == 0) {
            data.value = PurchaseHistoryData(ViewModelDataStatusEnum.LOAD_START)
        }

        loadLicenses()
    }

    override fun onFragmentVisible() {
        super.onFragmentVisible()

        // Before the first page arrives there is nothing to recompute. Afterwards, favorites and
        // download states are re-read from storage each time the screen becomes visible.
        if (products.value.isNotEmpty()) {
            refreshFavoriteCatalogIds()
            refreshDownloadStates()
        }
    }

    fun refreshDownloadStates() {
        val productList = products.value
        if (productList.isEmpty()) return

        // Works on the list captured above. Products appended after this call are only covered by
        // the next refresh.
        launch(Dispatchers.IO) {
            val states = mutableMapOf<Long, DownloadItemState>()

            productList.forEach { product ->
                val queueItem = DownloadQueueSystemService.getByCatalogItem(
                    product.catalogId,
                    product.catalogType,
                    0,
                    myProductListId,
                    product.engine,
                )

                // Whole-number percentage of sub-items downloaded, truncated by toInt. For
                // example, 3 of 8 gives 37.5, which becomes 37. A total of 0 yields 0 instead of
                // dividing.
                val progress = if (queueItem.subItemsTotal > 0) {
                    ((queueItem.subItemsTotalDownloaded.toFloat() / queueItem.subItemsTotal.toFloat()) * 100).toInt()
                } else 0

                states[product.catalogId] = DownloadItemState(
                    state = queueItem.state,
                    progress = progress,
                )
            }

            withContext(Dispatchers.Main) {
                downloadStateByCatalogId.value = states
            }
        }
    }

    /**
     * Ignored while a load is running. Otherwise it resets paging to the first page and marks the
     * data NOT_LOADED before handing control to validateLoadData.
     */
    fun refresh() {
        if (isRemoteDataLoading) return
        remoteDataLoadState = LoadStateEnum.NOT_LOADED

        startItem = 0
        isLastPage = false
        isRefreshing.value = true
        validateLoadData()
    }

    fun loadMore() {
        if (isRemoteDataLoading || isLastPage) return
        // A list smaller than one page means the first page was already short, so there is nothing
        // more to fetch. For example, 30 products stops here.
        if (products.value.size < maxItems) return

        loadLicenses()
    }

    private fun loadLicenses() {
        // The state is set before the coroutine starts. It ends as LOADED, or as NOT_LOADED after
        // an error with an empty list.
        remoteDataLoadState = LoadStateEnum.LOADING

        launch(Dispatchers.IO) {
            // Requests only the "lifetime" license type, starting at startItem, with page size
            // maxItems.
            val remoteData = CustomerSystemService.getMyLicenses(
                arrayListOf("lifetime"),
                startItem,
                maxItems,
                true
            )

            withContext(Dispatchers.Main) {
                isRefreshing.value = false

                if (remoteData.response.success) {
                    val licenses = remoteData.licenses
                    val productList = licenses.map { it.product }
                    // Captured before startItem advances. For example, the first call sees 0,
                    // replaces the list and moves startItem to 50. The next call then appends from
                    // offset 50.
                    val isFirstPage = startItem == 0
                    startItem += maxItems

                    products.value = if (isFirstPage) productList else products.value + productList
                    refreshFavoriteCatalogIds()
                    refreshDownloadStates()


                    // The empty-message variant is only published when no products exist at all
                    // after merging.
                    if (productList.isEmpty() && products.value.isEmpty()) {
                        data.value = PurchaseHistoryData(ViewModelDataStatusEnum.LOAD_SUCCESS, emptyMessage = true)
                    } else {
                        data.value = PurchaseHistoryData(ViewModelDataStatusEnum.LOAD_SUCCESS)
                    }

                    // A full page of 50 with no "notFound" leaves paging open. A page of 20 marks
                    // it as the last.
                    if (remoteData.response.message == "notFound") {
                        isLastPage = true
                    } else if (productList.size < maxItems) {
                        isLastPage = true
                    }

                    remoteDataLoadState = LoadStateEnum.LOADED
                    updateShowDigitalLicenseButton()
                } else {
                    // If nothing is shown yet, the error is surfaced and the state goes back to
                    // NOT_LOADED so a later load can retry. If a list is already shown, it is
                    // kept, and a "notFound" on a later page just ends paging.
                    if (products.value.isEmpty()) {
                        data.value = PurchaseHistoryData(ViewModelDataStatusEnum.LOAD_ERROR, remoteData.response)
                        remoteDataLoadState = LoadStateEnum.NOT_LOADED
                    } else {
                        if (remoteData.response.message == "notFound") {
                            isLastPage = true
                        }
                        remoteDataLoadState = LoadStateEnum.LOADED
                    }
                }
            }
        }
    }

    private fun updateShowDigitalLicenseButton() {
        // Recomputed after each successful page. The button appears only when the environment has
        // digital licenses and the customer's bundle list is not empty.
        showDigitalLicenseButton.value = (EnvironmentUtil.hasDigitalLicenses()
                && ApplicationCore.shared().customer.bundleDigitalLicenses.isNotEmpty())
    }

    /**
     * Records the add-to-list event before calling the service. favoriteCatalogIds gains the id
     * only when the service reports it added, and onDone receives that same flag.
     */
    fun addFavorite(context: Context, product: Product, onDone: (added: Boolean) -> Unit) {
        launch(Dispatchers.IO) {
            val myListReference = ReferenceProduct(
                product.catalogId,
                product.catalogType,
                product.title,
                product.analyticsCategoryName,
                product.analyticsSubcategoryName,
                product.catalogPlus,
            )

            AppEvents.onAddToList(myListReference)
            val res = MyProductSystemService.add(
                product.catalogId,
                0,
                myProductListId,
                false
            )

            withContext(Dispatchers.Main) {
                if (res.added) {
                    favoriteCatalogIds.value = favoriteCatalogIds.value + product.catalogId
                }
                onDone(res.added)
            }
        }
    }

    /**
     * Besides removing the product from the list, this calls stopIfListen for the product and
     * stops its download queue item. The result of remove is not checked: the id is dropped and
     * onDone always receives true.
     */
    fun removeFavorite(context: Context, product: Product, onDone: (removed: Boolean) -> Unit) {
        launch(Dispatchers.IO) {
            val myListReference = ReferenceProduct(
                product.catalogId,
                product.catalogType,
                product.title,
                product.analyticsCategoryName,
                product.analyticsSubcategoryName,
                product.catalogPlus,
            )

            AppEvents.onRemoveFromList(myListReference)
            MyProductSystemService.remove(
                product.catalogId,
                0,
                myProductListId
            )

            PlayerSystemService.stopIfListen(product.catalogType, product.catalogId)
            val queueItem = DownloadQueueSystemService.getByCatalogItem(
                product.catalogId,
                product.catalogType,
                0,
                myProductListId,
                product.engine,
            )
            DownloadBackgroundService.actionStop(Application.instance, queueItem.id)

            withContext(Dispatchers.Main) {
                favoriteCatalogIds.value = favoriteCatalogIds.value - product.catalogId
                onDone(true)
            }
        }
    }

    /**
     * Stops playback handling and the queued download, then deletes the product's files. It posts
     * NOT_ON_QUEUE with the queue item on the EventBus and recomputes download states for the
     * whole list before calling onDone.
     */
    fun removeDownload(context: Context, product: Product, onDone: () -> Unit) {
        launch(Dispatchers.IO) {
            PlayerSystemService.stopIfListen(product.catalogType, product.catalogId)

            val queueItem = DownloadQueueSystemService.getByCatalogItem(
                product.catalogId,
                product.catalogType,
                0,
                myProductListId,
                product.engine,
            )
            DownloadBackgroundService.actionStop(Application.instance, queueItem.id)
            MyProductSystemService.removeFilesByProduct(product)

            withContext(Dispatchers.Main) {
                EventBus.getDefault().post(
                    EventDownloadQueueItemStateChangedByCatalogId(
                        DownloadStateEnum.NOT_ON_QUEUE,
                        queueItem
                    )
                )
                refreshDownloadStates()
                onDone()
            }
        }
    }

    /**
     * Runs one repository lookup per product on the calling thread. loadLicenses and
     * onFragmentVisible both call it on Main.
     */
    private fun refreshFavoriteCatalogIds() {
        favoriteCatalogIds.value = products.value
            .filter { MyProductRepository.hasByCatalogIdAndListId(it.catalogId, myProductListId) }
            .map { it.catalogId }
            .toSet()
    }

    /**
     * Reads only the cached set, so the answer reflects the last refresh or add/remove rather than
     * current storage.
     */
    fun hasProductInFavorites(catalogId: Long): Boolean {
        return favoriteCatalogIds.value.contains(catalogId)
    }

    fun setShowBackButton(show: Boolean) {
        showBackButton.value = show
    }
}
