/*
 * Holds the state of a product details screen as MutableStateFlow fields that the screen observes,
 * plus plain fields the caller sets, above all product and the optional productChapter.
 * onLoadNewData starts a background load for the product, fetches its rating, then builds the
 * ordered page sections and the tab list from the product's type and whether a single chapter is
 * shown. Chapter search text, season and sort order feed searchForChapters, which publishes to
 * chapterListData. Favorite, bookmark and ranking work runs on Dispatchers.IO; loadRating switches
 * back to Dispatchers.Main before writing its flow. Most methods return early or do nothing while
 * product is null.
 */
package br.com.brisatia.ubookapp.ui.product.details.viewmodels

import android.os.SystemClock

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.enums.ProductDetailsItemListEnum
import br.com.brisatia.ubookapp.enums.ProductDetailsTabItemListEnum
import br.com.brisatia.ubookapp.enums.ViewModelDataStatusEnum
import br.com.brisatia.ubookapp.model.BaseViewModelData
import br.com.brisatia.ubookapp.model.ProductDetailsDataItem
import br.com.brisatia.ubookapp.ui.common.viewmodels.BaseViewModel
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.UtilKotlin
import br.com.brisatia.ubookapp.utils.Utils

import com.cioccarellia.kite.Kite
import com.brisatia.core.ApplicationCore
import com.brisatia.domain.LocalBookmark
import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter
import com.brisatia.domain.ProductSeason
import com.brisatia.domain.SubscriptionAddon
import com.brisatia.enumerator.LoadStateEnum
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.helper.ProductHelper
import com.brisatia.helper.SharedDataHelper
import com.brisatia.repository.MyProductRepository
import com.brisatia.systemservice.CustomerSystemService
import com.brisatia.systemservice.ProductSystemService
import com.brisatia.systemservice.ProductSystemServiceGetPodcastInfoByCatalogIdData
import com.brisatia.systemservice.ProductSystemServiceLoadRankingData
import com.brisatia.util.Logger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Coroutines are started with launch directly on this view model, so each background job runs in
 * the scope BaseViewModel provides.
 */
class ProductDetailsViewModel: BaseViewModel() {
    /**
     * Carries only a load status; onLoadNewData publishes it with LOAD_START before any data
     * arrives.
     */
    open class ProductDetailsListData(status: ViewModelDataStatusEnum): BaseViewModelData(status, null)

    open class ProductDetailsSeriesProductsListData(status: ViewModelDataStatusEnum, var seriesProductsList: List<Product>): BaseViewModelData(status, null)

    /**
     * The status-only constructor leaves chapterList as an empty list, which is what
     * searchForChapters publishes with LOAD_EMPTY.
     */
    open class ProductDetailsChapterListData: BaseViewModelData {
        var chapterList: List<ProductChapter> = mutableListOf()

        constructor(status: ViewModelDataStatusEnum): super(status, null)

        constructor(status: ViewModelDataStatusEnum, chapterList: List<ProductChapter>): super(status, null) {
            this.chapterList = chapterList
        }
    }

    /**
     * Uses a mutable ArrayList because removeFromBookmarkList deletes entries from it in place.
     */
    open class ProductDetailsBookmarkListData: BaseViewModelData {
        var bookmarkList: ArrayList<LocalBookmark> = ArrayList()

        constructor(status: ViewModelDataStatusEnum): super(status, null)

        constructor(status: ViewModelDataStatusEnum, bookmarkList: ArrayList<LocalBookmark>): super(status, null) {
            this.bookmarkList = bookmarkList
        }
    }

    /**
     * Each flow is created on first access and starts at null; the tab builder reads null the same
     * way as an empty list, so no tab appears for it.
     */
    val recommendedProductListData by lazy { MutableStateFlow<ArrayList<Product>?>(null) }
    val sameChannelProductListData by lazy { MutableStateFlow<ArrayList<Product>?>(null) }
    val chapterListData by lazy { MutableStateFlow<ProductDetailsChapterListData?>(null) }
    /**
     * The tab builder reads this list; a chapter tab is offered only when it holds at least one
     * item.
     */
    val filteredChapterListData by lazy { MutableStateFlow<List<ProductDetailsDataItem>?>(null) }

