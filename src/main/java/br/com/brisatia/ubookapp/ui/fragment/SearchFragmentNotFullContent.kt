/*
 * Shows paged product search results for a query in a RecyclerView. prepareToLoadData checks the
 * query, resets paging for a new search and hands off to the base class's validateLoadData;
 * onLoadNewData then fetches one page of up to maxItems products from SearchSystemService on an IO
 * coroutine and appends it on the main thread. startItem, isLastPage and listData are shared
 * between the scroll listener, the loader and the reset path, and remoteDataLoadState stops a
 * second load from starting while one is running. In the Brisatia environment, a catalog-type
 * filter from the arguments or a dialog narrows the search and shows as a removable tab.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.adapter.ProductListAdapter
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.dialog.FilterSearchDialogFragment
import br.com.brisatia.ubookapp.enums.ProductListItemType
import br.com.brisatia.ubookapp.enums.ResponseSourceEnum
import br.com.brisatia.ubookapp.model.ProductListItem
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.LoggerUtil
import br.com.brisatia.ubookapp.utils.ResponseUtils
import br.com.brisatia.ubookapp.utils.UIUtil

import com.cioccarellia.kite.Kite
import com.google.android.material.snackbar.Snackbar
import com.brisatia.domain.Product
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.domain.ReferenceSearch
import com.brisatia.enumerator.LoadStateEnum
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.systemservice.SearchSystemService
import com.brisatia.util.Logger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The list grows by one page per successful load, and nothing is replaced until prepareToNewSearch
 * clears it.
 */
class SearchFragmentNotFullContent : SearchBaseFragment() {

    /**
     * Set only when a failed load reports "notFound". It stops the scroll listener from asking for
     * more pages until prepareToNewSearch resets it.
     */
    internal var isLastPage = false

    private var layoutManager: LinearLayoutManager? = null
    private var rvSearch: RecyclerView? = null

    internal var productListAdapter: ProductListAdapter? = null
    /**
     * The adapter is built on this same list instance, so adding to it and calling
     * notifyDataSetChanged is how results reach the screen.
     */
    internal var listData: ArrayList<ProductListItem>? = null
    /**
     * Offset sent with each search request. It moves 0, 50, 100 as successive pages succeed and
     * returns to 0 on a new search.
     */
    internal var startItem = 0
    /**
     * Page size, and also a threshold: the scroll listener pages only when the list holds at least
     * this many items, so a first page shorter than 50 never loads more.
     */
    internal val maxItems = 50

    private var loadingSnackbar: Snackbar? = null

    private var searchFilterLayout: LinearLayout? = null
    private var searchEnabledFilterLayout: LinearLayoutCompat? = null
    private var selectedFilter: TextView? = null
    private var ivFilter: ImageView? = null
    private var ivRemoveFilter: ImageView? = null

    private val listStyle = "list"
    /**
     * An empty value means no filter. Non-empty values become a label through getFilterTitle and
     * search types through AppUtil.getSearchType.
     */
    private var filterCatalogType = ""
    private var filterName = ""

    /**
     * Makes the first showDefaultViews call show the start view instead of an error message.
     */
    private var firstTimeOpen = true

    override fun needLoadNewData(): Boolean {
        return true
    }

    override fun getFragmentLayout(): Int = R.layout.fragment_search_fragment_not_full_content

    override fun onGetArguments(arguments: Bundle) {
        super.onGetArguments(arguments)

        query = arguments.getString(ARG_QUERY)
        // The catalog filter only applies to Brisatia. Other environments always start unfiltered,
        // whatever argument was passed.
        filterCatalogType = if (EnvironmentHelper.isBrisatia()) arguments.getString(ARG_FILTER_CATALOG_TYPE).orEmpty() else ""
    }

