/*
 * Shows a product's detail screen: it takes the product from its arguments, picks a layout by
 * content type, loads the cover with Coil and builds a list of typed rows that RecyclerView
 * adapters render. Flows from ProductDetailsViewModel drive the build in order: the first non-null
 * data value creates the fixed rows and starts the chapter and recommendation collectors. Those
 * collectors add chapter rows, build the chapter and main adapters, and fill a ViewPager2 with
 * tabs. EventBus events about downloads and favorites refresh the main adapter. Arguments must be
 * read before the layout is chosen, because most methods use product!!.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.graphics.PorterDuff
import android.os.Bundle
import android.renderscript.RenderScript
import android.view.View
import android.widget.ImageButton
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.DownloadQueueItemStateEnum
import br.com.brisatia.ubookapp.enums.ProductDetailsDataTypeEnum
import br.com.brisatia.ubookapp.event.EventDownloadQueueItemStateChangedBy
import br.com.brisatia.ubookapp.event.EventDownloadQueueItemStateChangedByCatalogIdAndChapterId
import br.com.brisatia.ubookapp.event.EventFavorite
import br.com.brisatia.ubookapp.event.EventUpdateHeightFind
import br.com.brisatia.ubookapp.extensions.getViewModelFactory
import br.com.brisatia.ubookapp.model.ProductDetailsDataItem
import br.com.brisatia.ubookapp.systemservice.DownloadSystemService
import br.com.brisatia.ubookapp.ui.product.detail.adapters.ProductDetailChapterListAdapter
import br.com.brisatia.ubookapp.ui.product.detail.adapters.ProductDetailTabAdapter
import br.com.brisatia.ubookapp.ui.product.detail.adapters.ProductDetailsAdapter
import br.com.brisatia.ubookapp.ui.product.detail.adapters.ProductDetailsTopAdapter
import br.com.brisatia.ubookapp.ui.product.detail.viewmodels.ProductDetailsViewModel
import br.com.brisatia.ubookapp.ui.product.detail.views.ProductDetailsChapterFragment
import br.com.brisatia.ubookapp.ui.product.detail.views.ProductDetailsMoreInfoFragment
import br.com.brisatia.ubookapp.ui.product.detail.views.ProductDetailsRecommendationFragment
import br.com.brisatia.ubookapp.utils.AppAdvertisingUtil
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.CustomTabLayout
import br.com.brisatia.ubookapp.utils.SizeViewUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.UtilKotlin
import br.com.brisatia.ubookapp.utils.Utils
import coil.Coil
import coil.request.ImageRequest
import coil.request.ImageResult
import com.cioccarellia.kite.Kite
import com.brisatia.util.Logger
import com.google.android.gms.ads.AdSize
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter
import com.brisatia.helper.ProductHelper
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Assigns several members that this class does not declare, such as tvTitle, nestedScrollView,
 * imProductCover, startTranslationY and densityDpiScreen, and relies on the base class calling
 * onGetArguments, getFragmentLayout, createAll and the visibility hooks.
 */
class ProductDetailsFragment : ImageAnimationFragment() {
    /**
     * Set only in onGetArguments; getFragmentLayout, onViewCreated and createAll dereference it
     * with !!, so a missing "product" argument throws there.
     */
    private var product: Product? = null
    private var showMediaTypeIcon = false
    private var rvProductDetails: RecyclerView? = null
    private var rvProductDetailsTop: RecyclerView? = null
    /**
     * Rows shared by the top and main adapters; it stays null until updateData first runs, and
     * createAll and updateData both treat null as "rows not built yet".
     */
    private var listData: ArrayList<ProductDetailsDataItem>? = null
    /**
     * Holds only the rows of listData that carry a chapter; its size gives the last chapter index
     * checked by the download event handler.
     */
    private var listDataChapter: ArrayList<ProductDetailsDataItem>? = null
    private var adapter: ProductDetailsAdapter? = null
    private var adapterTop: ProductDetailsTopAdapter? = null
    private var adapterChapter: ProductDetailChapterListAdapter? = null
    /**
     * Screen height in pixels, derived in createAll from the configuration's screenHeightDp.
     */
    private var heightScreen = 0
    private var isHeightFind = false

    /**
     * Both icon ids are passed to the top and main adapters for the in-list and not-in-list
     * states.
     */
    private val productInMyProductListCheckedIconRes = R.drawable.ic_check_new
    private val productInMyProductListUncheckedIconRes = R.drawable.ic_add_new

    private var btShare: ImageButton? = null
    private var constraintLayoutFind: ConstraintLayout? = null

