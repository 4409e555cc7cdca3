/*
 * Shows a paged product list for one of four sources (search terms, a category and subcategory, a
 * series built from a product, or a carousel id), chosen by arguments the newInstance overloads
 * write. onGetArguments turns the Bundle back into fields, createAll builds the adapter and
 * layout, and onViewCreated starts the first load when the list is empty. Each loader runs its
 * service call on Dispatchers.IO, then on the main thread advances startItem, appends deduplicated
 * products to listData, notifies the adapter and sets remoteDataLoadState. A scroll listener asks
 * for the next page until a "notFound" reply sets isLastPage.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.adapter.ProductListAdapter
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.ProductListItemType
import br.com.brisatia.ubookapp.enums.ProductListStyleEnum
import br.com.brisatia.ubookapp.enums.ProductListTypeEnum
import br.com.brisatia.ubookapp.enums.ResponseSourceEnum
import br.com.brisatia.ubookapp.extensions.setupBlur
import br.com.brisatia.ubookapp.model.ProductListItem
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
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
import com.brisatia.systemservice.ProductSystemService
import com.brisatia.systemservice.ProductSystemServiceGetListByFilterCriteriaData
import com.brisatia.systemservice.SearchSystemService
import com.brisatia.util.Logger

import eightbitlab.com.blurview.BlurView

import java.util.ArrayList

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ProductListFragment : BackStackFragment() {

    /**
     * Filled only for CATEGORY lists and sent to both category service calls. Other list types
     * leave them at 0.
     */
    private var categoryId: Long = 0
    private var subcategoryId: Long = 0
    /**
     * Stays null when the stored ordinal matches none of the four branches in onGetArguments. Both
     * when blocks then fall to their empty else, so no data is ever requested.
     */
    private var productListType: ProductListTypeEnum? = null
    /**
     * Compared with ARG_PRODUCTLIST_STYLE_LIST and ARG_PRODUCTLIST_STYLE_GRID in createAll to pick
     * the layout manager. It is also passed to the adapter.
     */
    private var productListStyle: String? = null

    // Para carrossel
    private var carouselId: Long = 0

    // Para buscas
    private var searchTerms: String? = null
    private var searchFilterType: String? = null
    /**
     * Holds every row the adapter shows: products and, for some list types, spacer, carousel or
     * series-title rows. It is created only when null, so a recreated view reuses rows that were
     * already loaded and skips the first load.
     */
    var listData: ArrayList<ProductListItem>? = null
    var productListAdapter: ProductListAdapter? = null

    // Para séries
    private var product: Product? = null

    /**
     * Assigned only when the style is list or grid. The scroll listener dereferences it with !! on
     * every scroll.
     */
    private var layoutManager: LinearLayoutManager? = null
    private var rvProducts: RecyclerView? = null
    /**
     * Built once in createPaginate. It is shown instead of the full loading view for every page
     * after the first.
     */
    private var loadingSnackbar: Snackbar? = null
    private var categoryName: String? = null
    private val maxItems = MAX_ITEMS_REQUEST
    /**
     * Offset of the next page request. It grows by maxItems after each successful page and never
     * goes back, so a retry after a failure asks for the same offset again.
     */
    private var startItem = 0
    /**
     * Set only when a failed page reply carries the message "notFound". From then on the scroll
     * listener stops asking for pages; nothing in the class sets it back to false.
     */
    var isLastPage = false

    /**
     * Read from the arguments and passed unchanged to AppUtil.processProductAction on every item
     * click.
     */
    private var refAction: ReferenceAction? = null
    private var refScreen: ReferenceScreen? = null
    private var refSearch: ReferenceSearch? = null
    private var refActionForCarousel: ReferenceAction? = null

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_product_list
    }

    override fun getToolbarBackgroundColor(): Int {
        return R.color.transparent
    }

    override fun getScreenNameForAnalytics(): String {
        return ANALITYCS_SCREEN_NAME
    }

    override fun getScreenTypeForAnalytics(): String {
        return ANALYTICS_SCREEN_TYPE
    }

    /**
     * Restores the list source from the Bundle written by a newInstance overload. Only the keys of
     * the matching branch are read, so for example a SEARCH list never reads categoryId and keeps
     * it at 0.
     */
    override fun onGetArguments(arguments: Bundle) {
        super.onGetArguments(arguments)
        with(arguments) {
            // The type is stored as an enum ordinal. Bundle.getInt returns 0 for a missing key,
            // which matches whichever ProductListTypeEnum constant has ordinal 0.
            when (getInt(ARG_PRODUCTLIST_TYPE)) {
                ProductListTypeEnum.SEARCH.ordinal -> {
                    productListType = ProductListTypeEnum.SEARCH
                    searchTerms = getString(ARG_SEARCH_TERMS)
                    searchFilterType = getString(ARG_SEARCH_FILTER_TYPE)
                    productListStyle = getString(ARG_PRODUCTLIST_STYLE)
                }

                ProductListTypeEnum.CATEGORY.ordinal -> {
                    productListType = ProductListTypeEnum.CATEGORY
                    categoryId = getLong(ARG_CATEGORY_ID)
                    subcategoryId = getLong(ARG_SUBCATEGORY_ID)
                    // Only one category overload writes this key. Without it categoryName stays
                    // null until the first category page copies result.title into it.
                    if (containsKey(ARG_CATEGORY_NAME)) {
                        categoryName = getString(ARG_CATEGORY_NAME)
                    }
                    productListStyle = getString(ARG_PRODUCTLIST_STYLE)
                }

                ProductListTypeEnum.SERIE.ordinal -> {
                    productListType = ProductListTypeEnum.SERIE
                    // From API 33 the typed getParcelable is used. Older versions use the untyped
                    // call, and the as? cast gives null when the stored object is not a Product.
                    product = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        getParcelable(ARG_PRODUCT, Product::class.java)
                    } else {
                        @Suppress("DEPRECATION")
                        getParcelable<Parcelable>(ARG_PRODUCT) as? Product
                    }
                    productListStyle = getString(ARG_PRODUCTLIST_STYLE)
                }

                ProductListTypeEnum.CAROUSEL.ordinal -> {
                    productListType = ProductListTypeEnum.CAROUSEL
                    carouselId = getLong(ARG_CAROUSEL_ID)
                    productListStyle = getString(ARG_PRODUCTLIST_STYLE)
                }
            }

            // The four reference objects are read for every list type with the same API-level
            // split. Absent or mismatched values become null.
            refAction = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getParcelable(ARG_REF_ACTION, ReferenceAction::class.java)
            } else {
                @Suppress("DEPRECATION")
                getParcelable<Parcelable>(ARG_REF_ACTION) as? ReferenceAction
            }

            refScreen = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getParcelable(ARG_REF_SCREEN, ReferenceScreen::class.java)
            } else {
                @Suppress("DEPRECATION")
                getParcelable<Parcelable>(ARG_REF_SCREEN) as? ReferenceScreen
            }

            refSearch = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getParcelable(ARG_REF_SEARCH, ReferenceSearch::class.java)
            } else {
                @Suppress("DEPRECATION")
                getParcelable<Parcelable>(ARG_REF_SEARCH) as? ReferenceSearch
            }

            refActionForCarousel = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getParcelable(ARG_REF_ACTION_FOR_CAROUSEL, ReferenceAction::class.java)
            } else {
                @Suppress("DEPRECATION")
                getParcelable<Parcelable>(ARG_REF_ACTION_FOR_CAROUSEL) as? ReferenceAction
            }
        }
    }

    override fun hasToolbarLogo(): Boolean {
        return !EnvironmentHelper.isBrisatia()
    }

    override fun createAll(view: View) {
        super.createAll(view)

        // Blur view
        val blurView = view.findViewById<BlurView>(R.id.blurLayout)
        // findViewById returns null when the layout has no view with this id, and then the blur
        // setup is skipped.
        if (blurView != null) {
            blurView.setupBlur(view as ViewGroup)
        }

        // The list is allocated only once per fragment instance. The adapter below is rebuilt on
        // each view creation and is given this same field.
        if (listData == null) {
            listData = ArrayList()
        }

        productListAdapter = ProductListAdapter(
            this.requireContext(),
            this.listData,
            this.productListStyle,
            EnvironmentUtil.showMediaTypeIcon()
        )

        // Every click on a product row forwards the product together with the four reference
        // objects read in onGetArguments.
        productListAdapter?.listener = (object : ProductListAdapter.ProductListListener {
            override fun onProductItemClick(product: Product, item: ProductListItem) {
                if (item.type === ProductListItemType.CAROUSEL) {
                    AppUtil.processProductAction(
                        context,
                        product,
                        refAction,
                        refScreen,
                        refSearch,
                        refActionForCarousel
                    )
                } else {
                    AppUtil.processProductAction(
                        context,
                        product,
                        refAction,
                        refScreen,
                        refSearch,
                        refActionForCarousel
                    )
                }
            }
        })

        rvProducts = view.findViewById(R.id.rvProducts)

        // Any other style string leaves both the layout manager and the field unset.
        if (productListStyle == ARG_PRODUCTLIST_STYLE_LIST) {
            layoutManager = LinearLayoutManager(activity)
            rvProducts?.layoutManager = layoutManager
        } else if (productListStyle == ARG_PRODUCTLIST_STYLE_GRID) {
            // Three columns, laid out vertically and not reversed. GridLayoutManager extends
            // LinearLayoutManager, so the field can hold either kind and the scroll listener works
            // the same for both.
            layoutManager = GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false)
            rvProducts?.layoutManager = layoutManager
        }

        rvProducts?.adapter = productListAdapter
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.setupToolbar(categoryName)
        this.showToolbarBackButton(true)
        setHasOptionsMenu(true)

        // The loading snackbar and the scroll listener are set up before the first page is
        // requested. The listener attaches only if rvProducts was already found in createAll.
        createPaginate(view)
        when (productListType) {
            ProductListTypeEnum.SEARCH -> {
                // An empty or null search shows the minimum-size error without any request. A
                // non-empty term shorter than MIN_SEARCH is rejected later, in prepareToLoadData.
                if (TextUtils.isEmpty(searchTerms)) {
                    showErrorView(Kite.string.get(R.string.error_search_query_minimum_size))
                } else if (listData?.size == 0) {
                    showLoadingView()
                    prepareToLoadData()
                }
            }
            ProductListTypeEnum.CATEGORY, ProductListTypeEnum.SERIE, ProductListTypeEnum.CAROUSEL -> {
                if (listData?.size == 0) {
                    showLoadingView()
                    prepareToLoadData()
                }
            }
            else -> {}
        }
    }

    /**
     * The snackbar is anchored to the R.id.loadingSnackbar view. Its background comes from the
     * current theme held by Application.instance.
     */
    private fun createPaginate(view: View) {
        loadingSnackbar = Snackbar.make(
            view.findViewById<View>(R.id.loadingSnackbar),
            Kite.string.get(R.string.waiting),
            Snackbar.LENGTH_LONG
        )
        loadingSnackbar?.view?.setBackgroundColor(Kite.color.get(Application.instance.appData.currentTheme.snackbarBackgroundColor))

        rvProducts?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // childCount is the number of item views laid out right now, and itemCount is the
                // adapter's total.
                val visibleItemCount = layoutManager!!.childCount
                val totalItemCount = layoutManager!!.itemCount
                val firstVisibleItemPosition = layoutManager!!.findFirstVisibleItemPosition()
                if (!isLoading() && !isLastPage) {
                    // A page is requested once the last item is on screen and the list holds at
                    // least one full page. Example: 53 rows (3 header rows and 50 products), first
                    // visible at 40 with 13 visible, gives 53 >= 53, so it loads. With 10 rows the
                    // check 10 >= 50 fails and no more pages are requested.
                    if (visibleItemCount + firstVisibleItemPosition >= totalItemCount && firstVisibleItemPosition >= 0 && totalItemCount >= MAX_ITEMS_REQUEST) {
                        prepareToLoadData()
                    }
                }
            }
        })
    }

    private fun showRefreshSnackBar() {
        loadingSnackbar?.let {
            it.show()
        }
    }

    fun hideRefreshSnackBar() {
        loadingSnackbar?.let {
            it.dismiss()
        }
    }

    override fun needLoadNewData(): Boolean {
        return true
    }

    /**
     * A startItem above 0 means at least one page has already loaded, so the list stays visible
     * and only the snackbar appears. For example, after the first page startItem is 50.
     */
    override fun onLoadNewData() {
        if (startItem > 0) {
            showRefreshSnackBar()
        } else showLoadingView()

        when (productListType) {
            ProductListTypeEnum.SEARCH -> {
                loadSearchProductsData()
            }
            ProductListTypeEnum.CATEGORY -> {
                loadCategoryProductsData()
            }
            ProductListTypeEnum.SERIE -> {
                loadSeriesProductsData()
            }
            ProductListTypeEnum.CAROUSEL -> {
                loadCarouselProductsData()
            }
            else -> {}
        }
    }

    private fun loadSearchProductsData() {
        // The request runs on the IO dispatcher, and every change to listData, startItem, views
        // and remoteDataLoadState is made inside withContext(Dispatchers.Main).
        launch(Dispatchers.IO) {
            val result = SearchSystemService.search(
                searchTerms,
                searchFilterType,
                ArrayList(),
                0L,
                false,
                startItem,
                maxItems
            )
            // startItem and listData are changed on the main thread right before the adapter is
            // notified, so the RecyclerView never holds a list larger than what it was told about.
            if (result.response.success) {
                withContext(Dispatchers.Main) {
                    startItem += maxItems
                    appendProducts(result.list)
                    // The size check comes after appending, so a first page with no products shows
                    // the not-found error. A later empty page keeps the rows it already has.
                    if (listData!!.size > 0) {
                        productListAdapter!!.notifyDataSetChanged()
                        showContentView()
                    } else {
                        showErrorView(Kite.string.get(R.string.error_product_not_found))
                    }
                    remoteDataLoadState = LoadStateEnum.LOADED
                    hideRefreshSnackBar()
                }
            } else {
                withContext(Dispatchers.Main) {
                    // Existing rows mean this was a later page, so no error screen replaces them.
                    // The state is only reset to NOT_LOADED, which lets the next scroll or retry
                    // try again.
                    if (listData!!.size > 0) {
                        if (result.response.message == "notFound") {
                            isLastPage = true
                        }
                        remoteDataLoadState = LoadStateEnum.NOT_LOADED
                        hideRefreshSnackBar()
                    } else {
                        val message =
                            ResponseUtils.getResponseMessage(
                                result.response,
                                ResponseSourceEnum.SEARCH
                            )
                        // A reply with an empty message is shown as a network problem, and any
                        // other message as an error. In both cases the text comes from
                        // ResponseUtils.
                        if (TextUtils.isEmpty(result.response.message)) {
                            showNetworkView(message)
                        } else {
                            showErrorView(message)
                        }
                        if (result.response.message == "notFound") {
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
     * Fetches one page of the category. On the first page it also makes a second, filtered request
     * whose items become a carousel row at the top.
     */
    private fun loadCategoryProductsData() {
        launch(Dispatchers.IO) {
            val result =
                ProductSystemService.getListByCategory(categoryId, subcategoryId, startItem, maxItems)

            val carouselResult: ProductSystemServiceGetListByFilterCriteriaData?
            if (listData!!.size == 0) {
                categoryName = result.title
                // Asks for up to 20 items, starting at 0, filtered by "bySubscriberAudience" for
                // the same category and subcategory.
                carouselResult = ProductSystemService.getListByFilterCriteria("bySubscriberAudience", categoryId, subcategoryId, 0, 20)
            } else carouselResult = null

            if (result.response.success) {
                withContext(Dispatchers.Main) {
                // The carousel row, with a spacer row above and below, is added only when the
                // filtered request returned at least one item. It goes before the first page's
                // products.
                if (carouselResult?.list != null && carouselResult.list!!.size > 0) {
                    listData?.add(ProductListItem(ProductListItemType.SPACE, 8))
                    listData?.add(ProductListItem(ProductListItemType.CAROUSEL, carouselResult))
                    listData?.add(ProductListItem(ProductListItemType.SPACE, 8))
                }

                // The offset grows by the full page size even when appendProducts drops
                // duplicates. After pages at 0 and 50, the next request starts at 100.
                startItem += maxItems
                appendProducts(result.list)
                    if (listData!!.size > 0) {
                        productListAdapter?.notifyDataSetChanged()
                        showContentView()
                    } else {
                        showErrorView(Kite.string.get(R.string.error_product_not_found))
                    }
                    remoteDataLoadState = LoadStateEnum.LOADED
                    hideRefreshSnackBar()
                }
            } else {
                withContext(Dispatchers.Main) {
                    if (listData!!.size > 0) {
                        if (result.response.message == "notFound") {
                            isLastPage = true
                        }
                        remoteDataLoadState = LoadStateEnum.NOT_LOADED
                        hideRefreshSnackBar()
                    } else {
                        val message =
                            ResponseUtils.getResponseMessage(
                                result.response
                            )
                        if (TextUtils.isEmpty(result.response.message)) {
                            showNetworkView(message)
                        } else {
                            showErrorView(message)
                        }
                        if (result.response.message == "notFound") {
                            isLastPage = true
                        }
                        remoteDataLoadState = LoadStateEnum.NOT_LOADED
                        hideRefreshSnackBar()
                    }
                }
            }
        }
    }

    private fun loadSeriesProductsData() {
        launch(Dispatchers.IO) {
            // The series is looked up by the catalogId of the product passed in the arguments, so
            // a SERIE list needs that product to be present.
            val result =
                ProductSystemService.getListBySerieId(product!!.catalogId, startItem, maxItems)
            if (result.response.success) {
                withContext(Dispatchers.Main) {
                // These three header rows are added only on the first page, so later pages of a
                // series do not insert another title block into the list.
                if (listData!!.size == 0) {
                    listData?.add(ProductListItem(ProductListItemType.SPACE, 8))
                    listData?.add(ProductListItem(ProductListItemType.SERIES_TITLE, product!!))
                    listData?.add(ProductListItem(ProductListItemType.SPACE, 20))
                }
                startItem += maxItems
                appendProducts(result.list)
                    if (listData!!.size > 0) {
                        if (productListAdapter != null) {
                            productListAdapter?.notifyDataSetChanged()
                        }
                        showContentView()
                    } else {
                        showErrorView(Kite.string.get(R.string.error_product_not_found))
                    }
                    remoteDataLoadState = LoadStateEnum.LOADED
                    hideRefreshSnackBar()
                }
            } else {
                withContext(Dispatchers.Main) {
                    if (listData!!.size > 0) {
                        if (result.response.message == "notFound") {
                            isLastPage = true
                        }
                        remoteDataLoadState = LoadStateEnum.NOT_LOADED
                        hideRefreshSnackBar()
                    } else {
                        val message =
                            ResponseUtils.getResponseMessage(result.response)
                        if (TextUtils.isEmpty(result.response.message)) {
                            showNetworkView(message)
                        } else {
                            showErrorView(message)
                        }
                        if (result.response.message == "notFound") {
                            isLastPage = true
                        }
                        remoteDataLoadState = LoadStateEnum.NOT_LOADED
                        hideRefreshSnackBar()
                    }
                }
            }
        }
    }

    private fun loadCarouselProductsData() {
        launch(Dispatchers.IO) {
            // Same flow as the other loaders, with no header rows. Every row here is a product
            // row.
            val result =
                ProductSystemService.getListByCarrouselId(carouselId, startItem, maxItems)
            if (result.response.success) {
                withContext(Dispatchers.Main) {
                startItem += maxItems
                appendProducts(result.list)
                    if (listData!!.size > 0) {
                        productListAdapter!!.notifyDataSetChanged()
                        showContentView()
                    } else {
                        showErrorView(Kite.string.get(R.string.error_product_not_found))
                    }
                    remoteDataLoadState = LoadStateEnum.LOADED
                    hideRefreshSnackBar()
                }
            } else {
                withContext(Dispatchers.Main) {
                    if (listData!!.size > 0) {
                        if (result.response.message == "notFound") {
                            isLastPage = true
                        }
                        remoteDataLoadState = LoadStateEnum.NOT_LOADED
                        hideRefreshSnackBar()
                    } else {
                        val message =
                            ResponseUtils.getResponseMessage(
                                result.response
                            )
                        if (TextUtils.isEmpty(result.response.message)) {
                            showNetworkView(message)
                        } else {
                            showErrorView(message)
                        }
                        if (result.response.message == "notFound") {
                            isLastPage = true
                        }
                        remoteDataLoadState = LoadStateEnum.NOT_LOADED
                        hideRefreshSnackBar()
                    }
                }
            }
        }
    }

    // Adds only products whose catalog id is not yet in the list
    private fun appendProducts(products: List<Product>) {
        // Rows without a product, such as spacers, titles or the carousel, add nothing to the id
        // set. Example: existing ids {1, 2} and incoming [2, 3, 3] add only one row for 3, because
        // HashSet.add returns false for 2 and for the second 3.
        val existingIds =
            listData!!.mapNotNull { it.product?.catalogId }.toHashSet()
        for (product in products) {
            if (existingIds.add(product.catalogId)) {
                listData?.add(ProductListItem(ProductListItemType.PRODUCT, product))
            }
        }
    }

    private fun prepareToLoadData() {
        // While a request is in flight the call is only logged, so fast scrolling cannot start two
        // loads for the same offset.
        if (remoteDataLoadState != LoadStateEnum.LOADING) {
            remoteDataLoadState = LoadStateEnum.NOT_LOADED
            Logger.d("[ProductListFragment : prepareToLoadData] Executed new product listing")
            UIUtil.hideKeyboard(activity)
            // Only SEARCH has an extra check. The other three types go straight to
            // validateLoadData, and a null type does nothing.
            if (productListType == ProductListTypeEnum.SEARCH) {
                if (canSearch()) {
                    validateLoadData()
                } else {
                    showErrorView(Kite.string.get(R.string.error_search_query_minimum_size))
                }
            } else if (productListType == ProductListTypeEnum.CATEGORY) {
                validateLoadData()
            } else if (productListType == ProductListTypeEnum.SERIE) {
                validateLoadData()
            } else if (productListType == ProductListTypeEnum.CAROUSEL) {
                validateLoadData()
            }
        } else {
            Logger.d("[ProductListFragment : prepareToLoadData] Can't load product list data")
        }
    }

    /**
     * Both retry buttons go through the same guarded path as the first load, and they reuse the
     * current startItem.
     */
    override fun onBtNetworkErrorClick() {
        super.onBtNetworkErrorClick()
        prepareToLoadData()
    }

    override fun onBtErrorClick() {
        super.onBtErrorClick()
        prepareToLoadData()
    }

    private fun canSearch(): Boolean {
        // A null term counts as length 0. For example, "ab" gives 2 < 3 and fails, while "abc"
        // passes.
        return (searchTerms?.length ?: 0) >= MIN_SEARCH
    }

    companion object {
        private const val MIN_SEARCH = 3
        /**
         * The page size sent with every request. It is also the smallest row count at which the
         * scroll listener asks for more.
         */
        private const val MAX_ITEMS_REQUEST = 50

        private const val ANALITYCS_SCREEN_NAME = "Lista de produtos"
        private const val ANALYTICS_SCREEN_TYPE = "product-list"

        /**
         * Bundle keys shared by the newInstance overloads and onGetArguments. A key renamed on one
         * side alone would be read back as null or 0.
         */
        private const val ARG_PRODUCTLIST_TYPE = "productListType"
        private const val ARG_PRODUCTLIST_STYLE = "productListStyle"
        private const val ARG_PRODUCTLIST_STYLE_LIST = "list"
        private const val ARG_PRODUCTLIST_STYLE_GRID = "grid"
        private const val ARG_CATEGORY_ID = "categoryId"
        private const val ARG_SUBCATEGORY_ID = "subcategoryId"
        private const val ARG_CATEGORY_NAME = "categoryName"
        private const val ARG_SEARCH_TERMS = "searchTerms"
        private const val ARG_SEARCH_FILTER_TYPE = "searchFilterType"
        private const val ARG_PRODUCT = "product"
        private const val ARG_CAROUSEL_ID = "carouselId"
        private const val ARG_REF_ACTION = "refAction"
        private const val ARG_REF_SCREEN = "refScreen"
        private const val ARG_REF_SEARCH = "refSearch"
        private const val ARG_REF_ACTION_FOR_CAROUSEL = "refActionForCarousel"

        /**
         * Builds a CATEGORY list with no name. The toolbar title is then filled from the first
         * page's result.
         */
        fun newInstance(
            categoryId: Long,
            subcategoryId: Long,
            listStyle: ProductListStyleEnum,
            refAction: ReferenceAction?,
            refScreen: ReferenceScreen?,
            refSearch: ReferenceSearch?,
            refActionForCarousel: ReferenceAction?
        ): ProductListFragment {
            val fragment = ProductListFragment()
            val arguments = Bundle().apply {
                putInt(ARG_PRODUCTLIST_TYPE, ProductListTypeEnum.CATEGORY.ordinal)
                putString(ARG_PRODUCTLIST_STYLE, listStyle.value)
                putLong(ARG_CATEGORY_ID, categoryId)
                putLong(ARG_SUBCATEGORY_ID, subcategoryId)
                putParcelable(ARG_REF_ACTION, refAction)
                putParcelable(ARG_REF_SCREEN, refScreen)
                putParcelable(ARG_REF_SEARCH, refSearch)
                putParcelable(ARG_REF_ACTION_FOR_CAROUSEL, refActionForCarousel)
            }
            fragment.arguments = arguments
            return fragment
        }

        /**
         * Same as the overload above, but it also stores categoryName, which onViewCreated passes
         * to setupToolbar.
         */
        fun newInstance(
            categoryId: Long,
            subcategoryId: Long,
            categoryName: String,
            listStyle: ProductListStyleEnum,
            refAction: ReferenceAction?,
            refScreen: ReferenceScreen?,
            refSearch: ReferenceSearch?,
            refActionForCarousel: ReferenceAction?
        ): ProductListFragment {
            val fragment = ProductListFragment()
            val arguments = Bundle().apply {
                putInt(ARG_PRODUCTLIST_TYPE, ProductListTypeEnum.CATEGORY.ordinal)
                putString(ARG_PRODUCTLIST_STYLE, listStyle.value)
                putLong(ARG_CATEGORY_ID, categoryId)
                putLong(ARG_SUBCATEGORY_ID, subcategoryId)
                putString(ARG_CATEGORY_NAME, categoryName)
                putParcelable(ARG_REF_ACTION, refAction)
                putParcelable(ARG_REF_SCREEN, refScreen)
                putParcelable(ARG_REF_SEARCH, refSearch)
                putParcelable(ARG_REF_ACTION_FOR_CAROUSEL, refActionForCarousel)
            }
            fragment.arguments = arguments
            return fragment
        }

        /**
         * Builds a SEARCH list. Its declared return type is BaseFragment, not ProductListFragment.
         */
        fun newInstance(
            searchTerms: String,
            searchFilterType: String,
            listStyle: ProductListStyleEnum,
            refAction: ReferenceAction?,
            refScreen: ReferenceScreen?,
            refSearch: ReferenceSearch?,
            refActionForCarousel: ReferenceAction?
        ): BaseFragment {
            val fragment = ProductListFragment()
            val arguments = Bundle().apply {
                putInt(ARG_PRODUCTLIST_TYPE, ProductListTypeEnum.SEARCH.ordinal)
                putString(ARG_PRODUCTLIST_STYLE, listStyle.value)
                putString(ARG_SEARCH_TERMS, searchTerms)
                putString(ARG_SEARCH_FILTER_TYPE, searchFilterType)
                putParcelable(ARG_REF_ACTION, refAction)
                putParcelable(ARG_REF_SCREEN, refScreen)
                putParcelable(ARG_REF_SEARCH, refSearch)
                putParcelable(ARG_REF_ACTION_FOR_CAROUSEL, refActionForCarousel)
            }
            fragment.arguments = arguments
            return fragment
        }

        /**
         * Stores carouselId under whatever listType is passed, but onGetArguments reads carouselId
         * back only when that type is CAROUSEL.
         */
        fun newInstance(
            carouselId: Long,
            listType: ProductListTypeEnum,
            listStyle: ProductListStyleEnum,
            refAction: ReferenceAction?,
            refScreen: ReferenceScreen?,
            refSearch: ReferenceSearch?,
            refActionForCarousel: ReferenceAction?
        ): ProductListFragment {
            val fragment = ProductListFragment()
            val arguments = Bundle().apply {
                putInt(ARG_PRODUCTLIST_TYPE, listType.ordinal)
                putString(ARG_PRODUCTLIST_STYLE, listStyle.value)
                putLong(ARG_CAROUSEL_ID, carouselId)
                putParcelable(ARG_REF_ACTION, refAction)
                putParcelable(ARG_REF_SCREEN, refScreen)
                putParcelable(ARG_REF_SEARCH, refSearch)
                putParcelable(ARG_REF_ACTION_FOR_CAROUSEL, refActionForCarousel)
            }
            fragment.arguments = arguments
            return fragment
        }

        /**
         * Stores the product for any listType, but onGetArguments reads it back only in the SERIE
         * branch, where loadSeriesProductsData uses its catalogId.
         */
        fun newInstance(
            product: Product,
            listType: ProductListTypeEnum,
            listStyle: ProductListStyleEnum,
            refAction: ReferenceAction?,
            refScreen: ReferenceScreen?,
            refSearch: ReferenceSearch?,
            refActionForCarousel: ReferenceAction?
        ): ProductListFragment {
            val fragment = ProductListFragment()
            val arguments = Bundle().apply {
                putInt(ARG_PRODUCTLIST_TYPE, listType.ordinal)
                putString(ARG_PRODUCTLIST_STYLE, listStyle.value)
                putParcelable(ARG_PRODUCT, product)
                putParcelable(ARG_REF_ACTION, refAction)
                putParcelable(ARG_REF_SCREEN, refScreen)
                putParcelable(ARG_REF_SEARCH, refSearch)
                putParcelable(ARG_REF_ACTION_FOR_CAROUSEL, refActionForCarousel)
            }
            fragment.arguments = arguments
            return fragment
        }
    }
}
