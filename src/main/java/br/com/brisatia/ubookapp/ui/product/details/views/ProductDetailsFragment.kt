/*
 * Runs the product details screen. It reads a product, an optional chapter and analytics
 * references from its arguments into a view model. It renders a Compose view whose callbacks lead
 * back to this fragment, and it routes each tap to playback, purchase, subscription, download or
 * bookmark flows. Flows from the view model are collected for the life of the view, and as data
 * arrives the fragment rebuilds its own rows and asks the view model to refresh its tab items.
 * Download state comes from the download queue service on demand and from EventBus events, and
 * both paths end in setDownloadButton. Most actions first check the network, customer access and
 * whether the product is credit-based, then show a dialog or open the content, with slow work
 * launched on Dispatchers.IO.
 */
package br.com.brisatia.ubookapp.ui.product.details.views

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.backgroundservice.DownloadBackgroundService
import br.com.brisatia.ubookapp.enums.PopupWebMethodType
import br.com.brisatia.ubookapp.enums.ProductDetailsButtonActionEnum
import br.com.brisatia.ubookapp.enums.ProductDetailsDataTypeEnum
import br.com.brisatia.ubookapp.enums.ProductListItemType
import br.com.brisatia.ubookapp.event.EventDownloadQueueItemStateChangedByCatalogId
import br.com.brisatia.ubookapp.event.EventDownloadQueueItemStateChangedByCatalogIdAndChapterId
import br.com.brisatia.ubookapp.event.EventFavorite
import br.com.brisatia.ubookapp.extensions.viewModelFactory
import br.com.brisatia.ubookapp.model.ProductDetailsDataItem
import br.com.brisatia.ubookapp.model.ProductListItem
import br.com.brisatia.ubookapp.systemservice.DownloadSystemService
import br.com.brisatia.ubookapp.systemservice.PopupWebSystemService
import br.com.brisatia.ubookapp.ui.activity.ProductBookmarkFormActivity
import br.com.brisatia.ubookapp.ui.activity.ProductDetailsActivity
import br.com.brisatia.ubookapp.ui.fragment.BackStackFragment
import br.com.brisatia.ubookapp.ui.product.chapterorder.views.ProductChapterOrderFragment
import br.com.brisatia.ubookapp.ui.product.details.views.buyWithCredit as buyWithCreditCoroutine
import br.com.brisatia.ubookapp.ui.product.details.composables.ProductDetailsView
import br.com.brisatia.ubookapp.ui.product.details.viewmodels.ProductDetailsViewModel
import br.com.brisatia.ubookapp.ui.product.seasons.views.ProductSeasonsFragment
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.UtilKotlin
import br.com.brisatia.ubookapp.utils.Utils
import com.cioccarellia.kite.Kite
import com.google.accompanist.themeadapter.appcompat.AppCompatTheme
import com.brisatia.domain.DownloadQueueItem
import com.brisatia.domain.LocalBookmark
import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter
import com.brisatia.domain.ProductSeason
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceProduct
import com.brisatia.domain.ReferenceScreen
import com.brisatia.domain.ReferenceSearch
import com.brisatia.enumerator.DownloadStateEnum
import com.brisatia.enumerator.FormMethodEnum
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.MarketplaceHelper
import com.brisatia.helper.ProductChapterHelper
import com.brisatia.helper.ProductHelper
import com.brisatia.systemservice.CustomerSystemService
import com.brisatia.systemservice.DownloadQueueSystemService
import com.brisatia.util.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlin.jvm.JvmStatic
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The fragment is also the listener for the season and chapter-order dialogs it opens, and gets
 * their picks through onSelectedSeason and onSelectedChapterOrder. Nearly every entry point
 * returns early when viewModel.product is null, because a missing product sends the screen to
 * onProductNull.
 */
class ProductDetailsFragment : BackStackFragment(), ProductSeasonsFragment.ProductSeasonsFragmentListener, ProductChapterOrderFragment.ProductChapterOrderFragmentListener {
    /**
     * Set by removeFiles while a whole-product removal runs. While it is set, the catalog download
     * event handler does not set isDownloadChecked for queued, processing, downloading or
     * downloaded states. The handler clears it on NOT_ON_QUEUE or ERROR.
     */
    internal var isDeletingDownload = false
    /**
     * Guards sendEventOfView so the product-view analytics event fires once per fragment instance,
     * even when the view is created again.
     */
    private var productViewEventSent = false
    /**
     * Registered in onViewCreated and null until then, so onEditBookmarkSelected launches nothing
     * before the view exists.
     */
    private var resultLauncher: ActivityResultLauncher<Intent>? = null

    /**
     * Obtained through the shared viewModelFactory; holds the product, chapter, flows and button
     * state that this fragment reads and writes.
     */
    internal val viewModel: ProductDetailsViewModel by viewModels { viewModelFactory }

    /**
     * Fragment-side rows: the fixed header rows from updateDataForList followed by the chapter
     * rows from updateDataForChapterList. The lifecycle overrides forward onResume, onPause and
     * onDestroy to each row.
     */
    private val listData = ArrayList<ProductDetailsDataItem>()
    /**
     * Rebuilt by updateDataForSeriesProductsList as one title row plus one row per series product.
     */
    private val seriesProductsListData = ArrayList<ProductListItem>()

    /**
     * Analytics references read from the arguments; they are passed on to openProduct, downloads,
     * subscription screens and the product-view event.
     */
    internal var refAction: ReferenceAction? = null
    internal var refScreen: ReferenceScreen? = null
    internal var refSearch: ReferenceSearch? = null

    /**
     * Always -1. It is passed as the list id to download queue lookups and to several openProduct
     * and download calls.
     */
    private val myProductListId: Long
        get() = -1L

    /**
     * A product titled X yields "Produto (X)"; before the view model holds a product the name is
     * plain "Produto".
     */
    override fun getScreenNameForAnalytics(): String {
        return viewModel.product?.let { "Produto (${it.title})" } ?: "Produto"
    }

    override fun getScreenTypeForAnalytics(): String {
        return "product"
    }