    private var rs: RenderScript? = null
    private var adUnitId: String? = null
    private var tabLayout: CustomTabLayout? = null
    private var lineTabLayout: View? = null
    private var shadowEffect: RelativeLayout? = null
    private var viewPager: ViewPager2? = null
    /**
     * A new instance is created on every setupTabsRefresh; updateHeightViewPager and
     * onFragmentNotVisible read its pages by index.
     */
    internal var productDetailTabAdapter: ProductDetailTabAdapter? = null
    /**
     * Reset to zero at the start of each rebuild and raised as tabs are added; setupTabs takes any
     * non-zero value to mean the tabs are already built.
     */
    private var tabQuantity = 0
    private var clBackground: ConstraintLayout? = null
    /**
     * The toolbar takes its logo from the current theme and sits transparent over the cover with
     * white text and icons.
     */
    override fun getToolbarLogo(): Int = Application.instance.appData.currentTheme.productDetailsToolbarLogo
    override fun getToolbarBackgroundColor(): Int = R.color.transparent
    override fun getToolbarTextColor(): Int = R.color.white
    override fun getToolbarIconColor(): Int = R.color.white
    override fun getToolbarIconMoveColor(): Int = R.color.indigo_A700

    override fun getViewBackgroundColor(): Int = R.color.black
    override fun hasToolbarLogo(): Boolean {
        return false
    }

    /**
     * Binds views and sets up the toolbar and scroll tracking, then starts the data observers; the
     * view model gets the product before collection begins.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.product = product
        tabLayout = view.findViewById(R.id.tabs)
        lineTabLayout = view.findViewById(R.id.lineTabLayout)
        viewPager = view.findViewById(R.id.viewPager)
        // Swiping is turned off, so pages change only when a tab is selected.
        if (viewPager != null) viewPager!!.isUserInputEnabled = false
        tvTitle = view.findViewById(R.id.tvTitle)
        collapsingToolbarLayout = view.findViewById(R.id.collapsingToolbarLayout)
        realtimeBlurView = view.findViewById(R.id.blurLayout)
        shadowEffectLayout = view.findViewById(R.id.shadowEffectLayout)
        clBackground = view.findViewById(R.id.clBackground)
        // Throws if no product argument was supplied, because of product!!.
        title = UtilKotlin.descriptionContextMainType(product!!, requireContext())
        setupToolbar("")
        setupToolbarTouch()
        setHasOptionsMenu(true)
        showToolbarBackButton(true)
        btShare = view.findViewById<View>(R.id.btShare) as ImageButton
        btShare?.setOnClickListener { Utils.share(context, product) }
        val nestedScrollView = nestedScrollView!!
        // Every scroll step resizes the pager to follow the scroll offset; see
        // updateHeightViewPagerWithScroll.
        nestedScrollView.setOnScrollChangeListener { _: NestedScrollView?, _: Int, scrollY: Int, _: Int, _: Int ->
            Logger.d("[ProductDetailsFragment : setOnScrollChangeListener]")
            updateHeightViewPagerWithScroll(scrollY)
        }

        initObservers()
        changeColorViewPager()
        rs = RenderScript.create(context)
    }

    private fun changeColorViewPager() {
        clBackground?.setBackgroundColor(Kite.color.get(Application.instance.appData.currentTheme.productsDetailColorBackGround))
        viewPager?.setBackgroundColor(Kite.color.get(R.color.black))
        lineTabLayout?.setBackgroundColor(Kite.color.get(R.color.grey_800))
    }

    /**
     * Reads the keys written by newInstance and newInstanceTitleBack; titleBack is overwritten
     * only when the key is present, so otherwise the inherited value stays.
     */
    override fun onGetArguments(arguments: Bundle) {
        super.onGetArguments(arguments)
        product = arguments.getParcelable("product")
        showMediaTypeIcon = arguments.getBoolean("showMediaTypeIcon")
        if (arguments.getString("titleBack") != null) {
            titleBack = arguments.getString("titleBack")
        }
    }

    /**
     * Ebook, audiobook, abridgment and newsstand share the standard layout, while podcast and
     * uplay each have their own; any other content type throws, so that product's screen cannot be
     * inflated.
     */
    override fun getFragmentLayout(): Int {
        val contentTypeFromCatalogType = ProductHelper.getContentTypeFromCatalogType(product!!.catalogType)
        when (contentTypeFromCatalogType) {
            "ebook" -> return R.layout.layout_detail_collapsing_toolbar_layout
            "audiobook" -> return R.layout.layout_detail_collapsing_toolbar_layout
            "abridgment" -> return R.layout.layout_detail_collapsing_toolbar_layout
            "podcast" -> return R.layout.layout_detail_collapsing_toolbar_layout_podcast
            "newsstand" -> return R.layout.layout_detail_collapsing_toolbar_layout
            "uplay" -> return R.layout.layout_detail_collapsing_toolbar_layout_doc
            else -> {
                throw Exception("Invalid content type to know product details layout file ($contentTypeFromCatalogType)")
            }
        }
    }