    override fun createAll(view: View) {
        super.createAll(view)

        UIUtil.setActivityStatusBarColor(activity, getViewBackgroundColor())

        layoutManager = LinearLayoutManager(activity)

        rvSearch = view.findViewById(R.id.rvSearch)
        rvSearch?.layoutManager = layoutManager

        listData = ArrayList()
        // Receives listData itself, so later addAll calls on listData change what the adapter
        // shows.
        productListAdapter = ProductListAdapter(requireContext(), listData, listStyle, EnvironmentUtil.showMediaTypeIcon())

        rvSearch?.adapter = productListAdapter

        // A tap records the search-result analytics event, then passes the product on with the
        // search query as action and search reference.
        productListAdapter?.listener = (object : ProductListAdapter.ProductListListener {

            override fun onProductItemClick(product: Product, item: ProductListItem) {
                AppEvents.onSearchResultClick(query)
                AppUtil.processProductAction(
                    context,
                    product,
                    ReferenceAction("search-results", query.orEmpty()),
                    ReferenceScreen("my-list", getScreenNameForAnalytics()),
                    ReferenceSearch(query),
                    null,
                )
            }
        })

        searchFilterLayout = view.findViewById(R.id.searchFilterLayout)
        searchEnabledFilterLayout = view.findViewById(R.id.searchEnabledFilterLayout)
        selectedFilter = view.findViewById(R.id.selectedFilter)
        ivFilter = view.findViewById(R.id.searchFilter)
        ivRemoveFilter = view.findViewById(R.id.removeFilter)

        // The filter controls are wired only for Brisatia; elsewhere both filter layouts stay
        // hidden.
        if (EnvironmentHelper.isBrisatia()) {
            searchFilterLayout?.visibility = View.VISIBLE

            ivFilter?.setOnClickListener {
                showFilterDialog()
            }

            // Removing the filter clears the type and runs a new search, which also resets paging
            // and empties the list.
            ivRemoveFilter?.setOnClickListener {
                searchEnabledFilterLayout?.visibility = View.GONE
                filterCatalogType = ""
                prepareToLoadData(query, true)
            }
            // The label is computed from the type passed in the arguments, so the tab shows the
            // preset filter before the first load.
            filterName = getFilterTitle(filterCatalogType)
            showFilterTab()
        } else {
            searchFilterLayout?.visibility = View.GONE
            searchEnabledFilterLayout?.visibility = View.GONE
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar(R.string.title_search)
        showToolbarBackButton(true)
        createPaginate(view)
    }

    /**
     * Builds the snackbar shown while later pages load, and the scroll listener that requests
     * them.
     */
    private fun createPaginate(view: View) {
        loadingSnackbar = Snackbar.make(
            view.findViewById(R.id.loadingSnackbar),
            Kite.string.get(R.string.waiting),
            Snackbar.LENGTH_LONG,
        )
        if (loadingSnackbar != null) {
            val view: View? = loadingSnackbar?.view
            view?.setBackgroundColor(
                Kite.color.get(Application.getInstance().appData.currentTheme.snackbarBackgroundColor),
            )
        }
        rvSearch?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                layoutManager?.let { itLayoutManager ->
                    val visibleItemCount: Int = itLayoutManager.childCount
                    val totalItemCount: Int = itLayoutManager.itemCount
                    val firstVisibleItemPosition: Int = itLayoutManager.findFirstVisibleItemPosition()
                    // Load the next page once the end of a full page is reached
                    if (!isLoading() && !isLastPage) {
                        // Fires once the last loaded item is visible. For example, 6 visible
                        // children from position 44 with 50 items gives 50 >= 50, so the next page
                        // loads. firstVisibleItemPosition is -1 when nothing is laid out, which
                        // the >= 0 check excludes.
                        if (visibleItemCount + firstVisibleItemPosition >= totalItemCount && firstVisibleItemPosition >= 0 && totalItemCount >= maxItems) {
                            prepareToLoadData(query, false)
                        }
                    }
                }
            }
        })
    }

    private fun clearProductListData() {
        listData?.clear()
        productListAdapter?.notifyDataSetChanged()
    }

    private fun showRefreshSnackBar() {
        loadingSnackbar?.show()
    }

    internal fun hideRefreshSnackBar() {
        loadingSnackbar?.dismiss()
    }

    /**
     * An empty query shows the start or minimum-size message instead of searching. It is marked
     * NOT_LOADED so a later attempt can run.
     */
    override fun onLoadNewData() {
        if (TextUtils.isEmpty(query)) {
            showDefaultViews(Kite.string.get(R.string.error_search_query_minimum_size), false)
            remoteDataLoadState = LoadStateEnum.NOT_LOADED
        } else {
            // Controls stay locked until the main-thread callback unlocks them.
            lockControls(true)
            if (EnvironmentHelper.isBrisatia()) {
                showFilterTab()
            }
            // A non-Brisatia environment always searches with an empty type list and reports an empty
            // type to analytics.
            val searchType = if (EnvironmentHelper.isBrisatia()) AppUtil.getSearchType(filterCatalogType) else arrayListOf<String>()
            if (EnvironmentHelper.isBrisatia()) {
                AppEvents.onSearch(query, searchType.joinToString())
            } else {
                AppEvents.onSearch(query, "")
            }
            // startItem above zero means a later page, so the current list stays visible with the
            // snackbar instead of the full loading view.
            if (startItem > 0) {
                showRefreshSnackBar()
            } else {
                showLoadingView()
            }
            // The network call runs on IO, and every view and list change happens after switching
            // back to Main.
            launch(Dispatchers.IO) {
                val data = SearchSystemService.search(query, "all", searchType, 0L, false, startItem, maxItems)
                withContext(Dispatchers.Main) {
                    if (data.response.success) {
                        // The offset moves forward before the items are appended, so the next
                        // scroll asks for the following page.
                        startItem += maxItems

                        val list = listData
                        if (list != null) {
                            val temp = arrayListOf<ProductListItem>()
                            for (item in data.list) {
                                temp.add(ProductListItem(ProductListItemType.PRODUCT, item))
                            }
                            list.addAll(temp)
                            // The list accumulates across pages, so an empty later page still
                            // leaves the content view up. The empty-result error shows only when
                            // nothing was loaded at all.
                            if (list.isNotEmpty()) {
                                productListAdapter?.notifyDataSetChanged()
                                showContentView()
                            } else {
                                showErrorView(Kite.string.get(R.string.error_search_empty_result))
                            }
                            remoteDataLoadState = LoadStateEnum.LOADED
                            lockControls(false)
                            hideRefreshSnackBar()
                        }
                    } else {
                        // If earlier pages are already shown, a failure keeps them on screen and
                        // only closes the snackbar. With no items, a full-screen message replaces
                        // the list.
                        listData?.let { itListData ->
                            if (itListData.isNotEmpty()) {
                                // "notFound" means there are no more pages
                                if (data.response.message == "notFound") {
                                    isLastPage = true
                                }
                                remoteDataLoadState = LoadStateEnum.NOT_LOADED
                                hideRefreshSnackBar()
                            } else {
                                val responseMessage = ResponseUtils.getResponseMessage(data.response, ResponseSourceEnum.SEARCH)
                                // A response with no message is shown as a network problem;
                                // otherwise the message mapped for the SEARCH source is shown as
                                // an error.
                                if (TextUtils.isEmpty(data.response.message)) {
                                    showNetworkView(responseMessage)
                                } else {
                                    showErrorView(responseMessage)
                                }
                                if (data.response.message == "notFound") {
                                    isLastPage = true
                                }
                                remoteDataLoadState = LoadStateEnum.NOT_LOADED
                                hideRefreshSnackBar()
                            }
                        }
                        lockControls(false)
                    }
                }
            }
        }
    }

    /**
     * Ignored entirely while a load is LOADING, so filter changes or submits made during a request
     * are dropped.
     */
    override fun prepareToLoadData(query: String?, newSearch: Boolean) {
        if (remoteDataLoadState != LoadStateEnum.LOADING) {
            remoteDataLoadState = LoadStateEnum.NOT_LOADED

            // The reset happens before the new query is stored, so paging and the list start clean
            // for it.
            if (newSearch) {
                Logger.d("[SearchFragmentNotFullContent : prepareToLoadData] Executed new search")
                prepareToNewSearch()
            }

            this.query = query

            UIUtil.hideKeyboard(activity)

            // For example, "ab" shows the minimum-size message and "" shows the start view; three
            // or more characters proceed to loading.
            if (canSearch()) {
                validateLoadData()
            } else {
                if (this.query?.isEmpty() == true) {
                    showDefaultViews("", true)
                } else {
                    showDefaultViews(Kite.string.get(R.string.error_search_query_minimum_size), false)
                }
            }
        } else {
            Logger.d("[SearchFragmentNotFullContent : prepareToLoadData] Can't execute new search")
        }
    }

    /**
     * The start view appears on the first call or when showStartView is true; later calls show
     * errorMessage through the error view. firstTimeOpen is cleared only when the default view
     * exists in the layout.
     */
    private fun showDefaultViews(errorMessage: String, showStartView: Boolean) {
        if (firstTimeOpen || showStartView) {
            val searchDefaultView = view?.findViewById<View>(R.id.searchDefaultView)

            if (searchDefaultView != null) {
                searchDefaultView.setBackgroundColor(Kite.color.get(getViewBackgroundColor()))

                val ivSearchIcon: ImageView? = view?.findViewById(R.id.ivSearchIcon)
                ivSearchIcon?.setColorFilter(Kite.color.get(R.color.grey_500))

                val tvSearchViewDefaultTitleMessage: TextView? = view?.findViewById(R.id.tvSearchViewDefaultTitleMessage)
                tvSearchViewDefaultTitleMessage?.setTextColor(
                    Kite.color.get(Application.getInstance().appData.currentTheme.viewTextColor),
                )

                val tvSearchViewDefaultDescriptionMessage: TextView? = view?.findViewById(R.id.tvSearchViewDefaultDescriptionMessage)
                tvSearchViewDefaultDescriptionMessage?.setTextColor(Kite.color.get(R.color.grey_500))

                searchDefaultView.visibility = View.VISIBLE

                firstTimeOpen = false
            }
        } else {
            showErrorView(errorMessage)
        }
    }

    /**
     * Extends the base hiding so the search start view does not stay over the results or the error
     * view.
     */
    override fun hideAllViews() {
        super.hideAllViews()
        val searchDefaultView = view?.findViewById<View>(R.id.searchDefaultView)
        searchDefaultView?.visibility = View.GONE
    }

    /**
     * The tab is visible only when a filter type is set, and it shows the label computed earlier
     * into filterName.
     */
    private fun showFilterTab() {
        if (EnvironmentHelper.isBrisatia()) {
            if (filterCatalogType.isEmpty()) {
                searchEnabledFilterLayout?.visibility = View.GONE
            } else {
                searchEnabledFilterLayout?.visibility = View.VISIBLE
                selectedFilter?.text = filterName
            }
        }
    }

    private fun showFilterDialog() {
        LoggerUtil.debugFromClass(CLASS_NAME, "showFilterDialog")

        // The dialog opens preset to the current type. Its callback stores the chosen value as the
        // new filter and starts a new search.
        val dialog = FilterSearchDialogFragment.newInstance(filterCatalogType)
        dialog.setListener(object : FilterSearchDialogFragment.DialogListener {
            override fun filterSort(orderType: String) {
                filterCatalogType = orderType
                filterName = getFilterTitle(orderType)
                showFilterTab()
                prepareToLoadData(query, true)
            }
        })
        dialog.show(childFragmentManager, "filter")
    }

    /**
     * Unknown or null types map to an empty label.
     */
    private fun getFilterTitle(filterType: String?): String {
        return when (filterType) {
            "podcast" -> Kite.string.get(R.string.podcasts_label_search_dialog)
            "book" -> Kite.string.get(R.string.books_label_search_dialog)
            "ebook" -> Kite.string.get(R.string.ebooks_label_search_dialog)
            "uplay" -> Kite.string.get(R.string.documentaries_label_search_dialog)
            "audiobook" -> Kite.string.get(R.string.audiobooks_label_search_dialog)
            "newsstand" -> Kite.string.get(R.string.newsstand_label_search_dialog)
            else -> ""
        }
    }

    /**
     * Counts characters of the stored query; null counts as empty.
     */
    private fun canSearch(): Boolean {
        return query.orEmpty().length >= 3
    }

    /**
     * Returning to offset 0 and clearing isLastPage lets the scroll listener page again for the
     * new query.
     */
    private fun prepareToNewSearch() {
        startItem = 0
        isLastPage = false

        clearProductListData()

        rvSearch?.scrollToPosition(0)
    }

    companion object {
        private const val ARG_QUERY = "query"
        private const val ARG_FILTER_CATALOG_TYPE = "filterCatalogType"

        /**
         * The values are stored as arguments and read back in onGetArguments, where the filter
         * type is dropped outside Brisatia.
         */
        fun newInstance(query: String?, filterCatalogType: String?): SearchFragmentNotFullContent {
            val fragment = SearchFragmentNotFullContent()

            val args = Bundle()
            args.putString(ARG_QUERY, query)
            args.putString(ARG_FILTER_CATALOG_TYPE, filterCatalogType)
            fragment.arguments = args

            return fragment
        }
    }
}