    /**
     * Reads the arguments written by newInstance. On API 33 and up the typed getParcelable
     * overload is used, and older versions use the untyped one. Both branches read the same key.
     */
    override fun onGetArguments(arguments: Bundle) {
        super.onGetArguments(arguments)

        // A missing product or chapter argument falls back to what the view model already holds,
        // so the screen keeps its product when the arguments no longer contain it.
        val product = arguments.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.getParcelable<Product>("product", Product::class.java)
            } else {
                it.getParcelable<Product>("product")
            }
        } ?: viewModel.product
        val productChapter = arguments.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.getParcelable<ProductChapter>("productChapter", ProductChapter::class.java)
            } else {
                it.getParcelable<ProductChapter>("productChapter")
            }
        } ?: viewModel.productChapter
        // The three references are read again on every call and are never removed from the bundle,
        // so they can be null when the caller passed none.
        refAction = arguments.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.getParcelable<ReferenceAction>("refAction", ReferenceAction::class.java)
            } else {
                it.getParcelable<ReferenceAction>("refAction")
            }
        }
        refScreen = arguments.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.getParcelable<ReferenceScreen>("refScreen", ReferenceScreen::class.java)
            } else {
                it.getParcelable<ReferenceScreen>("refScreen")
            }
        }
        refSearch = arguments.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.getParcelable<ReferenceSearch>("refSearch", ReferenceSearch::class.java)
            } else {
                it.getParcelable<ReferenceSearch>("refSearch")
            }
        }

        // Only product and chapter are removed. A later call then finds neither and keeps the view
        // model values.
        arguments.remove("product")
        arguments.remove("productChapter")

        // With a product, the view model takes it together with the resolved chapter and the
        // method returns at once. Without one, onProductNull closes the screen.
        product?.let { prod ->
            viewModel.product = prod
            viewModel.productChapter = productChapter

            return
        } ?: onProductNull()
    }

    /**
     * Closes the screen when there is no product. Outside ProductDetailsActivity with a non-empty
     * back stack it pops this entry; otherwise it finishes the activity. Nothing happens when the
     * fragment has no activity.
     */
    private fun onProductNull() {
        val activity = activity ?: return

        if (activity !is ProductDetailsActivity && parentFragmentManager.backStackEntryCount != 0) {
            parentFragmentManager.popBackStack()
        } else {
            activity.finish()
        }
    }

    /**
     * Returns before calling super when there is no product, matching onCreateView, which gave
     * back an empty View in that case.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (viewModel.product == null) {
            return
        }

        super.onViewCreated(view, savedInstanceState)


        // The result callback refreshes bookmarks whatever the result code, so an edit made in
        // ProductBookmarkFormActivity shows up on return.
        resultLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                updateDataForBookmarkList()
            }
        // Order of steps: the view event is sent, the flows start being collected, and the
        // download button is set from the queue. The loading view then stays until chapters or
        // bookmarks arrive and an observer calls showContentView.
        sendEventOfView()
        initObservers()
        setDownloadButton()
        showLoadingView()
    }

    /**
     * Without a product a plain empty View is returned, because onProductNull is closing the
     * screen. Otherwise a ComposeView draws ProductDetailsView inside AppCompatTheme.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val currentContext = requireContext()
        if (viewModel.product == null) {
            return View(currentContext)
        }

        return ComposeView(currentContext).apply {
            setContent {
                AppCompatTheme {
                    // Each UI callback forwards to a method of this fragment. Back goes through
                    // the activity's back-press dispatcher so the normal back handling runs.
                    ProductDetailsView(
                        viewModel = viewModel,
                        onBackButtonSelected = { requireActivity().onBackPressedDispatcher.onBackPressed() },
                        onShareSelected = { onShareSelected() },
                        onButtonSelected = { onButtonSelected(it) },
                        onMoreEditionsSelected = { onMoreEditionsSelected() },
                        onSeasonSelectorClick = { onSeasonSelectorClick() },
                        onSearch = { onSearch(it) },
                        onChangeChapterOrderSelectorClick = { onChangeChapterOrderSelectorClick() },
                        onDownloadButtonSelected = { onDownloadButtonSelected() },
                        onChapterCoverSelected = { chapter, index -> onChapterCoverSelected(chapter, index) },
                        onChapterSelected = { product, chapter, position -> onChapterSelected(product, chapter, position) },
                        onChapterDownloadButtonSelected = { onChapterDownloadButtonSelected(it) },
                        onChapterStopDownloadButtonSelected = { onChapterStopDownloadButtonSelected(it) },
                        onChapterRemoveDownloadButtonSelected = { onChapterRemoveDownloadButtonSelected(it) },
                        onBookmarkSelected = { onBookmarkSelected(it) },
                        onEditBookmarkSelected = { onEditBookmarkSelected(it) },
                        onDeleteBookmarkSelected = { onDeleteBookmarkSelected(it) }
                    )
                }
            }
        }
    }

    /**
     * Builds a ReferenceProduct from the product's catalog and analytics fields and reports it
     * with the fragment's reference action, screen and search. Nothing is sent without a product
     * or after the first send.
     */
    private fun sendEventOfView() {
        val product = viewModel.product ?: return
        if (productViewEventSent) {
            return
        }

        productViewEventSent = true

        val refProduct = ReferenceProduct(
            product.catalogId,
            product.catalogType,
            product.title,
            product.analyticsCategoryName,
            product.analyticsSubcategoryName,
            product.catalogPlus
        )

        AppEvents.onProductView(refProduct, refAction, refScreen, refSearch)
    }

    /**
     * Rebuilds the chapter rows in listData from the view model's chapter list and attaches each
     * chapter's download queue item, then publishes the chapter rows as filteredChapterListData.
     * It does nothing until both the product and the chapter list data exist.
     */
    internal fun updateDataForChapterList(event: EventDownloadQueueItemStateChangedByCatalogIdAndChapterId? = null) {
        val product = viewModel.product ?: return
        val chapterListData = viewModel.chapterListData.value ?: return

        // Only rows flagged isChapterRelated are dropped. The header rows from updateDataForList
        // stay, and the new chapter rows are appended after them.
        listData.removeAll { it.isChapterRelated }

        // With an empty chapter list the old chapter rows are still removed, but
        // filteredChapterListData is not assigned and keeps its previous value.
        if (chapterListData.chapterList.isNotEmpty()) {
            val chapterTitleItem = ProductDetailsDataItem()
            chapterTitleItem.type = ProductDetailsDataTypeEnum.CHAPTER_TITLE.ordinal
            chapterTitleItem.isChapterRelated = true

            listData.add(chapterTitleItem)

            val chapterListSize = chapterListData.chapterList.size

            for (i in 0 until chapterListSize) {
                // Each chapter's queue item is read for this catalog item, the chapter id and list
                // id -1, even when an event item replaces it just below.
                var downloadQueueItem = DownloadQueueSystemService.getByCatalogItem(
                    product.catalogId, product.catalogType,
                    chapterListData.chapterList[i].chapterId,
                    myProductListId,
                    product.engine
                )
                val chapterItem = ProductDetailsDataItem()
                chapterItem.type = ProductDetailsDataTypeEnum.CHAPTER.ordinal
                chapterItem.chapterIndex = i
                chapterItem.chapter = chapterListData.chapterList[i]
                chapterItem.isChapterRelated = true

                // The event's queue item replaces the looked-up one when it targets this chapter:
                // either its currentSubItemId equals the chapter id, or currentSubItemId is 0 and
                // its subItemId equals the chapter id. Example: an event with currentSubItemId 0
                // and subItemId 42 updates the chapter with id 42; with currentSubItemId 42 the
                // same chapter matches by the first test.
                downloadQueueItem = if (event != null && event.queueItem != null && chapterListData.chapterList[i].chapterId == event.queueItem.currentSubItemId) {
                    event.queueItem
                } else if (event != null && event.queueItem != null && event.queueItem.currentSubItemId == 0L && chapterListData.chapterList[i].chapterId == event.queueItem.subItemId) {
                    event.queueItem
                } else {
                    downloadQueueItem
                }

                chapterItem.downloadqueueItem = downloadQueueItem

                listData.add(chapterItem)
            }

            // Keeps only rows that carry a chapter. setDownloadButtonText and
            // onDownloadButtonSelected use the size of this list to tell one chapter from several.
            viewModel.filteredChapterListData.value = listData.filter { it.chapter != null }
        }
    }

    /**
     * Called from the bookmark form result. The view model reloads bookmarks, and the
     * bookmarkListData observer then refreshes the tabs.
     */
    fun updateDataForBookmarkList() {
        viewModel.updateBookmarkList()
    }

    /**
     * Example: three series products give four rows, a CATEGORY_TITLE row followed by PRODUCT rows
     * tagged 0, 1 and 2. An empty list leaves no rows, and null data leaves the list untouched.
     */
    private fun updateDataForSeriesProductsList() {
        val seriesProductsListData = viewModel.seriesProductsListData.value ?: return
        // removeAll { true } empties the list before it is refilled.
        this.seriesProductsListData.removeAll { true }

        if (seriesProductsListData.seriesProductsList.isNotEmpty()) {
            val categoryTitleItem = ProductListItem(ProductListItemType.CATEGORY_TITLE)

            this.seriesProductsListData.add(categoryTitleItem)

            val seriesProductsListSize = seriesProductsListData.seriesProductsList.size

            for (i in 0 until seriesProductsListSize) {
                val productItem = ProductListItem(ProductListItemType.PRODUCT)
                productItem.tag = i
                productItem.product = seriesProductsListData.seriesProductsList[i]

                this.seriesProductsListData.add(productItem)
            }
        }
    }

    /**
     * Resets listData to the fixed header rows, each typed by the ordinal of its
     * ProductDetailsDataTypeEnum value. The season selector row is added only when the product has
     * seasons, giving nine rows instead of eight.
     */
    private fun updateDataForList() {
        val product = viewModel.product ?: return
        val topItem = ProductDetailsDataItem()
        val synopsisItem = ProductDetailsDataItem()
        val ratingItem = ProductDetailsDataItem()
        val exchangeProductItem = ProductDetailsDataItem()
        val moreEditionsItem = ProductDetailsDataItem()
        val productButtonDownloadItemTrailer = ProductDetailsDataItem()
        val findChapterItem = ProductDetailsDataItem()
        val seasonSelectorItem = ProductDetailsDataItem()
        val miniSeriesItem = ProductDetailsDataItem()

        topItem.type = ProductDetailsDataTypeEnum.TOP.ordinal
        synopsisItem.type = ProductDetailsDataTypeEnum.SYNOPSIS.ordinal
        ratingItem.type = ProductDetailsDataTypeEnum.RATING.ordinal
        exchangeProductItem.type = ProductDetailsDataTypeEnum.EXCHANGE_PRODUCT.ordinal
        moreEditionsItem.type = ProductDetailsDataTypeEnum.MORE_EDITIONS.ordinal
        productButtonDownloadItemTrailer.type = ProductDetailsDataTypeEnum.DOWNLOAD.ordinal
        findChapterItem.type = ProductDetailsDataTypeEnum.FIND.ordinal
        seasonSelectorItem.type = ProductDetailsDataTypeEnum.SEASON_SELECTOR.ordinal
        miniSeriesItem.type = ProductDetailsDataTypeEnum.MINI_SERIES.ordinal

        // clear() also drops any chapter rows. They return on the next updateDataForChapterList
        // call.
        listData.clear()

        val hasSeasons = product.seasons.isNotEmpty()

        if (hasSeasons) {
            listData.addAll(0, listOf(
                topItem,
                synopsisItem,
                ratingItem,
                exchangeProductItem,
                moreEditionsItem,
                productButtonDownloadItemTrailer,
                seasonSelectorItem,
                miniSeriesItem,
                findChapterItem))
        } else {
            listData.addAll(0, listOf(
                topItem,
                synopsisItem,
                ratingItem,
                exchangeProductItem,
                moreEditionsItem,
                productButtonDownloadItemTrailer,
                miniSeriesItem,
                findChapterItem))
        }
    }

    /**
     * Each flow is collected with onEach and launchIn in the view lifecycle scope, so collection
     * ends when the view is destroyed and starts again on each onViewCreated. The list-data
     * observers skip null emissions.
     */
    private fun initObservers() {
        val lifecycleScope = viewLifecycleOwner.lifecycleScope
        viewModel.listData.onEach { dataList ->
            if (dataList != null) {
                updateDataForList()
            }
        }.launchIn(lifecycleScope)

        // Any emission on the bundle license flow makes the view model rebuild its item list,
        // whatever the value.
        viewModel.hasInBundleDigitalLicenses.onEach {
            viewModel.setProductDetailsItemList()
        }.launchIn(lifecycleScope)

        // Chapter rows are rebuilt before setDownloadButton because the button text depends on the
        // filtered chapter count. After that the tabs are refreshed and the loading view gives way
        // to content.
        viewModel.chapterListData.onEach { dataList ->
            if (dataList != null) {
                updateDataForChapterList()
                setDownloadButton()
                viewModel.setProductDetailsTabItemList()
                showContentView()
            }
        }.launchIn(lifecycleScope)

        // Bookmarks also end the loading state, so content appears when either chapters or
        // bookmarks arrive first.
        viewModel.bookmarkListData.onEach { dataList ->
            if (dataList != null) {
                viewModel.setProductDetailsTabItemList()
                showContentView()
            }
        }.launchIn(lifecycleScope)

        // Series rows are rebuilt before the tab list is refreshed.
        viewModel.seriesProductsListData.onEach { dataList ->
            if (dataList != null) {
                updateDataForSeriesProductsList()
                viewModel.setProductDetailsTabItemList()
            }
        }.launchIn(lifecycleScope)

        viewModel.sameChannelProductListData.onEach { dataList ->
            if (dataList != null) {
                viewModel.setProductDetailsTabItemList()
            }
        }.launchIn(lifecycleScope)

        viewModel.recommendedProductListData.onEach { dataList ->
            if (dataList != null) {
                viewModel.setProductDetailsTabItemList()
            }
        }.launchIn(lifecycleScope)

        // Season changes and chapter order changes both rerun the chapter search. The new list
        // comes back through the chapterListData observer.
        viewModel.selectedSeason.onEach {
            updateSelectedSeason()
        }.launchIn(lifecycleScope)

        viewModel.selectedChapterOrder.onEach {
            updateSelectedChapterOrder()
        }.launchIn(lifecycleScope)
    }

    private fun updateSelectedSeason() {
        viewModel.searchForChapters()
    }

    private fun updateSelectedChapterOrder() {
        viewModel.searchForChapters()
    }

    /**
     * Skipped, super included, when there is no product. Otherwise both the base class and the
     * view model learn that the fragment is visible.
     */
    override fun onFragmentVisible() {
        if (viewModel.product == null) {
            return
        }

        super.onFragmentVisible()
        viewModel.onFragmentVisible()
    }

    override fun onFragmentNotVisible() {
        super.onFragmentNotVisible()
        viewModel.onFragmentNotVisible()
    }

    /**
     * Each row receives the lifecycle call before super runs. The same order holds in onPause and
     * onDestroy.
     */
    override fun onResume() {
        for (item in listData) {
            item.onResume()
        }

        super.onResume()
    }

    override fun onPause() {
        for (item in listData) {
            item.onPause()
        }

        super.onPause()
    }

    override fun onDestroy() {
        for (item in listData) {
            item.onDestroy()
        }

        super.onDestroy()
    }

    /**
     * Sends the episode search event with the product reference and the terms, then stores the
     * terms on the view model and starts the chapter search.
     */
    fun onSearch(terms: String) {
        val product = viewModel.product ?: return
        val refProduct = ReferenceProduct(
            product.catalogId,
            product.catalogType,
            product.title,
            product.analyticsCategoryName,
            product.analyticsSubcategoryName,
            product.catalogPlus
        )

        AppEvents.onSearchEpisode(refProduct, ReferenceSearch(terms))

        // The query is stored on the view model before searchForChapters is called.
        viewModel.searchQuery = terms
        viewModel.searchForChapters()
    }

    /**
     * Opens the season picker over a copy of the product's seasons, preselecting the selected
     * season's id, or 0 when none is selected. The pick comes back through onSelectedSeason.
     */
    fun onSeasonSelectorClick() {
        val product = viewModel.product ?: return

        val seasons = ArrayList(product.seasons)
        // The cast admits a null selected season, which maps to id 0.
        val defaultSeasonId = (viewModel.selectedSeason.value as ProductSeason?)?.seasonId ?: 0L
        val productTitle = product.title
        val isPodcastType = ProductHelper.isPodcastType(product)
        val dialog =
            ProductSeasonsFragment.newInstance(seasons, defaultSeasonId, productTitle, isPodcastType)

        dialog.setListener(this)
        dialog.show(childFragmentManager, "ProductSeasonsFragment")
    }

    /**
     * The pick goes to the view model, whose selectedSeason flow then triggers a new chapter
     * search.
     */
    override fun onSelectedSeason(season: ProductSeason?) {
        viewModel.setSelectedSeason(season)
    }

    /**
     * MoreEditionsTask runs on the IO dispatcher with this fragment passed along.
     */
    private fun onMoreEditionsSelected() {
        val product = viewModel.product ?: return
        launch(Dispatchers.IO) {
            MoreEditionsTask(product, this@ProductDetailsFragment).run()
        }
    }

    /**
     * Opens the chapter order picker with the current order; the pick returns through
     * onSelectedChapterOrder.
     */
    fun onChangeChapterOrderSelectorClick() {
        val product = viewModel.product ?: return
        val dialog = ProductChapterOrderFragment.newInstance(product, viewModel.selectedChapterOrder.value)

        dialog.setListener(this)
        dialog.show(childFragmentManager, "ProductChapterOrderFragment")
    }

    override fun onSelectedChapterOrder(order: String) {
        viewModel.setSelectedChapterOrder(order)
    }

    // region Selectors

    private fun openProduct(bookmark: LocalBookmark? = null, chapter: ProductChapter? = null, product: Product? = null, position: Int = -1) {
        // Picks a start point from the arguments and from what the view model holds, then hands
        // everything to AppUtil.openProduct. Five cases are tested in order: a chapter held by the
        // view model, with or without a bookmark; a bookmark alone; a chapter argument; a product
        // argument; none of these. The product argument overrides the view model's product for
        // every case.
        val productParameter = product ?: viewModel.product

        if (productParameter == null) {
            return
        }

        // When offline, only the no-connection alert is shown and nothing opens.
        if (!Utils.isNetworkAvailable) {
            showPlayerNoConnectionAlertDialog()
            return
        }

        val productChapterParameter = viewModel.productChapter

        // When the screen was opened for one chapter, this branch always wins, so a chapter passed
        // by the caller is not used.
        if (productChapterParameter != null) {
            // A bookmark is matched to its chapter by id in the loaded chapter list, giving the
            // index and the chapter to open at the bookmark's time. With no loaded list the copy
            // is empty and firstOrNull gives null.
            if (bookmark != null) {
                val chapterList = ArrayList<ProductChapter>()
                viewModel.chapterListData.value?.chapterList?.let { chapterList.addAll(it) }

                val chapterIndex = ProductChapterHelper.getIndexByChapterIdAndList(bookmark.chapterId, chapterList)
                val surChapterParameter = chapterList.firstOrNull { it.chapterId == bookmark.chapterId }

                context?.let {
                    AppUtil.openProduct(it, productParameter, chapterIndex, surChapterParameter, bookmark.time, false, null, 0, true,
                            "Player", ReferenceAction("bookmark", "bookmark"), ReferenceScreen("bookmark", "Bookmark (${productParameter.title})"), null,
                            ReferenceAction("product", "pricing-page"), ReferenceScreen("product", "Product (${productParameter.title})"), null)
                }
            } else {
                // Without a bookmark, the held chapter opens at the caller's position from the
                // start, with time -1.
                context?.let {
                    AppUtil.openProduct(it, productParameter, position, viewModel.productChapter, -1, false,
                            null, myProductListId, true, "Details", ReferenceAction("product", "Produto (${productParameter.title ?: ""})"), refScreen, null,
                            ReferenceAction("product-cta", "pricing-page"), ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics()), null)
                }
            }
        } else if (bookmark != null) {
            // For the two ebook engines the bookmark object itself is passed and no chapter is
            // resolved. Other engines resolve the chapter by id as in the first case.
            if (productParameter.engine == "ebook-epub" || productParameter.engine == "ebook-pdf") {
                context?.let {
                    AppUtil.openProduct(it, productParameter, position, null, bookmark.time, false, bookmark, -1, true,
                            "Favorite", ReferenceAction("bookmark", "bookmark"), ReferenceScreen("bookmark", "Bookmark (${productParameter.title})"), null,
                            ReferenceAction("product", "pricing-page"), ReferenceScreen("product", "Product (${productParameter.title})"), null)
                }
            } else {
                val chapterList = ArrayList<ProductChapter>()
                viewModel.chapterListData.value?.chapterList?.let { chapterList.addAll(it) }

                val chapterIndex = ProductChapterHelper.getIndexByChapterIdAndList(bookmark.chapterId, chapterList)
                val surChapterParameter = chapterList.firstOrNull { it.chapterId == bookmark.chapterId }

                context?.let {
                    AppUtil.openProduct(it, productParameter, chapterIndex, surChapterParameter, bookmark.time, false, null, 0, true,
                            "Player", ReferenceAction("bookmark", "bookmark"), ReferenceScreen("bookmark", "Bookmark (${productParameter.title})"), null,
                            ReferenceAction("product", "pricing-page"), ReferenceScreen("product", "Product (${productParameter.title})"), null)
                }
            }
        } else {
            if (chapter != null) {
                // Podcast chapters are opened by openPodcastChapter on the IO dispatcher, without
                // the access check below.
                if (ProductHelper.isPodcastType(productParameter)) {
                    launch(Dispatchers.IO) {
                        openPodcastChapter(productParameter, chapter, this@ProductDetailsFragment)
                    }
                } else {
                    // When access is denied, the environment flags decide what follows: the
                    // subscription screen, a denied-access dialog, or nothing. In every denied
                    // case the method returns without opening.
                    val canAccessProductResult = CustomerSystemService.canAccessProduct(productParameter)
                    if (!canAccessProductResult.canAccess) {
                        if (EnvironmentUtil.showSubscriptionIfCannotAccessProduct()) {
                            goToSubscriptionForDeniedAccess(ReferenceAction("product-chapter", "pricing-page"), ReferenceScreen("", ""))
                            return
                        } else if (EnvironmentUtil.showDeniedAccessDialog()) {
                            showDeniedAccessAlertDialog()
                        }

                        return
                    }

                    // needUsePreview decides whether the chapter opens in preview mode.
                    val canUsePreview = CustomerHelper.needUsePreview(productParameter, chapter)
                    context?.let {
                        AppUtil.openProduct(it, productParameter, position, chapter, -1, canUsePreview,
                                null, myProductListId, true, "Chapter", ReferenceAction("chapter", "chapter"), refScreen, null,
                                ReferenceAction("product-chapter", "pricing-page"), ReferenceScreen("product", "Product (${productParameter.title})"), null)
                    }
                }
            } else if (product != null) {
                // Reached, for example, from the PLAY button, which passes the product with
                // position 0. The product opens without a chapter, with preview decided by
                // needUsePreview.
                val canUsePreview = CustomerHelper.needUsePreview(productParameter, null)
                context?.let {
                    AppUtil.openProduct(it, productParameter, position, null, -1, canUsePreview,
                            null, myProductListId, true, "Details", refAction, refScreen, null,
                            ReferenceAction("product", "pricing-page"), ReferenceScreen("product", "Product (${productParameter.title})"), null)
                }
            } else {
                // With nothing given, the product opens at index 0 with no preview.
                context?.let {
                    AppUtil.openProduct(it, productParameter, 0, null, -1, false,
                            null, 0, true, "Player", ReferenceAction("product", "Produto (${productParameter.title ?: ""})"), refScreen, null,
                            ReferenceAction("product", "pricing-page"), ReferenceScreen("product", "Product (${productParameter.title})"), null)
                }
            }
        }
    }

    // endregion
    // region Actions

    private fun onShareSelected() {
        // Shares the chapter when the screen is for a chapter, otherwise the product.
        val product = viewModel.product ?: return

        if (viewModel.productChapter != null) {
            Utils.shareChapter(context, product, viewModel.productChapter)
        } else {
            Utils.share(context, product, null, false)
        }
    }

    /**
     * Sends each button type to its handler. Nothing happens without a product.
     */
    private fun onButtonSelected(buttonType: ProductDetailsButtonActionEnum) {
        val product = viewModel.product ?: return

        when (buttonType) {
            ProductDetailsButtonActionEnum.PLAY -> onOpenProductSelected(product)
            ProductDetailsButtonActionEnum.SUBSCRIBE -> onSubscribeSelected()
            ProductDetailsButtonActionEnum.MEMBER -> onMemberSelected()
            ProductDetailsButtonActionEnum.FAVORITE -> onFavoriteSelected()
            ProductDetailsButtonActionEnum.CREDIT -> onCreditSelected()
            ProductDetailsButtonActionEnum.AICHAT -> onAiChatButtonSelected(product)
        }
    }

    private fun onMemberSelected() {
        val product = viewModel.product ?: return

        // A podcast access type of "member-access" opens the subscription details page by POST
        // through PopupWebSystemService. Any other value goes to checkout for the product's main
        // subscription plan.
        when (CustomerSystemService.podcastProductAccessType(product)) {
            "member-access" -> {
                PopupWebSystemService.openURL(context, MarketplaceHelper.getMarketplaceUrl() + "/backend/viewSubscriptionDetails",
                    PopupWebMethodType.POST, null,
                    ReferenceAction("member-button", "Botão de Membro"), ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics()), null, null, null)
            }
            else -> {
                AppUtil.gotoCheckoutByPlan(context, product.mainSubscriptionPlanId,
                    ReferenceAction("product", "Produto (${product.title ?: ""})"), refScreen,
                    ReferenceAction("product-cta", "pricing-page"), ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics()))
            }
        }
    }

    /**
     * When offline, the no-connection alert is shown. Premium Plus customers get a confirm dialog
     * to buy with credit; others get an upgrade dialog that leads to the premium_plus
     * subscription.
     */
    private fun onCreditSelected() {
        val product = viewModel.product ?: return

        if (Utils.isNetworkAvailable) {
            if (CustomerHelper.hasPremiumPlus()) {
                UIUtil.showDoubleChoiceAlert(context,
                        Kite.string.get(R.string.dialog_message_buy_product_with_credit),
                        Kite.string.get(R.string.dialog_title_buy_product_with_credit),
                        Kite.string.get(R.string.dialog_confirm_button),
                        Kite.string.get(R.string.dialog_cancel_button),
                        {
                            // After a successful purchase, the product is favorited if it is not
                            // yet, an EventFavorite(true) is posted for other subscribers, and the
                            // view model reloads.
                            buyWithCredit(product.catalogId) {
                                if (viewModel.isProductFavorited.value != true) {
                                    onFavoriteSelected()
                                }

                                EventBus.getDefault().post(EventFavorite(true))
                                viewModel.refresh()
                            }
                        })
            } else {
                UIUtil.showDoubleChoiceAlert(context,
                        Kite.string.get(R.string.dialog_message_premium_plus_upgrade_plan),
                        Kite.string.get(R.string.dialog_title_premium_plus_upgrade_plan),
                        Kite.string.get(R.string.dialog_button_premium_plus_upgrade_plan),
                        Kite.string.get(R.string.dialog_cancel_button),
                        {
                            AppUtil.goToSubscription(context, product, "premium_plus", ReferenceAction("product-cta", "pricing-page"), ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics()))
                        })
            }
        } else {
            showPlayerNoConnectionAlertDialog()
        }
    }

    private fun onSubscribeSelected() {
        showSubscription()
    }

    /**
     * Shows a progress dialog on the calling thread, then runs the credit purchase coroutine on
     * the IO dispatcher with the catalog id and the optional success callback.
     */
    private fun buyWithCredit(catalogId: Long, onSuccess: (() -> Unit)? = null) {
        UIUtil.showProgressDialog(context)

        launch(Dispatchers.IO) {
            this@ProductDetailsFragment.buyWithCreditCoroutine(catalogId, onSuccess)
        }
    }

    /**
     * PLAY opens the product from position 0 through openProduct's product case, unless the view
     * model holds a chapter, in which case the chapter case applies.
     */
    private fun onOpenProductSelected(product: Product) {
        openProduct(product = product, position = 0)
    }

    private fun onFavoriteSelected() {
        viewModel.updateFavorite()
    }

    private fun onBookmarkSelected(bookmark: LocalBookmark?) {
        openProduct(bookmark = bookmark)
    }

    /**
     * The context is captured before the IO launch, so openAiChat receives the one present at tap
     * time. The progress dialog is shown before the product is checked.
     */
    private fun onAiChatButtonSelected(product: Product?) {
        val context = context ?: return
        UIUtil.showProgressDialog(context)

        product?.let {
            launch(Dispatchers.IO) {
                openAiChat(context, product)
            }
        }
    }

    /**
     * When offline, the no-connection alert is shown. For credit products, an active app
     * subscription leads to a buy-with-credit dialog that reloads the view model on success;
     * without one, an upgrade dialog leads to premium_plus. Other products go to the subscription
     * screen with no plan id and this screen's references.
     */
    private fun showSubscription() {
        val product = viewModel.product ?: return

        if (Utils.isNetworkAvailable) {
            if (ProductHelper.isCreditType(product)) {
                if (CustomerHelper.hasAppSubscription() && CustomerHelper.isAppSubscriptionActive()) {
                    UIUtil.showDoubleChoiceAlert(context,
                            Kite.string.get(R.string.dialog_message_buy_product_with_credit),
                            Kite.string.get(R.string.dialog_title_buy_product_with_credit),
                            Kite.string.get(R.string.dialog_confirm_button),
                            Kite.string.get(R.string.dialog_cancel_button),
                            {
                                buyWithCredit(product.catalogId) {
                                    viewModel.refresh()
                                }
                            })
                } else {
                    UIUtil.showDoubleChoiceAlert(context,
                            Kite.string.get(R.string.dialog_message_premium_plus_upgrade_plan),
                            Kite.string.get(R.string.dialog_title_premium_plus_upgrade_plan),
                            Kite.string.get(R.string.accessibility_dialog_custom_ok_button),
                            Kite.string.get(R.string.dialog_cancel_button),
                            {
                                AppUtil.goToSubscription(context, product, "premium_plus", ReferenceAction("product-cta", "pricing-page"), ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics()))
                            })
                }
            } else {
                AppUtil.goToSubscription(context, product, null, refAction, refScreen)
            }
        } else {
            showPlayerNoConnectionAlertDialog()
        }
    }

    /**
     * Single-button notice that the user has no access to the content.
     */
    private fun showDeniedAccessAlertDialog() {
        UIUtil.showSingleChoiceAlert(context,
                Kite.string.get(R.string.dialog_dont_have_access_to_content),
                Kite.string.get(R.string.dialog_title),
                Kite.string.get(R.string.dialog_ok_button))
    }

    /**
     * Shows the subscription screen for the given plan id, null by default, when the environment
     * allows the popup. Otherwise it shows the denied-access dialog.
     */
    private fun goToSubscriptionForDeniedAccess(refAction: ReferenceAction, refScreen: ReferenceScreen, planId: String? = null) {
        val product = viewModel.product ?: return

        if (EnvironmentUtil.showSubscriptionPopup()) {
            AppUtil.goToSubscription(context, product, planId, refAction, refScreen)
        } else {
            showDeniedAccessAlertDialog()
        }
    }

    /**
     * Handles a tap on a chapter row and does nothing for a null product. Credit products are
     * gated by Premium Plus and access. Podcast and UPlay products go to their AppUtil processors,
     * series go to processProductAction, and the rest pass an access check before openProduct.
     */
    private fun onChapterSelected(product: Product?, chapter: ProductChapter?, position: Int) {
        if (product != null) {
            if (ProductHelper.isCreditType(product)) {
                // Premium Plus with access opens the chapter. Premium Plus without access offers a
                // credit purchase. Without Premium Plus, an upgrade to premium_plus is offered.
                if (CustomerHelper.hasPremiumPlus()) {
                    if (CustomerSystemService.canAccessProduct(product).canAccess) {
                        openProduct(chapter = chapter, position = position)
                    } else {
                        UIUtil.showDoubleChoiceAlert(context,
                                Kite.string.get(R.string.dialog_message_buy_product_with_credit),
                                Kite.string.get(R.string.dialog_title_buy_product_with_credit),
                                Kite.string.get(R.string.dialog_confirm_button),
                                Kite.string.get(R.string.dialog_cancel_button),
                                {
                                    buyWithCredit(product.catalogId)
                                })
                    }
                } else {
                    UIUtil.showDoubleChoiceAlert(context,
                            Kite.string.get(R.string.dialog_message_premium_plus_upgrade_plan),
                            Kite.string.get(R.string.dialog_title_premium_plus_upgrade_plan),
                            Kite.string.get(R.string.dialog_button_premium_plus_upgrade_plan),
                            Kite.string.get(R.string.dialog_cancel_button),
                            {
                                AppUtil.goToSubscription(context, product, "premium_plus", ReferenceAction("product-cta", "pricing-page"), ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics()))
                            })
                }
            } else {
                if (ProductHelper.isPodcastType(product)) {
                    context?.let {
                        AppUtil.processProductPodcastAction(it, product, chapter, refScreen, null, myProductListId, position)
                    }
                } else if (UtilKotlin.isUPlayType(product)) {
                    // UPlay content is refused only when the environment shows the denied dialog
                    // and the catalog id matches no license. The licenses argument is an empty
                    // list here.
                    if (EnvironmentUtil.showDeniedAccessDialog() && !CustomerSystemService.matchWithLicenses(product.catalogId, ArrayList())) {
                        showDeniedAccessAlertDialog()

                        Logger.d("[ProductDetailsFragment : onChapterSelected] User does not have access to the product")
                    } else {
                        context?.let {
                            AppUtil.processProductUplayAction(it, product, chapter, refScreen, null, myProductListId, position)
                        }
                    }
                } else if (product.isSerie) {
                    AppUtil.processProductAction(context, product, refAction, refScreen, null, null)
                } else {
                    // The same access rules apply as in openProduct's chapter case. A denial shows
                    // the subscription screen or the dialog as the environment allows, logs, and
                    // stops.
                    val canAccessProductResult = CustomerSystemService.canAccessProduct(product)
                    if (!canAccessProductResult.canAccess) {
                        if (EnvironmentUtil.showSubscriptionIfCannotAccessProduct()) {
                            goToSubscriptionForDeniedAccess(ReferenceAction("product-chapter", "pricing-page"), ReferenceScreen("", ""))
                        } else if (EnvironmentUtil.showDeniedAccessDialog()) {
                            showDeniedAccessAlertDialog()
                        }

                        Logger.d("[ProductDetailsFragment : onChapterSelected] User does not have access to the product")

                        return
                    }

                    openProduct(chapter = chapter, product = product, position = position)
                }
            }
        }
    }

    /**
     * Handles a tap on a chapter cover using the view model's product. Credit products follow the
     * same gates as onChapterSelected and always return after them.
     */
    private fun onChapterCoverSelected(chapter: ProductChapter?, index: Int) {
        val product = viewModel.product ?: return

        if (ProductHelper.isCreditType(product)) {
            if (CustomerHelper.hasPremiumPlus()) {
                if (CustomerSystemService.canAccessProduct(product).canAccess) {
                    openProduct(chapter = chapter, position = index)
                } else {
                    UIUtil.showDoubleChoiceAlert(context,
                            Kite.string.get(R.string.dialog_message_buy_product_with_credit),
                            Kite.string.get(R.string.dialog_title_buy_product_with_credit),
                            Kite.string.get(R.string.dialog_confirm_button),
                            Kite.string.get(R.string.dialog_cancel_button),
                            { buyWithCredit(product.catalogId) })
                }
            } else {
                UIUtil.showDoubleChoiceAlert(context,
                        Kite.string.get(R.string.dialog_message_premium_plus_upgrade_plan),
                        Kite.string.get(R.string.dialog_title_premium_plus_upgrade_plan),
                        Kite.string.get(R.string.accessibility_dialog_custom_ok_button),
                        Kite.string.get(R.string.dialog_cancel_button),
                        {
                            AppUtil.goToSubscription(context, product, "premium_plus", ReferenceAction("product-chapter", "pricing-page"), ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics()))
                        })
            }

            return
        }

        // Podcasts are checked per chapter. When access is denied and the product has a main plan
        // id above 0, checkout for that plan opens; otherwise nothing happens. Other products use
        // the product-level check.
        if (ProductHelper.isPodcastType(product)) {
            val canAccessProductChapterResult = CustomerSystemService.canAccessProductChapter(product, chapter!!)
            if (canAccessProductChapterResult.canAccess) {
                openProduct(chapter = chapter, position = index)
            } else {
                if (product.mainSubscriptionPlanId > 0) {
                    AppUtil.gotoCheckoutByPlan(context, product.mainSubscriptionPlanId,
                        ReferenceAction("product", "Produto (${product.title ?: ""})"),
                        refScreen, ReferenceAction("product-cta", "pricing-page"),
                        ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics())
                    )
                }
            }
        } else {
            val canAccessProductResult = CustomerSystemService.canAccessProduct(product)
            if (canAccessProductResult.canAccess) {
                openProduct(chapter = chapter, position = index)
            } else {
                if (EnvironmentUtil.showSubscriptionIfCannotAccessProduct()) {
                    goToSubscriptionForDeniedAccess(ReferenceAction("product-chapter", "pricing-page"), ReferenceScreen("", ""))
                } else if (EnvironmentUtil.showDeniedAccessDialog()) {
                    showDeniedAccessAlertDialog()
                }

                Logger.d("[ProductDetailsFragment : onChapterSelected] User does not have access to the product")

                return
            }
        }
    }

    /**
     * Opens the bookmark form in update mode for the bookmark's chapter, found by id among
     * filteredChapterListData. If no chapter matches, or the bookmark, product or context is
     * missing, nothing is launched.
     */
    private fun onEditBookmarkSelected(bookmark: LocalBookmark?) {
        val product = viewModel.product ?: return
        if (bookmark == null) return
        val filteredChapterList = viewModel.filteredChapterListData.value ?: ArrayList()
        val chapter = filteredChapterList.firstOrNull { it.chapter?.chapterId == bookmark.chapterId }?.chapter ?: return
        val intent = context?.let {
            ProductBookmarkFormActivity.newIntent(it, FormMethodEnum.UPDATE, product, chapter = chapter, bookmark = bookmark)
        } ?: return

        resultLauncher?.launch(intent)
    }

    /**
     * Asks for confirmation, then shows a progress dialog and runs BookmarkRemovalTask on the IO
     * dispatcher, passing the launched coroutine's scope. A null bookmark leaves the confirmation
     * without effect.
     */
    private fun onDeleteBookmarkSelected(bookmark: LocalBookmark?) {
        UIUtil.showDoubleChoiceAlert(context, Kite.string.get(R.string.dialog_message_remove_bookmark),
                Kite.string.get(R.string.dialog_title), Kite.string.get(R.string.dialog_yes_button),
                Kite.string.get(R.string.dialog_no_button), {
            if (bookmark != null) {
                UIUtil.showProgressDialog(context)

                launch(Dispatchers.IO) {
                    BookmarkRemovalTask(bookmark, this@ProductDetailsFragment).run(this)
                }
            }
        })
    }

    /**
     * Reads the queue item for the screen's chapter, or chapter id 0 when there is none, and sets
     * isDownloadChecked from its state. Queued, processing, downloading and downloaded check it;
     * not on queue and partial uncheck it; error and other states leave it unchanged. The button
     * text follows.
     */
    private fun setDownloadButton() {
        val product = viewModel.product ?: return

        val downloadQueueItem = DownloadQueueSystemService.getByCatalogItem(product.catalogId,
                product.catalogType, viewModel.productChapter?.chapterId ?: 0, myProductListId, product.engine)

        when (downloadQueueItem.state) {
            DownloadStateEnum.ON_QUEUE, DownloadStateEnum.PROCESSING, DownloadStateEnum.DOWNLOADING -> {
                viewModel.isDownloadChecked.value = true
                Logger.d("ProductDetailsFragment - Processing/Downloading...")
            }
            DownloadStateEnum.DOWNLOADED -> {
                viewModel.isDownloadChecked.value = true
                Logger.d("ProductDetailsFragment - Downloaded")
            }
            DownloadStateEnum.NOT_ON_QUEUE, DownloadStateEnum.DOWNLOADED_PARTIAL -> {
                viewModel.isDownloadChecked.value = false
            }
            DownloadStateEnum.ERROR -> Logger.d("ProductDetailsFragment - Error")
            else -> Logger.d("ProductDetailsFragment - Unknown")
        }

        setDownloadButtonText(downloadQueueItem)
    }

    /**
     * Sets the download button text from the queue state. Example: not on queue, unchecked, five
     * filtered chapters and no screen chapter give the full-content text; with one chapter or a
     * screen chapter it gives the half text. For not-on-queue and partial states, a checked button
     * keeps its current text.
     */
    private fun setDownloadButtonText(queueItem: DownloadQueueItem?) {
        val product = viewModel.product ?: return
        // A null argument makes the method look up the item itself, using the same key as
        // setDownloadButton.
        val downloadQueueItem = queueItem ?: DownloadQueueSystemService.getByCatalogItem(
            product.catalogId,
            product.catalogType,
            viewModel.productChapter?.chapterId ?: 0,
            myProductListId,
            product.engine
        )
        val filteredChapterList = viewModel.filteredChapterListData.value
        val filteredChapterSize = filteredChapterList?.size ?: 0

        // A null item falls to the else branch, which picks the text by chapter count alone.
        when (downloadQueueItem?.state) {
            DownloadStateEnum.ON_QUEUE, DownloadStateEnum.PROCESSING, DownloadStateEnum.DOWNLOADING -> viewModel.downloadButtonText.value = Kite.string.get(R.string.download_downloading)
            DownloadStateEnum.DOWNLOADED -> viewModel.downloadButtonText.value = Kite.string.get(R.string.download_downloaded)
            DownloadStateEnum.NOT_ON_QUEUE -> {
                if (!viewModel.isDownloadChecked.value!!) {
                    if (filteredChapterSize > 1 && viewModel.productChapter == null) {
                        viewModel.downloadButtonText.value = Kite.string.get(R.string.download_download_full_content)
                    } else {
                        viewModel.downloadButtonText.value = Kite.string.get(R.string.download_download_half)
                    }
                }
            }
            DownloadStateEnum.DOWNLOADED_PARTIAL -> if (!viewModel.isDownloadChecked.value!!) {
                if (filteredChapterSize > 1 && viewModel.productChapter == null) {
                    viewModel.downloadButtonText.value = Kite.string.get(R.string.download_download_full_content)
                } else {
                    viewModel.downloadButtonText.value = Kite.string.get(R.string.download_download_half)
                }
            }
            else -> if (filteredChapterSize > 1 && viewModel.productChapter == null) {
                viewModel.downloadButtonText.value = Kite.string.get(R.string.download_download_full_content)
            } else {
                viewModel.downloadButtonText.value = Kite.string.get(R.string.download_download_half)
            }
        }
    }

    /**
     * Handles the main download button. Offline, it shows the alert and inverts isDownloadChecked.
     * Online, credit products are gated by the checked state, Premium Plus and canDownloadProduct;
     * a screen chapter is downloaded or removed on its own; otherwise the whole product is. After
     * any branch, setDownloadButton sets isDownloadChecked again from the queue.
     */
    private fun onDownloadButtonSelected() {
        val product = viewModel.product ?: return

        if (Utils.isNetworkAvailable) {

            if (ProductHelper.isCreditType(product)) {
                when {
                    // A checked credit product asks to remove its file before any purchase check
                    // is made.
                    viewModel.isDownloadChecked.value == true -> {
                        showRemoveThisFileDialog()
                    }
                    CustomerHelper.hasPremiumPlus() -> {
                        val canDownloadProductResult = CustomerSystemService.canDownloadProduct(product)
                        if (canDownloadProductResult.canDownload) {
                            startProductDownload(null)
                        } else {
                            // A denied download unchecks the button before the purchase dialog
                            // appears.
                            viewModel.isDownloadChecked.value = false

                            UIUtil.showDoubleChoiceAlert(context,
                                    Kite.string.get(R.string.dialog_message_buy_product_with_credit),
                                    Kite.string.get(R.string.dialog_title_buy_product_with_credit),
                                    Kite.string.get(R.string.dialog_confirm_button),
                                    Kite.string.get(R.string.dialog_cancel_button),
                                    {
                                        buyWithCredit(product.catalogId)
                                    })
                        }
                    }
                    else -> {
                        viewModel.isDownloadChecked.value = false

                        UIUtil.showDoubleChoiceAlert(context,
                                Kite.string.get(R.string.dialog_message_premium_plus_upgrade_plan),
                                Kite.string.get(R.string.dialog_title_premium_plus_upgrade_plan),
                                Kite.string.get(R.string.dialog_button_premium_plus_upgrade_plan),
                                Kite.string.get(R.string.dialog_cancel_button),
                                {
                                    AppUtil.goToSubscription(context, product, "premium_plus", ReferenceAction("product-cta", "pricing-page"), ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics()))
                                })
                    }
                }
            } else if (viewModel.productChapter != null) {
                if (viewModel.isDownloadChecked.value!!) {
                    showRemoveThisFileDialog()
                } else {
                    val canDownloadProductResult = CustomerSystemService.canDownloadProduct(product)
                    if (canDownloadProductResult.canDownload) {
                        startProductDownload(viewModel.productChapter)
                    } else {
                        viewModel.isDownloadChecked.value = false

                        if (EnvironmentUtil.showSubscriptionIfCannotDownloadProduct()) {
                            goToSubscriptionForDeniedAccess(ReferenceAction("product-chapter", "pricing-page"), ReferenceScreen("", ""))
                        } else if (EnvironmentUtil.showDeniedAccessDialog()) {
                            showDeniedAccessAlertDialog()
                        }
                    }
                }
            } else {
                if (viewModel.isDownloadChecked.value!!) {
                    // When checked, at most one filtered chapter leads to the single-file removal
                    // dialog and two or more to the remove-all dialog. Example: three chapters
                    // lead to the remove-all dialog.
                    if (viewModel.filteredChapterListData.value?.size ?: 0 <= 1) {
                        showRemoveThisFileDialog()
                    } else {
                        showRemoveFilesDialog()
                    }
                } else {
                    val canDownloadProductResult = CustomerSystemService.canDownloadProduct(product)
                    if (canDownloadProductResult.canDownload) {
                        startProductDownload(null)
                    } else {
                        viewModel.isDownloadChecked.value = false

                        if (EnvironmentUtil.showSubscriptionIfCannotDownloadProduct()) {
                            goToSubscriptionForDeniedAccess(ReferenceAction("product-cta", "pricing-page"), ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics()))
                        } else if (EnvironmentUtil.showDeniedAccessDialog()) {
                            showDeniedAccessAlertDialog()
                        }
                    }
                }
            }
        } else {
            showPlayerNoConnectionAlertDialog()

            // The toggle is inverted on the offline path, then setDownloadButton below sets it
            // again from the queue state.
            viewModel.isDownloadChecked.value = !viewModel.isDownloadChecked.value!!
        }

        setDownloadButton()
    }

    /**
     * Downloads one chapter when canDownloadProduct allows it. Otherwise, credit products get the
     * purchase or upgrade dialog, and other products get the subscription screen or the denied
     * dialog as the environment allows. If neither flag holds, nothing happens. Offline,
     * isDownloadChecked is inverted after the alert.
     */
    private fun onChapterDownloadButtonSelected(chapter: ProductChapter?) {
        val product = viewModel.product ?: return
        if (chapter == null) return

        if (!Utils.isNetworkAvailable) {
            showPlayerNoConnectionAlertDialog()

            viewModel.isDownloadChecked.value = !viewModel.isDownloadChecked.value!!
            return
        }

        val canDownloadProductResult = CustomerSystemService.canDownloadProduct(product)
        when {
            canDownloadProductResult.canDownload -> startProductDownload(chapter)
            ProductHelper.isCreditType(product) -> {
                if (CustomerHelper.hasPremiumPlus()) {
                    UIUtil.showDoubleChoiceAlert(context,
                            Kite.string.get(R.string.dialog_message_buy_product_with_credit),
                            Kite.string.get(R.string.dialog_title_buy_product_with_credit),
                            Kite.string.get(R.string.dialog_confirm_button),
                            Kite.string.get(R.string.dialog_cancel_button),
                            {
                                buyWithCredit(product.catalogId)
                            })
                } else {
                    UIUtil.showDoubleChoiceAlert(context,
                            Kite.string.get(R.string.dialog_message_premium_plus_upgrade_plan),
                            Kite.string.get(R.string.dialog_title_premium_plus_upgrade_plan),
                            Kite.string.get(R.string.dialog_button_premium_plus_upgrade_plan),
                            Kite.string.get(R.string.dialog_cancel_button),
                            {
                                AppUtil.goToSubscription(context, product, "premium_plus", ReferenceAction("product-cta", "pricing-page"), ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics()))
                            })
                }
            }

            EnvironmentUtil.showSubscriptionIfCannotDownloadProduct() -> goToSubscriptionForDeniedAccess(ReferenceAction("product-chapter", "pricing-page"), ReferenceScreen("", ""))
            EnvironmentUtil.showDeniedAccessDialog() -> showDeniedAccessAlertDialog()
        }
    }

    /**
     * The queue item is looked up on the calling thread, then stopChapterDownload runs on the IO
     * dispatcher.
     */
    private fun onChapterStopDownloadButtonSelected(chapter: ProductChapter?) {
        val product = viewModel.product

        if (product != null && chapter != null) {
            val downloadQueueItem = DownloadQueueSystemService.getByCatalogItem(product.catalogId, product.catalogType, chapter.chapterId, myProductListId, product.engine)
            launch(Dispatchers.IO) {
                stopChapterDownload(downloadQueueItem)
            }
        }
    }

    /**
     * Asks for confirmation before removing a chapter's files. The product is captured when the
     * dialog is shown.
     */
    private fun onChapterRemoveDownloadButtonSelected(chapter: ProductChapter?) {
        val product = viewModel.product ?: return

        UIUtil.showDoubleChoiceAlertSimpleWithoutMessage(context, Kite.string.get(R.string.remove_this_download),
                Kite.string.get(R.string.confirm_remove), Kite.string.get(R.string.remove),
                Kite.string.get(R.string.dont_remove), {
            removeFilesForChapterList(product, chapter)
        })
    }

    /**
     * A null chapter does nothing. Otherwise the chapter's queue item is read and a progress
     * dialog is shown before the removal coroutine runs on the IO dispatcher.
     */
    private fun removeFilesForChapterList(product: Product, chapter: ProductChapter?) {
        chapter?.let {
            val downloadQueueItem = DownloadQueueSystemService.getByCatalogItem(product.catalogId, product.catalogType, chapter.chapterId, myProductListId, product.engine)
            UIUtil.showProgressDialog(context)

            launch(Dispatchers.IO) {
                removeFilesForChapterListCoroutine(product, chapter, downloadQueueItem)
            }
        }
    }

    /**
     * Queues a download with the fragment's references. A null chapter is sent as chapter id 0,
     * the key used here for the whole product.
     */
    private fun startProductDownload(chapter: ProductChapter?) {
        val product = viewModel.product

        if (product != null) {
            if (chapter != null) {
                context?.let {
                    DownloadSystemService.download(it, product, chapter.chapterId, "Details", myProductListId, refAction, refScreen, refSearch,
                            ReferenceAction("product-cta", "pricing-page"), ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics()))
                }
            } else {
                context?.let {
                    DownloadSystemService.download(it, product, 0, "Details", myProductListId, refAction, refScreen, refSearch,
                            ReferenceAction("product-cta", "pricing-page"), ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics()))
                }
            }
        }
    }

    /**
     * Asks before removing one download. Declining sets isDownloadChecked back to true.
     */
    private fun showRemoveThisFileDialog() {
        val product = viewModel.product

        if (product != null) {
            context?.let {
                UIUtil.showDoubleChoiceAlertMessage(it, Kite.string.get(R.string.remove_this_download),
                        Kite.string.get(R.string.confirm_remove), Kite.string.get(R.string.remove),
                        Kite.string.get(R.string.dont_remove), {
                    removeFiles(product)
                }, {
                    viewModel.isDownloadChecked.value = true
                })
            }
        }
    }

    /**
     * Same flow as showRemoveThisFileDialog, with remove-all wording, for a product with several
     * chapters; both confirmations call removeFiles.
     */
    private fun showRemoveFilesDialog() {
        val product = viewModel.product

        if (product != null) {
            context?.let {
                UIUtil.showDoubleChoiceAlertMessage(it, Kite.string.get(R.string.download_offline_access),
                        Kite.string.get(R.string.download_remove_all_downloads),
                        Kite.string.get(R.string.remove), Kite.string.get(R.string.dont_remove),
                        {
                    removeFiles(product)
                }, {
                    viewModel.isDownloadChecked.value = true
                })
            }
        }
    }

    /**
     * Removes the whole-product download, keyed by chapter id 0. The deleting flag and the
     * unchecked state are set before the stop request and the IO removal, so queue events arriving
     * in between do not re-check the button through the event handler's own branches.
     */
    private fun removeFiles(product: Product) {
        val downloadQueueItem = DownloadQueueSystemService.getByCatalogItem(product.catalogId, product.catalogType, 0, myProductListId, product.engine)
        isDeletingDownload = true

        viewModel.isDownloadChecked.value = false
        UIUtil.showProgressDialog(context)

        // The background service is asked to stop this queue item by id before its files are
        // removed.
        DownloadBackgroundService.actionStop(Application.getInstance(), downloadQueueItem.id)

        launch(Dispatchers.IO) {
            removeFilesCoroutine(product, downloadQueueItem)
        }
    }

    // region Alert Dialogs

    private fun showPlayerNoConnectionAlertDialog() {
        // Connectivity is checked again, so the alert appears only while still offline. It cannot
        // be cancelled by back or an outside touch; only OK dismisses it.
        if (!Utils.isNetworkAvailable) {
            val alertDialog = AlertDialog.Builder(context)
            alertDialog.setMessage(Kite.string.get(R.string.alert_for_no_internet_player))
            alertDialog.setCancelable(false)
            alertDialog.setPositiveButton(Kite.string.get(R.string.dialog_ok_button), DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
            val errorDialog = alertDialog.create()
            UIUtil.showPlayerNoConnectionAlertDialog(errorDialog)
        }
    }

    // endregion

    // endregion
    // region Events

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventDownloadQueueItemStateChangedByCatalogId(event: EventDownloadQueueItemStateChangedByCatalogId?) {
        // EventBus delivers this on the main thread, where view model values are set. Only events
        // for this product's catalog id are handled: the chapter rows are rebuilt,
        // isDownloadChecked and isDeletingDownload change by state, and the button is set from the
        // queue.
        val product = viewModel.product ?: return

        if (event != null && event.queueItem.itemId == product.catalogId) {
            updateDataForChapterList()

            when (event.queueItem.state) {
                DownloadStateEnum.ON_QUEUE, DownloadStateEnum.PROCESSING, DownloadStateEnum.DOWNLOADING -> {
                    if (!isDeletingDownload) {
                        viewModel.isDownloadChecked.value = true
                    }
                    // Queued or downloaded items make the view model recheck the favorite state
                    // when the product is not yet marked as a favorite.
                    if (viewModel.isProductFavorited.value != true) {
                        viewModel.refreshFavoriteState()
                    }
                }

                DownloadStateEnum.DOWNLOADED -> {
                    if (!isDeletingDownload) {
                        viewModel.isDownloadChecked.value = true
                    }
                    if (viewModel.isProductFavorited.value != true) {
                        viewModel.refreshFavoriteState()
                    }
                }

                // Not on queue ends a removal: the button is unchecked and the deleting flag is
                // cleared.
                DownloadStateEnum.NOT_ON_QUEUE -> {
                    viewModel.isDownloadChecked.value = false
                    isDeletingDownload = false
                }

                DownloadStateEnum.ERROR -> isDeletingDownload = false

                else -> {}
            }

            // setDownloadButton then reads the queue again and sets isDownloadChecked from the
            // current item state, including while isDeletingDownload is set.
            setDownloadButton()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventDownloadQueueItemStateChangedByCatalogIdAndChapterId(event: EventDownloadQueueItemStateChangedByCatalogIdAndChapterId?) {
        // On a chapter screen, only events whose subItemId equals that chapter's id rebuild the
        // rows; otherwise every event for this product does. The event is passed on so its queue
        // item replaces the looked-up one for the chapter it targets.
        val product = viewModel.product ?: return

        if (event != null && event.queueItem.itemId == product.catalogId) {
            val currentChapter = viewModel.productChapter

            if (currentChapter != null) {
                if (event.queueItem.subItemId == currentChapter.chapterId) {
                    updateDataForChapterList(event)
                }
            } else {
                updateDataForChapterList(event)
            }
        }
    }

    // endregion

    override fun onHomeButtonPressed(): Boolean {
        // The toolbar home button acts as back and reports the press as handled.
        onBackPressed()
        return true
    }

    override val hasPlayerBar: Boolean = false

    override fun hasToolbarLogo(): Boolean {
        return false
    }

    override fun needLoadNewData(): Boolean {
        return true
    }

    override fun registerForEventBus(): Boolean {
        return true
    }

    companion object {
        /**
         * Builds the fragment with all five values stored under the keys that onGetArguments
         * reads. A null product is accepted and leads to onProductNull, which closes the screen.
         */
        @JvmStatic
        fun newInstance(product: Product?,
                        productChapter: ProductChapter? = null,
                        refAction: ReferenceAction?,
                        refScreen: ReferenceScreen?,
                        refSearch: ReferenceSearch?): ProductDetailsFragment {
            val args = Bundle()
            args.putParcelable("product", product)
            args.putParcelable("productChapter", productChapter)
            args.putParcelable("refAction", refAction)
            args.putParcelable("refScreen", refScreen)
            args.putParcelable("refSearch", refSearch)

            val fragment = ProductDetailsFragment()
            fragment.arguments = args

            return fragment
        }
    }
}