    /**
     * Records the view event, binds the scrolling views, computes screen metrics, starts the cover
     * load and tries to insert the ad row.
     */
    override fun createAll(view: View) {
        super.createAll(view)
        AppEvents.onViewProduct(product!!.catalogType, product!!.catalogId, product!!.title)
        adUnitId = Kite.string.get(R.string.admob_product_details_unit_id)
        rvProductDetails = view.findViewById(R.id.rvProductDetails)
        rvProductDetailsTop = view.findViewById(R.id.rvProductDetailsTop)
        appBarLayout = view.findViewById(R.id.appBarLayout)

        constraintLayoutFind = view.findViewById(R.id.constraintLayoutFind)
        nestedScrollView = view.findViewById(R.id.nestedScrollView)
        imProductCover = view.findViewById(R.id.imProductCover)

        context?.let { ctx ->
            densityDpiScreen = ctx.resources.displayMetrics.densityDpi / 160f

            val heightScreen1 = UtilKotlin.convertDpToPixel(densityDpiScreen, resources.configuration.screenHeightDp.toFloat())
            heightScreen = heightScreen1.toInt()

            // Posted so that the toolbar has been laid out and reports its real height; startBlur
            // subtracts twice that height from the screen height.
            toolbar?.post {
                val heightToolbar = toolbar!!.height * 2
                val miniToolbar = resources.configuration.screenHeightDp - heightToolbar.toFloat()
                startBlur = UtilKotlin.convertDpToPixel(densityDpiScreen, miniToolbar).toInt()
            }

            // This runs only while no rows exist, and it sets an initial translation from the
            // current measuredHeightImage; the cover's onSuccess repeats the calculation with the
            // measured height.
            if (listData == null) {
                nestedScrollView?.let {
                    startTranslationY = SizeViewUtil.putNewValueHeight(heightScreenPercent, measuredHeightImage, densityDpiScreen, startTranslationY, it)
                }
            }
        }

        var url: String? = null
        var imageNoCover = 0
        // Podcasts load from the product URL with the podcast placeholder, and other types ask for
        // a cover sized to widthScreenImage by heightScreenImage, converted to pixels.
        if (ProductHelper.isPodcastType(product)) {
            url = AppUtil.getProductUrl(product!!)
            imageNoCover = R.drawable.ic_product_podcast_placeholder
        } else {
            url = AppUtil.getImageUrlFromNameAndSize(product!!.coverImage, product!!.catalogType, UtilKotlin.convertDpToPixel(densityDpiScreen, widthScreenImage).toInt(), UtilKotlin.convertDpToPixel(densityDpiScreen, heightScreenImage ).toInt())
            imageNoCover = R.drawable.ic_product_placeholder
        }

        if (imProductCover != null && url != null) {
            val imageLoader = Coil.imageLoader(imProductCover!!.context!!)
            val request = ImageRequest.Builder(imProductCover!!.context!!)
                    .data(url)
                    .target(imProductCover!!)
            // The placeholder drawable is tinted grey_800 while the request runs; because onError
            // is empty, a failed load leaves the placeholder in place.
            request.placeholder(UIUtil.drawableColorChange(requireContext(), imageNoCover, R.color.grey_800))
            request.listener(object : ImageRequest.Listener {
                override fun onStart(request: ImageRequest){
                }

                // Posted so that the image's measured height reflects the loaded cover; that
                // height is converted to dp, and startTranslationY is recomputed so the scroll
                // offset matches the real cover size.
                override fun onSuccess(request: ImageRequest, metadata: ImageResult.Metadata){
                    imProductCover?.let { image ->
                        image.post {
                            val height = image.height
                            measuredHeightImage = UtilKotlin.convertPixelsToDp(densityDpiScreen, image.measuredHeight)
                            nestedScrollView?.let { ok -> startTranslationY = SizeViewUtil.putNewValueHeight(heightScreenPercent, measuredHeightImage, densityDpiScreen, startTranslationY, ok) }
                        }
                    }
                }

                override fun onError(request: ImageRequest, throwable: Throwable){
                }

                override fun onCancel(request: ImageRequest){
                }
            })

            val newImgReq = request.build()
            imageLoader.enqueue(newImgReq)
        }

        // On the first creation listData is still null, so nothing is inserted here; updateData
        // calls this again once the rows exist.
        insertAdMobAfterSynopsisAndRemoveDivider()
    }