    val bookmarkListData by lazy { MutableStateFlow<ProductDetailsBookmarkListData?>(null) }
    val seriesProductsListData by lazy { MutableStateFlow<ProductDetailsSeriesProductsListData?>(null) }
    val listData by lazy { MutableStateFlow<ProductDetailsListData?>(null) }

    val hasInBundleDigitalLicenses by lazy { MutableStateFlow(false) }

    val downloadButtonText by lazy { MutableStateFlow("") }
    val isDownloadChecked by lazy { MutableStateFlow(false) }

    val selectedSeason by lazy { MutableStateFlow<ProductSeason?>(null) }
    /**
     * Any value other than "sequence-desc", including this "not-set" start value, makes
     * searchForChapters sort chapters by ascending sequence.
     */
    val selectedChapterOrder by lazy { MutableStateFlow("not-set") }

    val tabIndex by lazy { MutableStateFlow(0) }

    /**
     * Fixed-order list of page sections; setProductDetailsItemList replaces it only when the
     * computed list differs.
     */
    val productDetailsItemList by lazy { MutableStateFlow<ArrayList<ProductDetailsItemListEnum>?>(null) }
    val productDetailsTabItemList by lazy { MutableStateFlow<ArrayList<Pair<String, ProductDetailsTabItemListEnum>>?>(null) }

    /**
     * Measured pixel height per section, filled by reportProductDetailsItemHeight and cleared
     * whenever the section list changes.
     */
    val productDetailsItemHeights by lazy { MutableStateFlow<Map<ProductDetailsItemListEnum, Int>>(emptyMap()) }

    val isProductRated by lazy { MutableStateFlow(false) }
    val isProductFavorited by lazy { MutableStateFlow(false) }

    var bookmarkList: ArrayList<LocalBookmark>? = null
    /**
     * Unfiltered source list for searchForChapters; while it is null, searching publishes nothing.
     */
    var chapterList: ArrayList<ProductChapter>? = null
    var podcastMoreInfoData: ProductSystemServiceGetPodcastInfoByCatalogIdData? = null

    var product: Product? = null
    /**
     * When set, the page shows one chapter: title, tags, seasons and chapter search are left out,
     * and the tabs shrink to MORE_INFO alone.
     */
    var productChapter: ProductChapter? = null

    internal var seriesProductsList: ArrayList<Product>? = null

    var searchQuery: String = ""

    /**
     * Read once when the view model is created, not re-checked later.
     */
    internal var isNetworkAvailable: Boolean = Utils.isNetworkAvailable

    override fun onLoadNewData() {
        super.onLoadNewData()

        // With no product, no load starts and neither list is built.
        val product = this.product ?: return

        listData.value = ProductDetailsListData(ViewModelDataStatusEnum.LOAD_START)

        // The load is only launched here, not awaited, so the sections and tabs below are built
        // from whatever the flows hold at this moment. Tabs that depend on loaded lists appear
        // only if setProductDetailsTabItemList runs again later.
        launch(Dispatchers.IO) { loadNewData(product) }

        loadRating()

        val itemListSource = this::class.java.simpleName
        val itemListStartTime = SystemClock.elapsedRealtime()
        // try/finally makes sure the elapsed time is logged even when the builder throws.
        try {
            setProductDetailsItemList()
        } finally {
            Logger.d("[Utils : elapsedTimeLog] source='$itemListSource' step='setProductDetailsItemList'  took ${SystemClock.elapsedRealtime() - itemListStartTime}ms")
        }

        val tabItemListSource = this::class.java.simpleName
        val tabItemListStartTime = SystemClock.elapsedRealtime()
        try {
            setProductDetailsTabItemList()
        } finally {
            Logger.d("[Utils : elapsedTimeLog] source='$tabItemListSource' step='setProductDetailsTabItemList'  took ${SystemClock.elapsedRealtime() - tabItemListStartTime}ms")
        }
    }

    /**
     * Always true, so every load request is treated as needing fresh data.
     */
    override fun needLoadNewData(): Boolean {
        return true
    }

    override fun canReloadData(): Boolean {
        return true
    }

