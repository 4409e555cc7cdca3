/*
 * Shows the customer's purchased licences in a paged grid and lets each item be added to or
 * removed from a product list. createAll builds the grid and adapter around listData.
 * onViewCreated then wires the back button and scroll paging, shows the loading view and asks for
 * the first page through prepareToLoadData. loadLicencesData fetches up to maxitems licences from
 * offset startItem on the IO dispatcher. It then switches to Main to append the results, choose
 * the content, error or network view and set remoteDataLoadState. The adapter's list button
 * toggles membership through MyProductSystemService, and removal also stops playback and the
 * item's download.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageButton
import android.widget.Toast

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.adapter.PurchaseHistoryListAdapter
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.backgroundservice.DownloadBackgroundService
import br.com.brisatia.ubookapp.systemservice.PlayerSystemService
import br.com.brisatia.ubookapp.ui.recyclerview.EqualSpacingItemDecoration
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.OnSingleClickListener
import br.com.brisatia.ubookapp.utils.ResponseUtils
import br.com.brisatia.ubookapp.utils.UIUtil

import com.cioccarellia.kite.Kite
import com.brisatia.util.Logger
import com.google.android.material.snackbar.Snackbar
import com.brisatia.repository.MyProductRepository
import com.brisatia.domain.Product
import com.brisatia.enumerator.LoadStateEnum
import com.brisatia.helper.CustomerHelper
import com.brisatia.systemservice.MyProductSystemService
import com.brisatia.systemservice.ProductSystemService

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.brisatia.domain.ReferenceProduct
import com.brisatia.systemservice.DownloadQueueSystemService

class PurchaseHistoryListFragment : BaseFragment() {

    /**
     * Offset of the next page to request; it moves forward by maxitems only after a successful
     * fetch, so a failed page is requested again from the same offset.
     */
    private var startItem: Int = 0
    /**
     * Page size sent to getLicences, and also the item count the scroll listener needs before it
     * pages.
     */
    private val maxitems: Int = 50

    private var layoutManager: GridLayoutManager? = null
    private var rvProducts: RecyclerView? = null

    /**
     * Set once a failed response carries the message "notFound"; after that the scroll listener
     * stops requesting pages.
     */
    var isLastPage = false
    /**
     * Created in createAll and handed to the adapter; each page is appended here before
     * notifyDataSetChanged is called.
     */
    var listData: ArrayList<Product>? = null

    var adapter: PurchaseHistoryListAdapter? = null

    var loadingSnackbar: Snackbar? = null

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_history_product_list
    }

    override fun getScreenNameForAnalytics(): String {
        return "Meus Livros"
    }

    protected fun getLayoutForAdapter(): Int {
        return R.layout.list_item_purchase_history_item
    }

    /**
     * List id passed to the adapter, the repository membership check, add, remove and the download
     * queue lookup; here it is always -1.
     */
    protected fun getMyProductListId(): Long {
        return -1
    }

    override fun createAll(view: View) {
        super.createAll(view)

        // one grid column per 160dp of screen width
        val screenWidth = UIUtil.convertPixelsToDp(context, UIUtil.getScreenWidth().toFloat())
        // Integer truncation decides the column count, e.g. a 411dp-wide screen gives 411 / 160 =
        // 2.56, so 2 columns.
        val spanCount = (screenWidth / 160).toInt()

        layoutManager = GridLayoutManager(context, spanCount)

        listData = ArrayList()
        adapter = PurchaseHistoryListAdapter(
            requireContext(),
            listData!!,
            getLayoutForAdapter(),
            getMyProductListId()
        )
        // Item taps do nothing; only the list button acts, checking the repository first so a
        // product already in the list is removed and any other is added.
        adapter?.listener = (object : PurchaseHistoryListAdapter.PurchaseHistoryListListener {
            override fun onItemClick(view: View, product: Product) {}

            override fun onAddToMyProductListClick(view: View, product: Product) {
                if (MyProductRepository.hasByCatalogIdAndListId(
                        product.catalogId,
                        getMyProductListId()
                    )
                ) {
                    onRemoveFavorite(
                        context, product
                    )
                } else {
                    onAddFavorite(
                        context, product
                    )
                }
            }
        })

        rvProducts = view.findViewById(R.id.rvProducts)
        rvProducts?.addItemDecoration(EqualSpacingItemDecoration(8, 2))
        rvProducts?.setHasFixedSize(true)
        rvProducts?.layoutManager = layoutManager
        rvProducts?.itemAnimator = DefaultItemAnimator()
        rvProducts?.adapter = adapter
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar(R.string.my_books_list_title)
        showToolbarBackButton(false)

        val btBack: ImageButton? = view.findViewById(R.id.btHistoryToolbarBack)
        btBack?.setColorFilter(
            Kite.color[Application.instance.appData.currentTheme.toolbarLogoColor]
        )
        // The back button finishes the host activity rather than popping this fragment.
        btBack?.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                if (activity != null) {
                    activity!!.finish()
                }
            }
        })

        // createPaginate attaches the scroll listener through a safe call on rvProducts, so
        // nothing is attached if rvProducts is still null at this point.
        createPaginate(view)
        showLoadingView()
        prepareToLoadData()
    }

    protected fun createPaginate(view: View) {
        loadingSnackbar = Snackbar.make(
            view.findViewById(R.id.loadingSnackbar),
            Kite.string[R.string.waiting], Snackbar.LENGTH_LONG
        )

        val lsView = loadingSnackbar?.view
        lsView?.apply {
            setBackgroundColor(
                Kite.color[Application.instance.appData.currentTheme.snackbarBackgroundColor]
            )
        }

        // loads the next page when the end of the list is reached
        rvProducts?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                val visibleItemCount = layoutManager!!.childCount
                val totalItemCount = layoutManager!!.itemCount
                val firstVisibleItemPosition = layoutManager!!.findFirstVisibleItemPosition()

                if (!isLoading()) {
                    if (!isLastPage) {
                        // Example: with 6 children visible, first visible position 44 and 50 items
                        // loaded, 6 + 44 >= 50, so the end is reached; a negative first position
                        // means no item is laid out yet.
                        if (visibleItemCount + firstVisibleItemPosition >= totalItemCount && firstVisibleItemPosition >= 0) {
                            // Paging from scrolling needs at least one full page loaded: a first
                            // page of 30 items gives 30 < 50, so no further request is made.
                            if (totalItemCount >= maxitems) {
                                prepareToLoadData()
                            }
                        }
                    }
                }
            }
        })
    }

    protected fun showRefreshSnackBar() {
        loadingSnackbar?.let {
            it.show()
        }
    }

    protected fun hideRefreshSnackBar() {
        loadingSnackbar?.let {
            it.dismiss()
        }
    }

    override fun needLoadNewData(): Boolean {
        return true
    }

    /**
     * The first page (startItem 0) replaces the screen with the loading view; later pages keep the
     * list visible and show the waiting snackbar instead.
     */
    override fun onLoadNewData() {
        if (startItem > 0) {
            showRefreshSnackBar()
        } else {
            showLoadingView()
        }

        loadLicencesData()
    }

    private fun loadLicencesData() {
        launch(Dispatchers.IO) {
            val callbackData = ProductSystemService.getLicences(
                CustomerHelper.getToken(),
                startItem,
                maxitems
            )

            if (callbackData.response.success) {
                // The offset grows before the switch to Main, e.g. from 0 to 50, so the next call
                // asks for items 50 to 99.
                startItem += maxitems
                val list = ArrayList<Product>()
                callbackData.list.forEach {
                    list.add(it)
                }
                // listData is only changed on Main, the same thread that notifies the adapter.
                withContext(Dispatchers.Main) {
                listData?.addAll(list)

                    // A successful first page with no items leaves listData empty and shows the
                    // empty-result message as an error view.
                    if (listData!!.size > 0) {
                        adapter!!.notifyDataSetChanged()
                        showContentView()
                    } else {
                        showErrorView(Kite.string[R.string.error_purchase_history_empty_result])
                    }

                    remoteDataLoadState = LoadStateEnum.LOADED
                    hideRefreshSnackBar()
                }
            } else {
                withContext(Dispatchers.Main) {
                    // With items already on screen the list stays visible and only the snackbar is
                    // hidden; a "notFound" message marks the last page.
                    if (listData!!.size > 0) {
                        if (callbackData.response.message == "notFound") {
                            isLastPage = true
                        }

                        remoteDataLoadState = LoadStateEnum.NOT_LOADED
                        hideRefreshSnackBar()
                    } else {
                        val sMessage = ResponseUtils.getResponseMessage(callbackData.response)
                        // An empty response message is treated as a connectivity failure and shows
                        // the network view; any other message shows the error view with text from
                        // ResponseUtils.
                        if (TextUtils.isEmpty(callbackData.response.message)) {
                            showNetworkView(sMessage)
                        } else {
                            showErrorView(sMessage)
                        }

                        if (callbackData.response.message == "notFound") {
                            isLastPage = true
                        }

                        remoteDataLoadState = LoadStateEnum.NOT_LOADED
                        hideRefreshSnackBar()
                    }
                }
            }
        }
    }

    /**
     * Single entry point for loads from startup, scrolling and both retry buttons. It does nothing
     * while remoteDataLoadState is LOADING, which keeps repeated scroll events from starting a
     * second request while that state holds. Otherwise it resets the state and hands over to the
     * inherited validateLoadData.
     */
    private fun prepareToLoadData() {
        if (remoteDataLoadState != LoadStateEnum.LOADING) {
            remoteDataLoadState = LoadStateEnum.NOT_LOADED

            Logger.d("[ProductListFragment : prepareToLoadData] Executed new product listing")

            UIUtil.hideKeyboard(activity)
            validateLoadData()
        } else {
            Logger.d("[ProductListFragment : prepareToLoadData] Can't executed new product listing")
        }
    }

    /**
     * A retry keeps the current startItem, so it requests the page that failed.
     */
    override fun onBtErrorClick() {
        super.onBtErrorClick()
        prepareToLoadData()
    }

    override fun onBtNetworkErrorClick() {
        super.onBtNetworkErrorClick()
        prepareToLoadData()
    }

    /**
     * The progress dialog is shown before the background call; the toast and the dialog hiding
     * happen only when the captured context was non-null, and a call that does not report added
     * shows no toast.
     */
    private fun onAddFavorite(context: Context?, product: Product) {
        UIUtil.showProgressDialog(context)

        launch(Dispatchers.IO) {
            AppEvents.onAddToList(ReferenceProduct(product.catalogId, product.catalogType, product.title, product.analyticsCategoryName, product.analyticsSubcategoryName, product.catalogPlus))

            val callbackData = MyProductSystemService.add(
                product.catalogId,
                getMyProductListId(),
                CustomerHelper.getToken()
            )

            withContext(Dispatchers.Main) {
                if (context != null) {
                    if (callbackData.added) {
                        adapter?.notifyDataSetChanged()

                        Toast.makeText(
                            Application.instance, Kite.string[
                                R.string.favorite_added
                            ], Toast.LENGTH_SHORT
                        ).show()
                    }

                    UIUtil.hideProgressDialog()
                }
            }
        }
    }

    private fun onRemoveFavorite(context: Context?, product: Product) {
        UIUtil.showProgressDialog(context)

        launch(Dispatchers.IO) {
            AppEvents.onRemoveFromList(ReferenceProduct(product.catalogId, product.catalogType, product.title, product.analyticsCategoryName, product.analyticsSubcategoryName, product.catalogPlus))

            // These steps run in order on the IO dispatcher: server removal, then stopping
            // playback of this catalog item, then stopping its queued download. Playback and
            // download are stopped whatever the removal result.
            val callbackData = MyProductSystemService.remove(
                product.catalogId,
                getMyProductListId(),
                CustomerHelper.getToken()
            )

            PlayerSystemService.stopIfListen(product.catalogType, product.catalogId)

            // The download is found by the same catalog id and list as the removal.
            val queueItem = DownloadQueueSystemService.getByCatalogItem(product.catalogId, product.catalogType, 0, getMyProductListId(), product.engine)
            DownloadBackgroundService.actionStop(
                Application.instance,
                queueItem.id
            )

            // Only a confirmed removal redraws the grid and shows the deleted toast; the progress
            // dialog is hidden whenever context was non-null.
            withContext(Dispatchers.Main) {
                if (context != null) {
                    if (callbackData.removed) {
                        adapter?.notifyDataSetChanged()

                        Toast.makeText(
                            Application.instance, Kite.string[
                                R.string.favorite_deleted
                            ], Toast.LENGTH_SHORT
                        ).show()
                    }

                    UIUtil.hideProgressDialog()
                }
            }
        }
    }

    companion object {
        /**
         * Returns a plain instance with no arguments bundle.
         */
        fun newInstance(): PurchaseHistoryListFragment {
            return PurchaseHistoryListFragment()
        }
    }
}