    /**
     * Appends a chapter title row and one CHAPTER row per chapter, each with its index, to
     * listData, then derives listDataChapter and rebuilds the chapter adapter. With three
     * chapters, four rows are added and listDataChapter holds three. An empty list appends nothing
     * but still builds the chapter adapter; a null list does nothing.
     */
    internal fun updateDataChapters(dataChaptersList: ArrayList<ProductChapter>?) {
        if (dataChaptersList != null) {
            if (dataChaptersList.size > 0) {
                //RecyclerView Divider Before Chapters
                val dividerNewsStand = ProductDetailsDataItem()
                dividerNewsStand.type = ProductDetailsDataTypeEnum.DIVIDER.ordinal

                //Add Title
                val chaptersTitle = ProductDetailsDataItem()
                chaptersTitle.type = ProductDetailsDataTypeEnum.CHAPTER_TITLE.ordinal

                if (listData != null) {
                    listData!!.add(chaptersTitle)
                }

                val chapterListSize = dataChaptersList.size
                for (i in 0 until chapterListSize) {
                    val dataItem = ProductDetailsDataItem()
                    dataItem.type = ProductDetailsDataTypeEnum.CHAPTER.ordinal
                    dataItem.chapterIndex = i
                    dataItem.chapter = dataChaptersList[i]
                    if (listData != null) {
                        listData!!.add(dataItem)
                    }

                    if (i < dataChaptersList.size - 1) {
                        //RecyclerView Divider
                        val divider = ProductDetailsDataItem()
                        divider.type = ProductDetailsDataTypeEnum.DIVIDER.ordinal
                    }
                }
            }

            // Keeps only the rows whose chapter is set, so the title row is excluded.
            listDataChapter = ArrayList(listData!!.filter { dta ->
                dta.chapter != null
            })

            createAdapterChapter(dataChaptersList)
        }
    }

    /**
     * Throws if chapterList is null because of !!; the previous chapter adapter is passed into the
     * new one.
     */
    private fun createAdapterChapter(chapterList: ArrayList<ProductChapter>?) {
        adapterChapter = ProductDetailChapterListAdapter(
                requireContext(),
                product!!,
                listDataChapter,
                myProductListId,
                chapterList!!,
                adapterChapter
        )
    }

    /**
     * Builds the main adapter only for a non-null chapter list, so a null list keeps the previous
     * adapter. It needs adapterChapter to exist, because of !!.
     */
    private fun createAdapter(chapterList: ArrayList<ProductChapter>?, recommendedProductList: ArrayList<Product>?, view: View?) {
        if (chapterList != null) {
            adapter = ProductDetailsAdapter(
                    activity,
                    listData,
                    product!!,
                    chapterList,
                    recommendedProductList,
                    myProductListId,
                    adapterChapter!!,
                    view,
                    productInMyProductListCheckedIconRes,
                    productInMyProductListUncheckedIconRes
            )
        }
    }

    /**
     * When no chapter adapter exists yet, an empty chapter adapter is built first so that
     * createAdapter's adapterChapter!! succeeds; the resulting adapter is then attached to
     * rvProductDetails.
     */
    internal fun updateRecommendedProductList(view: View?, recommendedProductList: ArrayList<Product>?, chapterList: ArrayList<ProductChapter>?) {
        if (adapterChapter == null) {
            createAdapterChapter(ArrayList())
            createAdapter(ArrayList(), recommendedProductList, view)
        } else {
            createAdapter(chapterList, recommendedProductList, view)
        }
        if (rvProductDetails != null) {
            rvProductDetails!!.adapter = adapter
        }
    }