    /**
     * Appends sections in a fixed order. COVER_IMAGE, BUTTONS, SYNOPSIS and TABS are always
     * present, and the rest depend on flags. Example: a podcast shown as one chapter gives
     * TOP_TITLE, COVER_IMAGE, BUTTONS, SYNOPSIS, then RATING or MORE_EDITIONS if their flags
     * allow, then TABS. DOWNLOAD is skipped because the product is a podcast.
     */
    fun setProductDetailsItemList() {
        product?.let { product ->
            val productDetailsItemList = arrayListOf<ProductDetailsItemListEnum>()

            if ((ProductHelper.isPodcastType(product) || UtilKotlin.isUPlayType(product)) && productChapter != null) {
                productDetailsItemList.add(ProductDetailsItemListEnum.TOP_TITLE)
            }

            productDetailsItemList.add(ProductDetailsItemListEnum.COVER_IMAGE)

            if (EnvironmentUtil.showTagsOnProductDetails(product) && productChapter == null) {
                productDetailsItemList.add(ProductDetailsItemListEnum.TAGS)
            }

            if (productChapter == null) {
                productDetailsItemList.add(ProductDetailsItemListEnum.TITLE)
            }

            productDetailsItemList.add(ProductDetailsItemListEnum.BUTTONS)

            productDetailsItemList.add(ProductDetailsItemListEnum.SYNOPSIS)

            if (UIUtil.showRatingView()) {
                productDetailsItemList.add(ProductDetailsItemListEnum.RATING)
            }

            if (EnvironmentUtil.hasDigitalLicenses() && !product.isSerie && !ProductHelper.isPodcastType(product) && productChapter == null) {
                productDetailsItemList.add(ProductDetailsItemListEnum.EXCHANGE_BOOK)
            }

            if (UIUtil.showMoreEditionsView() && product.serieId > 0L && !product.isSerie) {
                productDetailsItemList.add(ProductDetailsItemListEnum.MORE_EDITIONS)
            }

            if (UIUtil.showMiniSeriesView() && product.isMiniSeries && productChapter == null) {
                productDetailsItemList.add(ProductDetailsItemListEnum.MINI_SERIES)
            }

            // Podcasts and series never get a DOWNLOAD section, matching the first check in
            // shouldShowDownloadSection.
            if (!ProductHelper.isPodcastType(product) && !product.isSerie) {
                productDetailsItemList.add(ProductDetailsItemListEnum.DOWNLOAD)
            }

            if (UIUtil.showSeasonsView() && product.seasons.isNotEmpty() && productChapter == null) {
                productDetailsItemList.add(ProductDetailsItemListEnum.SEASONS)
            }

            if (ProductHelper.isPodcastType(product) && productChapter == null) {
                productDetailsItemList.add(ProductDetailsItemListEnum.SEARCH_CHAPTERS)
            }

            productDetailsItemList.add(ProductDetailsItemListEnum.TABS)

            // The equality check guards the height reset. Stored heights belong to the old layout
            // and are dropped only when the sections really change, so rebuilding an identical
            // list keeps them.
            if (this.productDetailsItemList.value != productDetailsItemList) {
                this.productDetailsItemList.value = productDetailsItemList
                this.productDetailsItemHeights.value = emptyMap()
            }
        }
    }