    /**
     * On the first call it builds the fixed rows in the order TOP, SYNOPSIS, DOWNLOAD, FIND, TAB,
     * inserts the ad row and starts the chapter and recommendation collectors. Every call resets
     * the layout managers and attaches a new top adapter over the same listData.
     */
    private fun updateData(view: View?) {
        val dataTop = ProductDetailsDataItem()
        val dataSynopsis = ProductDetailsDataItem()
        val dataDownload = ProductDetailsDataItem()
        val dataFind = ProductDetailsDataItem()
        val dataTab = ProductDetailsDataItem()
        dataTop.type = ProductDetailsDataTypeEnum.TOP.ordinal
        dataSynopsis.type = ProductDetailsDataTypeEnum.SYNOPSIS.ordinal
        dataDownload.type = ProductDetailsDataTypeEnum.DOWNLOAD.ordinal
        dataFind.type = ProductDetailsDataTypeEnum.FIND.ordinal
        dataTab.type = ProductDetailsDataTypeEnum.TAB.ordinal
        if (listData == null) {
            listData = ArrayList()
            listData!!.addAll(listOf(*arrayOf<ProductDetailsDataItem>(dataTop, dataSynopsis, dataDownload, dataFind, dataTab)))
            // With the five fixed rows the ad goes at index 3, giving TOP, SYNOPSIS, DOWNLOAD, AD,
            // FIND, TAB.
            insertAdMobAfterSynopsisAndRemoveDivider()
            // The collectors start only when a view exists, because the tabs and adapters need it.
            if (view != null) {
                initObserversData(view)
            }
        }
        if (rvProductDetails != null) {
            rvProductDetails!!.setHasFixedSize(true)
        }
        if (rvProductDetails != null) {
            rvProductDetails!!.layoutManager = LinearLayoutManager(activity)
        }
        if (rvProductDetailsTop != null) {
            rvProductDetailsTop!!.setHasFixedSize(true)
        }
        if (rvProductDetailsTop != null) {
            rvProductDetailsTop!!.layoutManager = LinearLayoutManager(activity)
        }
        // Without a view the top list gets a null adapter.
        var adapterTop: ProductDetailsTopAdapter? = null
        if (view != null) {
            adapterTop = ProductDetailsTopAdapter(
                    activity,
                    listData,
                    product!!,
                    myProductListId,
                    view,
                    productInMyProductListCheckedIconRes,
                    productInMyProductListUncheckedIconRes
            )
        }
        this.adapterTop = adapterTop
        if (rvProductDetailsTop != null) {
            rvProductDetailsTop!!.adapter = this.adapterTop
        }
    }

    /**
     * Collects the data flow in lifecycleScope; each non-null value rebuilds the top list through
     * updateData with the current view.
     */
    private fun initObservers() {
        viewModel.getData().onEach {
            if (it != null) {
                updateData(view)
            }
        }.launchIn(lifecycleScope)
    }

    /**
     * For each chapter emission it appends chapters and builds tabs, then launches a
     * recommendation collector that pairs each recommendation list with that chapter list.
     */
    private fun initObserversData(view: View) {
        viewModel.getDataChapters().onEach { list ->
            if (list != null) {
                updateDataChapters(list)
                setupTabs(view)
            }

            viewModel.getDataRecommendation().onEach {
                it?.let {
                    updateRecommendedProductList(view, it, list)
                }
            }.launchIn(lifecycleScope)
        }.launchIn(lifecycleScope)
    }

    /**
     * The constant -1 is passed to the adapters and used as the list id in the download queue
     * lookup.
     */
    private val myProductListId: Long
        get() = -1

    /**
     * Builds tabs only when a view and a chapter adapter exist and no tabs have been built yet.
     */
    internal fun setupTabs(view: View?) {
        if (view == null) return
        if (adapterChapter == null) return
        if (tabQuantity != 0) return

        setupTabsRefresh(view)
    }

    /**
     * Rebuilds every tab from scratch. A podcast with chapters gets Episodes and More info; a
     * podcast without chapters gets no tabs. Other types get a chapter tab unless they are ebooks
     * or have no chapters, then Recommended when recommendations exist, and always More info. For
     * example, an audiobook with 5 chapters and 2 recommendations gets three tabs and tabQuantity
     * 3.
     */
    private fun setupTabsRefresh(view: View?) {
        if (view == null) return
        if (adapterChapter == null) return
        shadowEffect?.background?.setColorFilter(Kite.color.get(Application.instance.appData.currentTheme.myProductsShadowEffectColorBlack).toInt(), PorterDuff.Mode.SRC_IN)
        tabQuantity = 0
        productDetailTabAdapter = ProductDetailTabAdapter(this)
        if (ProductHelper.isPodcastType(product)) {
            val chapterList: ArrayList<ProductChapter> = adapterChapter!!.chapterList!!
            if (chapterList.size > 0) {
                if (productDetailTabAdapter != null) {
                    productDetailTabAdapter!!.add(ProductDetailsChapterFragment.newInstance(adapterChapter!!), Kite.string.get(R.string.title_detail_chapter_episode), 0)
                }
                productDetailTabAdapter?.add(ProductDetailsMoreInfoFragment.newInstance(product!!), Kite.string.get(R.string.product_detail_fragment_tab_label_more_info_view), 0)
                tabQuantity++
            }
        } else {
            if (!UtilKotlin.isEbookType(product)) {
                val chapterList: ArrayList<ProductChapter> = adapterChapter!!.chapterList!!
                if (chapterList.size > 0) {
                    var tabTitle = Kite.string.get(R.string.product_detail_fragment_tab_label_chapter_view)
                    if (UtilKotlin.isNewstandType(product)) {
                        tabTitle = Kite.string.get(R.string.title_detail_chapter_article)
                    }
                    if (UtilKotlin.isUPlayType(product)) {
                        // A uplay product with serieId 0 is labelled as episodes; any other
                        // serieId gets the chapter label.
                        if (product!!.serieId == 0L) {
                            tabTitle = Kite.string.get(R.string.title_detail_chapter_episode)
                        } else {
                            tabTitle = Kite.string.get(R.string.product_detail_fragment_tab_label_chapter_view)
                        }
                    }

                    val add: Boolean
                    // A uplay product needs more than one chapter for its chapter tab, so a single
                    // chapter yields no tab; other types need only one.
                    add = if (UtilKotlin.isUPlayType(product)) {
                        adapterChapter!!.chapterList!!.size > 1
                    } else {
                        true
                    }

                    if (add) {
                        if (productDetailTabAdapter != null) {
                            productDetailTabAdapter!!.add(ProductDetailsChapterFragment.newInstance(adapterChapter!!), tabTitle, 0)
                        }
                        tabQuantity++
                    }
                }
            }

            // Reads the recommendation value at this moment, so a list that arrives later adds the
            // Recommended tab only on a later rebuild.
            val recommendedProductList: ArrayList<Product>? = viewModel.getDataRecommendation().value
            if (recommendedProductList != null && recommendedProductList.size > 0) {
                productDetailTabAdapter?.add(ProductDetailsRecommendationFragment.newInstance(recommendedProductList), Kite.string.get(R.string.product_detail_fragment_tab_label_recommended_view), 0)
                tabQuantity++
            }

            productDetailTabAdapter?.add(ProductDetailsMoreInfoFragment.newInstance(product!!), Kite.string.get(R.string.product_detail_fragment_tab_label_more_info_view), 0)
            tabQuantity++
        }

        tabLayout?.let { tabLayout ->
            tabLayout.setSelectedTabIndicatorColor(Kite.color.get(Application.instance.appData.currentTheme.tabIndicatorColor))
            tabLayout.setBackgroundColor(Kite.color.get(Application.instance.appData.currentTheme.tabDetailBackgroundColor))
            tabLayout.setTabTextColors(Kite.color.get(Application.instance.appData.currentTheme.tabTextEnableColor).toInt(), Kite.color.get(Application.instance.appData.currentTheme.tabTextEnableColor).toInt())
            if (viewPager != null) {
                viewPager!!.adapter = productDetailTabAdapter
                // The offscreen page limit comes from the adapter's page count and whether the
                // device is low on RAM.
                viewPager!!.offscreenPageLimit = UIUtil.getAdapterSafeItemCount(productDetailTabAdapter, isLowRamDevice())

                // Tab text comes from the adapter titles, and the content description maps each
                // title through setupTabLayoutAccessibility.
                TabLayoutMediator(tabLayout, viewPager!!) { tab: TabLayout.Tab, position: Int ->
                    tab.text = productDetailTabAdapter?.getTitle(position).toString()
                    tab.contentDescription = setupTabLayoutAccessibility(productDetailTabAdapter?.getTitle(position).toString())
                }.attach()
            }

            tabLayout.addOnTabSelectedListener(
                    object : TabLayout.OnTabSelectedListener {
                        override fun onTabSelected(tab: TabLayout.Tab) {
                            // Selecting a tab tells the pages which one should wrap its content
                            // height.
                            updateHeightViewPager(tab.position, view)
                        }

                        override fun onTabUnselected(tab: TabLayout.Tab) {
                        }

                        override fun onTabReselected(tab: TabLayout.Tab) {
                        }
                    })
        }

        lineTabLayout?.visibility = View.VISIBLE
    }

    /**
     * Each page is told whether it is the selected one, so only the selected page wraps its
     * height; every page must be a BaseFragmentInTab or the cast throws. Assigning the same
     * layoutParams back requests a new layout pass.
     */
    internal fun updateHeightViewPager(tabPosition: Int, view: View?) {
        if (productDetailTabAdapter != null) {
            val size = productDetailTabAdapter!!.itemCount
            for (i in 0 until size) {
                if (tabPosition == i) {
                    (productDetailTabAdapter!!.getItem(i) as BaseFragmentInTab).putWrapContentHeight(true, view)
                } else {
                    (productDetailTabAdapter!!.getItem(i) as BaseFragmentInTab).putWrapContentHeight(false, view)
                }
            }
        }
        if (viewPager != null) {
            val params = viewPager!!.layoutParams
            viewPager!!.layoutParams = params
        }
    }