    /**
     * Picks one of four tab layouts. A selected chapter gets only MORE_INFO. A series gets a
     * chapter tab and, when loaded, SAME_CHANNEL. A podcast gets episodes, bookmarks and same
     * channel. Any other product also gets RECOMMENDED and a final MORE_INFO.
     */
    fun setProductDetailsTabItemList() {
        product?.let { product ->
            val productDetailsTabItemList = arrayListOf<Pair<String, ProductDetailsTabItemListEnum>>()

            if (productChapter != null) {
                productDetailsTabItemList.add(Pair(
                    first = Kite.string.get(R.string.product_details_tab_more_info),
                    second = ProductDetailsTabItemListEnum.MORE_INFO,
                ))
            } else if (product.isSerie) {
                // The four periodical catalog types title the list as editions; any other series
                // catalog type uses the titles label.
                val productDetailsTabChapterListText = when (product.catalogType) {
                    "newspaper",
                    "magazine",
                    "ebook-magazine",
                    "ebook-newspaper" -> Kite.string.get(R.string.product_details_tab_editions)
                    else -> Kite.string.get(R.string.product_details_tab_titles)
                }

                productDetailsTabItemList.add(Pair(
                    first = productDetailsTabChapterListText,
                    second = ProductDetailsTabItemListEnum.CHAPTER_LIST,
                ))

                // The == true comparison makes a null list count as empty, so a list that has not
                // loaded yet adds no tab.
                if (sameChannelProductListData.value?.isNotEmpty() == true) {
                    productDetailsTabItemList.add(Pair(
                        first = Kite.string.get(R.string.product_details_tab_same_channel_product_list),
                        second = ProductDetailsTabItemListEnum.SAME_CHANNEL,
                    ))
                }
            } else if (ProductHelper.isPodcastType(product)) {
                if (filteredChapterListData.value?.isNotEmpty() == true) {
                    productDetailsTabItemList.add(Pair(
                        first = Kite.string.get(R.string.product_details_tab_episodes),
                        second = ProductDetailsTabItemListEnum.CHAPTER_LIST,
                    ))
                }

                if (UIUtil.showBookMarkTabView()) {
                    productDetailsTabItemList.add(Pair(
                        first = Kite.string.get(R.string.product_details_tab_bookmarks),
                        second = ProductDetailsTabItemListEnum.BOOKMARK_LIST,
                    ))
                }

                if (sameChannelProductListData.value?.isNotEmpty() == true) {
                    productDetailsTabItemList.add(Pair(
                        first = Kite.string.get(R.string.product_details_tab_same_channel_product_list),
                        second = ProductDetailsTabItemListEnum.SAME_CHANNEL,
                    ))
                }
            } else {
                // Ebooks never get a chapter tab, but they can still get bookmark, same channel,
                // recommended and more info tabs.
                if (!UtilKotlin.isEbookType(product)) {
                    if (filteredChapterListData.value?.isNotEmpty() == true) {
                        // The ?: 0 fallback only matters if the flow changed to null between the
                        // two reads.
                        val chapterSize = filteredChapterListData.value?.size ?: 0

                        // A uPlay product with a single chapter gets no chapter tab
                        if (!(UtilKotlin.isUPlayType(product) && chapterSize <= 1)) {
                            // Newsstand is tested first, so a product that is both newsstand and
                            // uPlay gets the article title. A uPlay product with serieId 0 takes
                            // its title from the environment.
                            val productDetailsTabChapterListText = when {
                                UtilKotlin.isNewsstandType(product) -> Kite.string.get(R.string.product_details_tab_article)
                                UtilKotlin.isUPlayType(product) && product.serieId == 0L -> getUPlayStandaloneTabTitle()
                                else -> Kite.string.get(R.string.product_details_tab_chapters)
                            }

                            productDetailsTabItemList.add(Pair(
                                first = productDetailsTabChapterListText,
                                second = ProductDetailsTabItemListEnum.CHAPTER_LIST
                            ))
                        }
                    }
                }

                if (UIUtil.showBookMarkTabView()) {
                    productDetailsTabItemList.add(Pair(
                        first = Kite.string.get(R.string.product_details_tab_bookmarks),
                        second = ProductDetailsTabItemListEnum.BOOKMARK_LIST,
                    ))
                }

                if (sameChannelProductListData.value?.isNotEmpty() == true) {
                    productDetailsTabItemList.add(Pair(
                        first = Kite.string.get(R.string.product_details_tab_same_channel_product_list),
                        second = ProductDetailsTabItemListEnum.SAME_CHANNEL,
                    ))
                }

                if (recommendedProductListData.value?.isNotEmpty() == true) {
                    productDetailsTabItemList.add(Pair(
                        first = Kite.string.get(R.string.product_details_tab_recommended),
                        second = ProductDetailsTabItemListEnum.RECOMMENDED,
                    ))
                }

                // MORE_INFO always closes this branch; the series and podcast branches add no
                // MORE_INFO tab.
                productDetailsTabItemList.add(Pair(
                    first = Kite.string.get(R.string.product_details_tab_more_info),
                    second = ProductDetailsTabItemListEnum.MORE_INFO,
                ))
            }

            if (this.productDetailsTabItemList.value != productDetailsTabItemList) {
                this.productDetailsTabItemList.value = productDetailsTabItemList
            }
        }
    }