    /**
     * When the chapter adapter reports its last item, the pager wraps its content; otherwise its
     * height is scrollY plus the viewpager_dp dimension, for example 600 + 400 = 1000 px. Without
     * a chapter adapter the height is left unchanged.
     */
    private fun updateHeightViewPagerWithScroll(scrollY: Int) {
        if (viewPager != null) {
            val params = viewPager!!.layoutParams
            if (adapterChapter != null) {
                if (adapterChapter!!.isLastItem) {
                    params.height = ConstraintLayout.LayoutParams.WRAP_CONTENT
                } else {
                    params.height = scrollY + Kite.dimension.get(R.dimen.viewpager_dp).toInt()
                }
                viewPager!!.layoutParams = params
            }
        }
    }

    /**
     * Rebuilds the tabs every time the fragment becomes visible; requireView throws if the view is
     * gone.
     */
    override fun onFragmentVisible() {
        super.onFragmentVisible()
        viewModel.onFragmentVisible()
        val view = requireView()
        setupTabsRefresh(view)
    }

    override fun onFragmentNotVisible() {
        super.onFragmentNotVisible()
        viewModel.onFragmentNotVisible()
        // The current page must be a BaseFragment for the cast; it is marked as not visible to the
        // user.
        if (productDetailTabAdapter != null && viewPager != null) (productDetailTabAdapter!!.getItem(viewPager!!.currentItem) as BaseFragment).userVisibleHint = false
    }

    /**
     * The chapter and episode titles both map to the chapter accessibility label, Recommended and
     * More info map to their own labels, and any other title, such as the article label, is
     * returned unchanged.
     */
    internal fun setupTabLayoutAccessibility(tabTitle: String?): String? {
        if (tabTitle == Kite.string.get(R.string.product_detail_fragment_tab_label_chapter_view)) {
            return Kite.string.get(R.string.accessibility_product_detail_fragment_tab_label_chapter_view)
        } else if (tabTitle == Kite.string.get(R.string.title_detail_chapter_episode)) {
            return Kite.string.get(R.string.accessibility_product_detail_fragment_tab_label_chapter_view)
        } else if (tabTitle == Kite.string.get(R.string.product_detail_fragment_tab_label_recommended_view)) {
            return Kite.string.get(R.string.accessibility_product_detail_fragment_tab_label_recommended_view)
        } else if (tabTitle == Kite.string.get(R.string.product_detail_fragment_tab_label_more_info_view)) {
            return Kite.string.get(R.string.accessibility_product_detail_fragment_tab_label_more_info_view)
        }
        return tabTitle
    }

    /**
     * Inserts one ad row after the first DOWNLOAD row only when ads are allowed for adUnitId and a
     * context exists. Tablets get a leaderboard row and phones get a medium rectangle.
     */
    private fun insertAdMobAfterSynopsisAndRemoveDivider() {
        if (!AppAdvertisingUtil.canShowAds(adUnitId)) {
            return
        }
        if (context == null) return
        // listData is filled only by updateData, which calls this once the rows exist; a list that
        // already holds an ad row gets no second one.
        if(listData == null) return
        if (listData!!.any { it.type == ProductDetailsDataTypeEnum.AD_MOB_LEADER_BOARD.ordinal || it.type == ProductDetailsDataTypeEnum.AD_MOB_MEDIUM_RECTANGLE.ordinal }) return

        for (dataItem in listData!!) {
            if (dataItem.type != ProductDetailsDataTypeEnum.DOWNLOAD.ordinal) {
                continue
            }

            //Add Ad Mob Here
            val admobDataItem = ProductDetailsDataItem()
            admobDataItem.type = if (Application.instance.appData.isTablet()) ProductDetailsDataTypeEnum.AD_MOB_LEADER_BOARD.ordinal else ProductDetailsDataTypeEnum.AD_MOB_MEDIUM_RECTANGLE.ordinal
            admobDataItem.adSize = if (Application.instance.appData.isTablet()) AdSize.LEADERBOARD else AdSize.MEDIUM_RECTANGLE
            admobDataItem.adUnitId = adUnitId

            val admobDataItemIndex = listData!!.indexOf(dataItem) + 1

            // A divider directly after DOWNLOAD is replaced by the ad. When the ad slot is the
            // last position or beyond, for example DOWNLOAD at index 4 of 5 rows, the ad is
            // appended instead and no divider is removed.
            if (admobDataItemIndex < listData!!.size - 1) {
                if (listData!![admobDataItemIndex].type == ProductDetailsDataTypeEnum.DIVIDER.ordinal) {
                    listData!!.removeAt(admobDataItemIndex)
                }

                listData!!.add(admobDataItemIndex, admobDataItem)
            } else {
                listData!!.add(admobDataItem)
            }

            // Returning right after the insert stops the loop from going on over a list it has
            // just changed, which would throw ConcurrentModificationException.
            return
        }
    }