    fun refresh() {
        // Returns early while a remote load is in progress, so refresh cannot start overlapping
        // loads from here.
        if (isRemoteDataLoading) {
            return
        }

        this.remoteDataLoadState = LoadStateEnum.NOT_LOADED

        this.validateLoadData()
    }

    /**
     * Applies three steps in order: title search, season filter, then sort by sequence. Example:
     * query "ab" has 2 characters and filters nothing, while "abc" keeps titles containing it in
     * any case. Sequences 3, 1, 2 become 3, 2, 1 under "sequence-desc" and 1, 2, 3 otherwise. An
     * empty result publishes LOAD_EMPTY.
     */
    fun searchForChapters() {
        chapterList?.let { chapterList ->
            // Only filter by title once the query has at least 3 characters
            var filteredChapterList = if (searchQuery.length >= 3) {
                chapterList.filter {
                    it.title.contains(searchQuery, ignoreCase = true)
                }
            } else {
                chapterList
            }

            // A null season means chapters from every season are kept.
            selectedSeason.value?.let { selectedSeason ->
                filteredChapterList = filteredChapterList.filter { chapter -> chapter.seasonId == selectedSeason.seasonId }
            }

            filteredChapterList = if (selectedChapterOrder.value == "sequence-desc") {
                filteredChapterList.sortedByDescending { it.sequence }
            } else {
                filteredChapterList.sortedBy { it.sequence }
            }

            if (filteredChapterList.isEmpty()) {
                chapterListData.value = ProductDetailsChapterListData(ViewModelDataStatusEnum.LOAD_EMPTY)

                return
            }

            chapterListData.value = ProductDetailsChapterListData(ViewModelDataStatusEnum.LOAD_SUCCESS, filteredChapterList)
        }
    }

    /**
     * Stores the choice per catalogId, with a null season saved as 0L. The chapter list is not
     * filtered again here; searchForChapters must be called for that.
     */
    fun setSelectedSeason(season: ProductSeason?) {
        val product = this.product ?: return

        selectedSeason.value = season
        SharedDataHelper.setProductSeason(product.catalogId, season?.seasonId ?: 0L)
    }

    /**
     * Saves the order per catalogId but does not re-sort; the new order takes effect on the next
     * searchForChapters.
     */
    fun setSelectedChapterOrder(order: String) {
        val product = this.product ?: return

        selectedChapterOrder.value = order
        SharedDataHelper.setProductChapterOrder(product.catalogId, order)
    }

    fun updateTabIndex(index: Int) {
        tabIndex.value = index
    }

    /**
     * The new wrapper shares the same ArrayList as the current value, so the removal is also seen
     * through the previous object. Only the first bookmark with a matching id is removed. Nothing
     * happens when no bookmark data has been published.
     */
    fun removeFromBookmarkList(bookmark: LocalBookmark) {
        bookmarkListData.value?.let { bookmarkListData ->
            val updatedBookmarkListData = ProductDetailsBookmarkListData(bookmarkListData.status, bookmarkListData.bookmarkList)

            for (i in updatedBookmarkListData.bookmarkList.indices) {
                if (updatedBookmarkListData.bookmarkList[i].id == bookmark.id) {
                    updatedBookmarkListData.bookmarkList.removeAt(i)
                    break
                }
            }

            this.bookmarkListData.value = updatedBookmarkListData
        }
    }

    fun updateBookmarkList() {
        product?.let { product ->
            launch(Dispatchers.IO) {
                // Passes the product captured at call time, so changing product afterwards does
                // not affect this run.
                updateBookmarkList(product, this@ProductDetailsViewModel)
            }
        }
    }

    /**
     * Picks remove or add from the current flag; the flag itself is not changed here.
     */
    fun updateFavorite() {
        val product = this.product ?: return

        if (isProductFavorited.value) {
            launch(Dispatchers.IO) {
                removeFavorite(product, this@ProductDetailsViewModel)
            }
        } else {
            launch(Dispatchers.IO) {
                addFavorite(product, this@ProductDetailsViewModel)
            }
        }
    }