    /**
     * Each row gets its onResume before the fragment's own; onPause and onDestroy below forward
     * the same way.
     */
    override fun onResume() {
        if (listData != null) {
            for (item in listData!!) {
                item.onResume()
            }
        }

        super.onResume()
    }

    override fun onPause() {
        if (listData != null) {
            for (item in listData!!) {
                item.onPause()
            }
        }

        super.onPause()
    }

    override fun onDestroy() {
        if (listData != null) {
            for (item in listData!!) {
                item.onDestroy()
            }
        }

        super.onDestroy()
    }

    override fun registerForEventBus(): Boolean {
        return true
    }

    /**
     * Refreshes the main list when an item reaches DOWNLOADED and the queue's
     * chaptersCurrentDownloading equals the last chapter index; with 4 chapter rows that index is
     * 3. A null adapter throws inside the try block, and the exception is caught and printed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventDownloadQueueItemStateChangedByCatalogIdAndChapterId(event: EventDownloadQueueItemStateChangedByCatalogIdAndChapterId?) {
        if (event == null || event.state == null || event.queueItem == null) {
            return
        }

        val isDownloading = event.state == DownloadQueueItemStateEnum.DOWNLOADED
        val isLastChapter: Boolean = listDataChapter != null && DownloadSystemService.getQueueData(product!!.catalogId, 0, myProductListId).chaptersCurrentDownloading == listDataChapter!!.size - 1

        if (isDownloading && isLastChapter) {
            try {
                adapter!!.notifyDataSetChanged()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * Refreshes the main list on any DOWNLOADED state, whatever the chapter position.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventDownloadQueueItemStateChangedByCatalogIdAndChapterId(event: EventDownloadQueueItemStateChangedBy?) {
        if (event == null || event.state == null || event.queueItem == null) {
            return
        }

        if (event.state == DownloadQueueItemStateEnum.DOWNLOADED) {
            try {
                adapter!!.notifyDataSetChanged()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * Refreshes the list only when the event asks for the favorite icon to be updated.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventFavorite(event: EventFavorite?) {
        if (event == null) {
            return
        }
        event.updateIconFavorite
        try {
            if (event.updateIconFavorite) {
                adapter!!.notifyDataSetChanged()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * NOT_ON_QUEUE means the item left the download queue, so the list is redrawn to show its
     * download state again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventDownloadQueueItemStateChangedByCatalogIdAndChapterIdCancel(event: EventDownloadQueueItemStateChangedBy?) {
        if (event == null || event.state == null || event.queueItem == null) {
            return
        }

        if (event.state == DownloadQueueItemStateEnum.NOT_ON_QUEUE) {
            try {
                adapter!!.notifyDataSetChanged()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * isHeightFind becomes true for any non-zero new position.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventUpdateHeightFind(event: EventUpdateHeightFind?) {
        if (event == null) {
            return
        }
        event.newPosition
        try {
            isHeightFind = event.newPosition != 0
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * The home button behaves like back, and returning true marks it as handled.
     */
    override fun onHomeButtonPressed(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Both factories write the argument keys that onGetArguments reads; product may be passed as
     * null here, but the fragment later requires it to be non-null.
     */
    companion object {
        @JvmStatic
        fun newInstance(product: Product?, showMediaTypeIcon: Boolean): ProductDetailsFragment {
            val f = ProductDetailsFragment()
            val args = Bundle()
            args.putParcelable("product", product)
            args.putBoolean("showMediaTypeIcon", showMediaTypeIcon)
            f.arguments = args
            return f
        }

        @JvmStatic
        fun newInstanceTitleBack(product: Product?, showMediaTypeIcon: Boolean, titleBack: String): ProductDetailsFragment {
            val f = ProductDetailsFragment()
            val args = Bundle()
            args.putParcelable("product", product)
            args.putBoolean("showMediaTypeIcon", showMediaTypeIcon)
            args.putString("titleBack", titleBack)
            f.arguments = args
            return f
        }
    }

    /**
     * The view model is scoped to this fragment and built through the factory from
     * getViewModelFactory.
     */
    val viewModel by viewModels<ProductDetailsViewModel> { getViewModelFactory(this) }
}