    fun refreshFavoriteState() {
        val product = this.product ?: return
        // A synchronous repository lookup on the caller's thread, unlike updateFavorite, which
        // moves its work to IO.
        isProductFavorited.value = MyProductRepository.hasByCatalogIdAndListId(product.catalogId, -1L)
    }

    fun loadRating() {
        val product = this.product ?: return

        launch(Dispatchers.IO) {
            val startTime = SystemClock.elapsedRealtime()
            val source = this@ProductDetailsViewModel::class.java.simpleName

            val rankingStartTime = SystemClock.elapsedRealtime()
            // The finally block logs the call's duration even when loadRanking throws. The
            // exception then skips the Main update, so isProductRated keeps its old value.
            val ranking: ProductSystemServiceLoadRankingData? = try {
                ProductSystemService.loadRanking(product.catalogId)
            } finally {
                Logger.d("[Utils : elapsedTimeLog] source='$source' step='loadRanking'  took ${SystemClock.elapsedRealtime() - rankingStartTime}ms")
            }

            withContext(Dispatchers.Main) {
                // A null ranking, null response or null success flag all count as not rated.
                this@ProductDetailsViewModel.isProductRated.value = ranking?.response?.success ?: false

                Logger.d("loadRating took ${SystemClock.elapsedRealtime() - startTime}ms")
            }
        }
    }

    /**
     * Emits a new map only when the height differs. Example: with {COVER_IMAGE=300}, reporting
     * COVER_IMAGE at 300 changes nothing, and reporting SYNOPSIS at 120 publishes a map holding
     * both.
     */
    fun reportProductDetailsItemHeight(item: ProductDetailsItemListEnum, heightPx: Int) {
        val current = productDetailsItemHeights.value[item]

        if (current == null || current != heightPx) {
            productDetailsItemHeights.value = productDetailsItemHeights.value + (item to heightPx)
        }
    }

    /**
     * Podcasts and series are ruled out before any access check. In a licence-only app, a product
     * the customer cannot access is hidden. Otherwise the section shows when access is granted or
     * the environment shows downloads anyway. Example: no access, not licence-only, flag on gives
     * true.
     */
    fun shouldShowDownloadSection(): Boolean {
        val product = this.product ?: return false

        if (ProductHelper.isPodcastType(product) || product.isSerie) {
            return false
        }

        val canAccess = CustomerSystemService.canAccessProduct(product).canAccess

        if (EnvironmentUtil.isLicenceOnlyApp() && !canAccess) {
            return false
        }

        return EnvironmentUtil.showDownloadWhenCannotAccess() || canAccess
    }

    /**
     * The six listed environments label a standalone uPlay product's tab as chapters; every other
     * environment uses episodes.
     */
    private fun getUPlayStandaloneTabTitle(): String {
        return when {
            EnvironmentHelper.isBrisatiaGo() ||
            EnvironmentHelper.isAdylBooks() ||
            EnvironmentHelper.isEstudaMais() ||
            EnvironmentHelper.isMaisLeitura() ||
            EnvironmentHelper.isRefuturiza() ||
            EnvironmentHelper.isMiniBooks() -> {
                Kite.string.get(R.string.product_details_tab_chapters)
            }
            else -> Kite.string.get(R.string.product_details_tab_episodes)
        }
    }

    /**
     * Returns the first bundle addon whose product catalogId matches the current product. The
     * result is null when the environment check is off, when there is no product, customer or
     * license list, or when nothing matches.
     */
    internal fun getBundleDigitalLicense(): SubscriptionAddon? {
        val product = this.product ?: return null

        if (EnvironmentUtil.hasBundleDigitalLicensesCheckOnProductDetails()) {
            ApplicationCore.shared()?.customer?.bundleDigitalLicenses?.let {
                for (subscriptionAddon in it) {
                    if (subscriptionAddon.product.catalogId == product.catalogId) {
                        return subscriptionAddon
                    }
                }
            }
        }

        return null
    }
}
