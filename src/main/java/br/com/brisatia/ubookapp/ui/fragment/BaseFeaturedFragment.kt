/*
 * Shows a remotely configured featured screen either as one vertical list of sections or as a row
 * of tabs whose pages are further instances of this fragment, and turns taps on banners, videos
 * and products into analytics events and navigation. onLoadNewData fetches the sections on the IO
 * dispatcher, filters them into listData and hands over to publishLoadedData on the main thread.
 * publishLoadedData picks paging when hasPaging finds a select_listen_read section, and the plain
 * list otherwise. The adapter built in createAdapterList reports taps through listener objects
 * that call open do...Action hooks, so subclasses can change any reaction. The load state is reset
 * to NOT_LOADED when the cache expires, the configuration changes or the subscription status
 * changes, and validateLoadData then acts on it.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.adapter.FeaturedDataAdapter
import br.com.brisatia.ubookapp.adapter.FeaturedFragmentTabsAdapter
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.backgroundservice.DownloadBackgroundService
import br.com.brisatia.ubookapp.enums.PopupWebMethodType
import br.com.brisatia.ubookapp.enums.ScreenTypeEnum
import br.com.brisatia.ubookapp.event.EventCustomerSubscriptionDataChanged
import br.com.brisatia.ubookapp.event.EventStartGoogleIAB
import br.com.brisatia.ubookapp.model.FeaturedDataItem
import br.com.brisatia.ubookapp.model.FeaturedDataResponseItem
import br.com.brisatia.ubookapp.systemservice.DownloadSystemService
import br.com.brisatia.ubookapp.systemservice.PopupWebSystemService
import br.com.brisatia.ubookapp.ui.activity.BaseActivity
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.FirebaseRemoteConfigUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.UtilKotlin
import br.com.brisatia.ubookapp.utils.Utils

import com.cioccarellia.kite.Kite
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.rahimlis.badgedtablayout.BadgedTabLayout
import com.brisatia.core.ApplicationCore
import com.brisatia.domain.FeaturedData
import com.brisatia.domain.FeaturedDataBanner
import com.brisatia.domain.Product
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.enumerator.LoadStateEnum
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.systemservice.DownloadQueueSystemService
import com.brisatia.systemservice.FeaturedSystemService
import com.brisatia.util.Logger

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import android.widget.Toast
import br.com.brisatia.ubookapp.utils.ResponseUtils
import com.brisatia.domain.ReferenceProduct
import com.brisatia.repository.MyProductRepository
import com.brisatia.systemservice.MyProductSystemService

/**
 * Open so that subclasses can replace the load, adapter and tap hooks; the base class itself also
 * serves as every tab page built in createPagingContent.
 */
open class BaseFeaturedFragment : BackStackFragment() {

    companion object {
        /**
         * Builds the fragment used for each tab page; screenName chooses which remote screen that
         * page loads through getFeaturedData.
         */
        fun newInstance(screenName: String): BaseFeaturedFragment {
            val fragment = BaseFeaturedFragment()
            fragment.screenName = screenName
            return fragment
        }
    }

    var featuredTab: String? = null
    /**
     * Subscription status seen at the last check; validateLoadData compares it with the current
     * status to decide on a reload, and onDataIsAlreadyLoaded refreshes it.
     */
    internal var isSubscriber = false

    protected var list: RecyclerView? = null
    private var listAdapter: FeaturedDataAdapter? = null
    /**
     * Sections of the loaded screen, rebuilt on the IO dispatcher in onLoadNewData and read on the
     * main thread by the adapter, the video helpers and the paging checks. It is null until the
     * first successful load, and a failed load leaves the previous list in place.
     */
    protected var listData: ArrayList<FeaturedDataItem>? = null
    private var viewPager: ViewPager2? = null
    private var tabLayout: BadgedTabLayout? = null
    private var tabAdapter: FeaturedFragmentTabsAdapter? = null
    /**
     * Width in pixels used to size banners in prepareFeaturedData: the screen width less 20dp, or
     * the full screen width once a banner_large section has been seen.
     */
    private var screenWidth: Float = 0f
    private var densityDpiScreen: Float = 0f
    /**
     * Index of the selected tab; setupTabLayout styles this tab as selected and all others as
     * unselected.
     */
    private var tabPosition: Int = 0
    /**
     * Number of tab pages built by createPagingContent; it decides whether the tab row is hidden,
     * fixed or scrollable.
     */
    internal var tabQuantity = 0
    /**
     * Page layout id and title from the last load, copied into every click analytics event sent by
     * this fragment.
     */
    private var layoutId = 0L
    private var layoutTitle = ""

    /**
     * Registered in onResume and removed in onPause; it never intercepts, so every touch still
     * reaches the list's children.
     */
    private val onItemTouchListener = object : RecyclerView.OnItemTouchListener {
        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
            return false
        }

        override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

        override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
    }

    /**
     * Passed to DownloadSystemService.download on a download tap; null here, and subclasses may
     * supply a value.
     */
    protected open val productAccessSource: String? = null

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_featured
    }

    override fun getScreenNameForAnalytics(): String {
        // Falls back to the layout resource id when no screen name is set; for a screen named
        // "home" the result is "Destaques (home)".
        return "Destaques (" + (screenName ?: getFragmentLayout()) + ")"
    }

    override fun getScreenTypeForAnalytics(): String? {
        return "home"
    }

    private fun getMainContentViewId(): Int {
        return R.id.list
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        list = view.findViewById(getMainContentViewId()) as RecyclerView?
        list?.isNestedScrollingEnabled = false

        densityDpiScreen = UIUtil.getScreenDensityDpi(requireContext())
        // Example: on a 1080px wide screen at a density where 20dp is 60px, screenWidth becomes
        // 1020px.
        screenWidth = UIUtil.getScreenWidth() - UtilKotlin.convertDpToPixel(densityDpiScreen, 20f)

        // The loading view stays until publishLoadedData replaces it with the content or the error
        // view.
        showLoadingView()
    }

    override fun needLoadNewData(): Boolean {
        // A fragment that is not resumed does not load new data.
        return isResumed
    }

    override fun onLoadNewData() {
        // Start time handed on to publishLoadedData, so its final log covers fetching and
        // displaying together.
        val totalElapsed = SystemClock.elapsedRealtime()
        val screenName = this.screenName ?: "unknown"
        Logger.d("[BaseFeaturedFragment : onLoadNewData] Start load screen=$screenName")
        showLoadingView()

        // Everything before withContext runs on the IO dispatcher: the remote config reload, the
        // fetch and the building of listData.
        launch(Dispatchers.IO) {
            Utils.elapsedTimeLog(this@BaseFeaturedFragment::class.java.simpleName, "FirebaseRemoteConfigUtil.reloadParams", "screen=$screenName") {
                FirebaseRemoteConfigUtil.reloadParams()
            }

            val remoteData = Utils.elapsedTimeLog(this@BaseFeaturedFragment::class.java.simpleName, "getFeaturedData", "screen=$screenName") {
                getFeaturedData()
            }

            // Copied even when the response failed, so later click events carry the layout id and
            // title of the latest load.
            layoutId = remoteData.layoutId
            layoutTitle = remoteData.title
            if (remoteData.response.success) {
                Utils.elapsedTimeLog(this@BaseFeaturedFragment::class.java.simpleName, "buildListData", "screen=$screenName") {
                    listData = ArrayList()
                    for (value in remoteData.list) {
                        // Digital license bundle sections are kept only when the customer holds at
                        // least one bundle digital license; sections of every other type are kept
                        // as they are.
                        if (value.type == "bundle_digital_licenses_display") {
                            if (!ApplicationCore.shared().customer.bundleDigitalLicenses.isEmpty()) {
                                listData?.add(FeaturedDataItem(value))
                            }
                        } else {
                            listData?.add(FeaturedDataItem(value))
                        }
                    }
                    // Replaces the list just built with its filtered form; see prepareFeaturedData
                    // for the tablet banner rule.
                    listData = prepareFeaturedData()
                }
            }

            Logger.d("[BaseFeaturedFragment : onLoadNewData] IO steps total took ${SystemClock.elapsedRealtime() - totalElapsed}ms screen=$screenName")

            // Only this block must touch the UI
            withContext(Dispatchers.Main) {
                publishLoadedData(remoteData, this@BaseFeaturedFragment, screenName, totalElapsed)
            }
        }
    }

    /**
     * Called from onLoadNewData on the IO dispatcher. The remote config value for this screen name
     * is passed with the name to FeaturedSystemService, and a layout view event is sent for every
     * fetch, whether or not the response succeeded.
     */
    protected open fun getFeaturedData(): FeaturedDataResponseItem {
        val screenName = this.screenName ?: "unknown"

        val start = SystemClock.elapsedRealtime()
        val currentRemoteConfigValue = Utils.elapsedTimeLog(this::class.java.simpleName, "FirebaseRemoteConfigUtil.getCurrentRemoteConfigForScreen", "screen=$screenName") {
            FirebaseRemoteConfigUtil.getCurrentRemoteConfigForScreen(screenName ?: "")
        }
        val remoteData = Utils.elapsedTimeLog(this::class.java.simpleName, "FeaturedSystemService.getDataByName", "screen=$screenName") {
            FeaturedSystemService.getDataByName(screenName, currentRemoteConfigValue)
        }
        AppEvents.onLayoutView(
            layoutId = remoteData.pageLayoutId,
            layoutName = remoteData.title,
            layoutAlias = screenName ?: ""
        )

        Logger.d("[BaseFeaturedFragment : getFeaturedData] IO total took ${SystemClock.elapsedRealtime() - start}ms screen=$screenName")

        // Repackages the service result into the shape that onLoadNewData and publishLoadedData
        // read.
        return FeaturedDataResponseItem(
            remoteData.response,
            remoteData.list,
            remoteData.pageLayoutId,
            remoteData.title,
            remoteData.headerBehavior
        )
    }

    override fun hasCache(): Boolean {
        return true
    }

    /**
     * Detaches the player from each video row on screen, saving its playback progress through the
     * adapter, before a product opens or when the fragment is hidden. The layout manager must be a
     * LinearLayoutManager or a subclass of it, otherwise the cast throws.
     */
    protected fun detachPlayerFromVisibleHolder() {
        val list = list ?: return
        val layoutManager = list.layoutManager ?: return
        val llm = layoutManager as LinearLayoutManager
        val firstVisibleItem = llm.findFirstVisibleItemPosition()
        val lastVisibleItem = llm.findLastVisibleItemPosition()
        for (i in firstVisibleItem..lastVisibleItem) {
            val holder = list.findViewHolderForAdapterPosition(i)
            if (holder is FeaturedDataAdapter.VideoViewHolder) {
                listAdapter?.detachPlayerAndSaveProgress(holder)
            }

        }
    }

    /**
     * Prepares the player for each visible video row that is more than half on screen, or for any
     * visible one when forcePlay is true, and only when Utils.canAutoPlay accepts the video's
     * autoPlay setting. The video used is the first one of the section at the same index in
     * listData.
     */
    protected open fun controlVideoByVisibility(forcePlay: Boolean) {
        val list = list ?: return
        val layoutManager = list.layoutManager ?: return
        val llm = layoutManager as LinearLayoutManager
        val firstVisibleItem = llm.findFirstVisibleItemPosition()
        val lastVisibleItem = llm.findLastVisibleItemPosition()
        for (i in firstVisibleItem..lastVisibleItem) {
            val holder = list.findViewHolderForAdapterPosition(i)
            if (holder is FeaturedDataAdapter.VideoViewHolder) {
                val visibility = getVisibleHeightPercentage(holder.itemView)
                val video = listData?.get(i)?.featuredData?.videos?.get(0)
                // Example: a 400px row showing 300px is 75% visible and starts without forcing;
                // showing 150px, that is 37.5%, it starts only when forcePlay is true.
                if (video != null && (visibility > 50 || forcePlay) && Utils.canAutoPlay(video.autoPlay)) {
                    listAdapter?.setMediaAndPreparePlayer(holder)
                }
            }
        }
    }

    /**
     * Returns the share of the view's height that is on screen, in percent, or 0 when
     * getLocalVisibleRect reports the view fully clipped.
     */
    private fun getVisibleHeightPercentage(view: View): Double {
        val rect = Rect()
        val isVisible = view.getLocalVisibleRect(rect)
        val height = rect.height()
        val heightVisible = height.toDouble()
        val viewVisibleHeight = heightVisible / view.measuredHeight * 100
        return if (isVisible) {
            viewVisibleHeight
        } else {
            0.0
        }
    }

    /**
     * Shows the chat button when EnvironmentUtil allows it and opens the chat home on tap;
     * otherwise the button is hidden. A layout without the button is left as it is.
     */
    protected fun showAiChatIcon() {
        val btAiChat: ImageButton? = view?.findViewById(R.id.btAiChat)

        if (EnvironmentUtil.showAiChatButton()) {
            btAiChat?.visibility = View.VISIBLE

            btAiChat?.setOnClickListener {
                (activity as BaseActivity).run {
                    context?.run {
                        AppUtil.goToAiChatHomeFragment(this)
                    }
                }
            }
        } else {
            btAiChat?.visibility = View.GONE
        }
    }

    /**
     * Same pattern as showAiChatIcon, for the account button, which opens the account screen.
     */
    protected fun showAccountProfileIcon() {
        val btAccount: ImageButton? = view?.findViewById(R.id.btAccount)

        if (EnvironmentUtil.showBtAccountRight()) {
            btAccount?.visibility = View.VISIBLE

            btAccount?.setOnClickListener {
                (activity as BaseActivity).run {
                    context?.run {
                        AppUtil.goToAccountActivity(this)
                    }
                }
            }
        } else {
            btAccount?.visibility = View.GONE
        }
    }

    /**
     * Builds the adapter for listData, attaches it and a layout manager to the list, and connects
     * the adapter's tap callbacks to the do...Action hooks. Nothing happens when the fragment has
     * no context.
     */
    protected open fun createAdapterList() {
        val context = context ?: return

        val screenName = this.screenName ?: "unknown"

        listAdapter = Utils.elapsedTimeLog(this::class.java.simpleName, "createFeaturedFragmentAdapter", "screen=$screenName") {
            createFeaturedFragmentAdapter(context, listData, getCanShowSticker())
        }

        Utils.elapsedTimeLog(this::class.java.simpleName, "updateList", "screen=$screenName") {
            updateList()
        }

        list?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Scroll-driven autoplay is skipped while the app-wide video player is set.
                if (!Application.getInstance().appData.videoPlayerIsSet) {
                    controlVideoByVisibility(false)
                }
            }
        })

        listAdapter?.setBannerListListener(object : FeaturedDataAdapter.BannerListListener {
            override fun onBannerItemClick(
                featuredData: FeaturedData,
                banner: FeaturedDataBanner,
                currentItem: Int,
                position: Int
            ) {
                doBannerItemClickAction(featuredData, banner, currentItem, position)
            }

        })

        listAdapter?.setVideoListListener(object : FeaturedDataAdapter.VideoListListener {
            override fun onVideoItemClick(
                featuredData: FeaturedData,
                currentItem: Int,
                position: Int
            ) {
                doVideoItemClickAction(featuredData, currentItem, position)
            }

        })

        listAdapter?.setProductListListener(object : FeaturedDataAdapter.ProductListListener {
            override fun onProductItemClick(
                view: View,
                product: Product,
                featuredData: FeaturedData,
                currentItem: Int,
                position: Int,
                refAction: ReferenceAction?,
                refScreen: ReferenceScreen?
            ) {
                // The visible video is detached first, so its progress is saved before the product
                // screen opens.
                detachPlayerFromVisibleHolder()
                doProductItemClickAction(
                    view,
                    product,
                    featuredData,
                    currentItem,
                    position,
                    refAction,
                    refScreen
                )
            }

            override fun onProductItemDeleteClick(view: View, product: Product) {
                doProductItemDeleteClickAction(view, product)
            }

            override fun onProductItemDownloadClick(
                view: View,
                product: Product,
                listId: Long,
                refAction: ReferenceAction?,
                refScreen: ReferenceScreen?,
                refActionForSubscription: ReferenceAction?,
                refScreenForSubscription: ReferenceScreen?
            ) {
                doProductItemDownloadClickAction(
                    view,
                    product,
                    listId,
                    refAction,
                    refScreen,
                    refActionForSubscription,
                    refScreenForSubscription
                )
            }

            override fun onProductItemCancelClick(view: View, product: Product, listId: Long) {
                doProductItemCancelClickAction(view, product, listId)
            }

            override fun onProductItemAddToMyProductListClick(
                view: View,
                product: Product,
                listId: Long
            ) {
                doProductItemAddToMyProductListClickAction(view, product, listId)
            }

        })

        listAdapter?.setExchangeProductListListener(object : FeaturedDataAdapter.ExchangeProductListListener {
            override fun onProductItemClick(
                view: View,
                product: Product,
                featuredData: FeaturedData,
                currentItem: Int,
                position: Int,
                refAction: ReferenceAction?,
                refScreen: ReferenceScreen?
            ) {
                // Same order as a normal product tap: detach the visible video, then handle the
                // product.
                detachPlayerFromVisibleHolder()
                doProductItemClickAction(
                    view,
                    product,
                    featuredData,
                    currentItem,
                    position,
                    refAction,
                    refScreen
                )
            }

            override fun onProductExchangeButtonClick(
                view: View,
                product: Product,
                refAction: ReferenceAction?,
                refScreen: ReferenceScreen?
            ) {
                // The video is detached before the exchange flow starts; the reference arguments
                // are not passed on.
                detachPlayerFromVisibleHolder()
                doProductExchangeButtonClickAction(
                    view,
                    product
                )
            }
        })

    }

    /**
     * Subclasses may return another manager, but it must stay a LinearLayoutManager for the casts
     * in the video helpers.
     */
    protected open fun createLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(activity)
    }

    protected open fun createFeaturedFragmentAdapter(
        context: Context,
        listData: ArrayList<FeaturedDataItem>?,
        canShowSticker: Boolean
    ): FeaturedDataAdapter {
        // Both screen references get the same analytics type and name from this fragment.
        return FeaturedDataAdapter(
            context,
            listData,
            canShowSticker,
            ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics()),
            ReferenceScreen(getScreenTypeForAnalytics(), getScreenNameForAnalytics())
        )
    }

    protected open fun doProductItemClickAction(
        view: View,
        product: Product,
        featuredData: FeaturedData,
        currentItem: Int,
        position: Int,
        refAction: ReferenceAction?,
        refScreen: ReferenceScreen?
    ) {
        // Maps template names for analytics: "default" becomes "product_small", "larger" becomes
        // "product_large", and any other name is sent unchanged.
        val appTemplate = if (featuredData.appTemplate == "default") {
            "product_small"
        } else if (featuredData.appTemplate == "larger") {
            "product_large"
        } else {
            featuredData.appTemplate
        }

        // Positions are sent 1-based: the third item (currentItem 2) of the first section
        // (position 0) is reported as item 3 of group 1. Tags ["new", "kids"] are sent as
        // "new;kids".
        AppEvents.onLayoutClick(
            layoutId = layoutId,
            layoutName = layoutTitle,
            layoutAlias = screenName ?: "",
            groupId = featuredData.id,
            groupName = featuredData.carrouselName,
            groupType = appTemplate,
            groupCategoryType = "product",
            groupTags = featuredData.tags.joinToString(";"),
            groupPosition = position + 1,
            groupIsRemoteConfig = featuredData.remoteConfigOnly,
            itemInnerPosition = currentItem + 1,
            itemId = product.catalogId,
            itemName = product.title,
            itemImage = product.coverImage,
            itemDestinationType = "product",
            itemDestinationLink = product.catalogId.toString(),
            itemIsCatalogPlus = product.catalogPlus
        )

        // After the event, AppUtil.processProductAction handles the product with the references
        // the tapped row supplied.
        AppUtil.processProductAction(
            context,
            product,
            refAction,
            refScreen,
            null,
            null
        )
    }

    protected open fun doProductExchangeButtonClickAction(
        view: View,
        product: Product,
    ) {
        AppUtil.processDigitalLicenseExchangeAction(
            context,
            product,
        )
    }

    protected open fun doProductItemDownloadClickAction(
        view: View,
        product: Product,
        listId: Long,
        refAction: ReferenceAction?,
        refScreen: ReferenceScreen?,
        refActionForSubscription: ReferenceAction?,
        refScreenForSubscription: ReferenceScreen?
    ) {
        // requireContext throws if the fragment is no longer attached when the tap arrives.
        DownloadSystemService.download(
            requireContext(),
            product,
            0L,
            productAccessSource,
            listId,
            refAction,
            refScreen,
            null,
            refActionForSubscription,
            refScreenForSubscription,
            null
        )
    }

    /**
     * Empty here, so a delete tap does nothing unless a subclass overrides this.
     */
    protected open fun doProductItemDeleteClickAction(
        view: View,
        product: Product
    ) {
    }

    protected open fun doProductItemCancelClickAction(view: View, product: Product, listId: Long) {
        // Looks up the queued download for this product and list, then stops it by its id from a
        // coroutine.
        val downloadItem = DownloadQueueSystemService.getByCatalogItem(
            product.catalogId,
            product.catalogType,
            0L,
            listId,
            product.engine
        )
        launch {
            DownloadBackgroundService.actionStop(requireContext(), downloadItem.id)
        }
    }

    protected open fun doProductItemAddToMyProductListClickAction(
        view: View,
        product: Product,
        listId: Long,
    ) {
        // The membership check and the choice between add and remove run in this coroutine; the
        // add or remove itself moves to the IO dispatcher.
        launch {
            addToMyProductListFromClick(product, listId, this@BaseFeaturedFragment)
        }
    }

    protected open fun doBannerItemClickAction(
        featuredData: FeaturedData,
        banner: FeaturedDataBanner,
        currentItem: Int,
        position: Int,
    ) {

        // A banner without a type is logged and ignored before any analytics event is sent.
        if (TextUtils.isEmpty(banner.bannerType)) {
            Logger.e("[BaseFeaturedFragment : onBannerPagerItemClick] Banner type is invalid")
            return
        }

        // requireNotNull throws IllegalArgumentException when the banner's height or width is
        // null, so such a tap ends here.
        requireNotNull(banner.height)
        requireNotNull(banner.width)
        // track banner event
        AppEvents.onLayoutClick(
            layoutId = layoutId,
            layoutName = layoutTitle,
            layoutAlias = screenName.orEmpty(),
            groupId = featuredData.id,
            groupName = featuredData.collectionName,
            groupType = featuredData.type,
            groupCategoryType = "banner",
            groupTags = featuredData.tags.joinToString(";"),
            groupPosition = position + 1,
            groupIsRemoteConfig = featuredData.remoteConfigOnly,
            itemInnerPosition = currentItem + 1,
            itemId = banner.id,
            itemName = banner.title,
            itemImage = banner.image,
            itemDestinationType = banner.bannerType,
            itemDestinationLink = getDestinationLink(
                bannerType = banner.bannerType,
                bannerProduct = banner.product,
                bannerUrl = banner.url,
                layoutId = banner.pageLayoutId,
                section = banner.section,
                subscriptionPlanId = banner.subscriptionPlanId,
                mobilePlanId = banner.androidPlanCode
            ),
            itemIsCatalogPlus = banner.product.catalogPlus
        )

        // Each type routes to its own action; "no_action" only logs, and an unknown type is logged
        // as invalid after the click was already tracked. The "layout" and "section" branches need
        // a context and do nothing once the fragment is detached.
        when (banner.bannerType) {
            "external_url" -> {
                doBannerTypeExternalUrlAction(banner.url)
            }
            "internal_url" -> {
                doBannerTypeInternalUrlAction(banner.url)
            }
            "popup_url" -> {
                doBannerTypePopupUrlAction(
                    banner.url,
                    ReferenceAction("banner", banner.url)
                )
            }
            "book" -> {
                doBannerTypeBookAction(
                    banner.product,
                    ReferenceAction("banner", banner.image)
                )
            }
            "layout" -> {
                context?.let {
                    doBannerTypeLayoutAction(it, banner.pageLayoutId)
                }
            }
            "plan" -> {
                doBannerTypePlanAction(
                    banner.subscriptionPlanId,
                    ReferenceAction("banner", banner.title)
                )
            }
            "no_action" -> {
                Logger.d("[BaseFeaturedFragment : onBannerPagerItemClick] Banner with no action clicked")
            }
            "mobile_plan" -> {
                doBannerTypeMobilePlanAction(
                    banner.androidPlanCode,
                    ReferenceAction("banner", banner.title)
                )
            }
            "section" -> {
                context?.let {
                    doOpenSection(it, banner.section)
                }
            }
            else -> {
                Logger.e("[BaseFeaturedFragment : onBannerPagerItemClick] Banner type is invalid")
            }
        }

    }

    protected open fun doVideoItemClickAction(
        featuredData: FeaturedData,
        currentItem: Int,
        position: Int
    ) {
        // Only the first video of the section is used, so the section must hold at least one video
        // or videos[0] throws; an empty type stops before analytics, as with banners.
        if (TextUtils.isEmpty(featuredData.videos[0].bannerType)) {
            Logger.e("[BaseFeaturedFragment : onVideoItemClick] Video type is invalid")
            return
        }
        requireNotNull(featuredData.videos[0].height)
        requireNotNull(featuredData.videos[0].width)

        // track video event
        AppEvents.onLayoutClick(
            layoutId = layoutId,
            layoutName = layoutTitle,
            layoutAlias = screenName.orEmpty(),
            groupId = featuredData.id,
            groupName = featuredData.collectionName,
            groupType = featuredData.type,
            groupCategoryType = "video",
            groupTags = featuredData.tags.joinToString(";"),
            groupPosition = position + 1,
            groupIsRemoteConfig = featuredData.remoteConfigOnly,
            itemInnerPosition = currentItem + 1,
            itemId = featuredData.videos[0].id,
            itemName = featuredData.videos[0].title,
            itemImage = featuredData.videos[0].image,
            itemDestinationType = featuredData.videos[0].bannerType,
            itemDestinationLink = getDestinationLink(
                bannerType = featuredData.videos[0].bannerType,
                bannerProduct = featuredData.videos[0].product,
                bannerUrl = featuredData.videos[0].url,
                layoutId = featuredData.videos[0].pageLayoutId,
                section = featuredData.videos[0].section,
                subscriptionPlanId = featuredData.videos[0].subscriptionPlanId,
                mobilePlanId = ""
            ),
            itemIsCatalogPlus = featuredData.videos[0].product.catalogPlus
        )

        // Same routing as banners, except that there is no "mobile_plan" branch, so that type is
        // logged as invalid here; the reference action carries "video" and the video title.
        when (featuredData.videos[0].bannerType) {
            "external_url" -> {
                doBannerTypeExternalUrlAction(featuredData.videos[0].url)
            }
            "internal_url" -> {
                doBannerTypeInternalUrlAction(featuredData.videos[0].url)
            }
            "popup_url" -> {
                doBannerTypePopupUrlAction(
                    featuredData.videos[0].url,
                    ReferenceAction("video", featuredData.videos[0].title)
                )
            }
            "book" -> {
                doBannerTypeBookAction(
                    featuredData.videos[0].product,
                    ReferenceAction("video", featuredData.videos[0].title)
                )
            }
            "layout" -> {
                context?.let {
                    doBannerTypeLayoutAction(
                        it,
                        featuredData.videos[0].pageLayoutId
                    )
                }
            }
            "plan" -> {
                doBannerTypePlanAction(
                    featuredData.videos[0].subscriptionPlanId,
                    ReferenceAction("video", featuredData.videos[0].title)
                )
            }
            "no_action" -> {
                Logger.d("[BaseFeaturedFragment : onVideoItemClick] Video with no action clicked")
            }
            "section" -> {
                context?.let {
                    doOpenSection(it, featuredData.videos[0].section)
                }
            }
            else -> {
                Logger.e("[BaseFeaturedFragment : onVideoItemClick] Video type is invalid")
            }
        }
    }

    /**
     * Gives the analytics destination for a banner or video: the URL for the three URL types, the
     * catalog id for a book, the page layout or plan id as text, the mobile plan code or the
     * section name. Any other type gives an empty string. Example: type "book" with catalog id 42
     * gives "42".
     */
    fun getDestinationLink(
        bannerType: String,
        bannerProduct: Product,
        bannerUrl: String,
        layoutId: Long,
        section: String,
        subscriptionPlanId: Long,
        mobilePlanId: String
    ): String {
        return when (bannerType) {
            "external_url" -> {
                bannerUrl
            }
            "internal_url" -> {
                bannerUrl
            }
            "popup_url" -> {
                bannerUrl
            }
            "book" -> {
                bannerProduct.catalogId.toString()
            }
            "layout" -> {
                layoutId.toString()
            }
            "plan" -> {
                subscriptionPlanId.toString()
            }
            "mobile_plan" -> {
                mobilePlanId
            }
            "section" -> {
                section
            }
            else -> ""
        }
    }

    /**
     * A null URL does nothing and an empty one is logged; otherwise the URL opens inside the app,
     * titled with the app name, only while a context exists.
     */
    protected open fun doBannerTypeInternalUrlAction(url: String?) {
        if (url != null) {

            if (TextUtils.isEmpty(url)) {
                Logger.e("[BaseFeaturedFragment : doBannerTypeInternalUrlAction] Banner URL is invalid")
                return
            }

            val refScreen = ReferenceScreen(
                getScreenTypeForAnalytics(),
                getScreenNameForAnalytics()
            )

            context?.let {
                Utils.openInternalURL(
                    context = it,
                    url = url,
                    title = Kite.string[R.string.app_name],
                    refScreen = refScreen
                )
            }
        }
    }

    /**
     * A null URL does nothing and an empty one is logged; otherwise Utils.openExternalURL receives
     * the URL with this screen's reference.
     */
    protected open fun doBannerTypeExternalUrlAction(url: String?) {
        if (url != null) {

            if (TextUtils.isEmpty(url)) {
                Logger.e("[BaseFeaturedFragment : doBannerTypeExternalUrlAction] Banner URL is invalid")
                return
            }

            val refScreen = ReferenceScreen(
                getScreenTypeForAnalytics(),
                getScreenNameForAnalytics()
            )

            Utils.openExternalURL(context, url, refScreen)
        }
    }

    protected open fun doBannerTypePopupUrlAction(
        url: String?,
        refAction: ReferenceAction?
    ) {
        if (url != null) {

            if (TextUtils.isEmpty(url)) {
                Logger.e("[BaseFeaturedFragment : doBannerTypePopupUrlAction] Banner URL is invalid")
                return
            }

            // Opened with GET and no post data; the subscription references mark a pricing page
            // reached from a banner.
            PopupWebSystemService.openURL(
                context = context,
                url = url,
                methodType = PopupWebMethodType.GET,
                postData = null,
                refAction = refAction,
                refScreen = ReferenceScreen(
                    getScreenTypeForAnalytics(),
                    getScreenNameForAnalytics()
                ),
                refActionForSubscription = ReferenceAction(
                    "banner",
                    "pricing-page"
                ),
                refScreenForSubscription = ReferenceScreen(
                    getScreenTypeForAnalytics(),
                    getScreenNameForAnalytics()
                ),
                listener = null
            )
        }
    }

    protected open fun doBannerTypeBookAction(
        bannerProduct: Product?,
        refAction: ReferenceAction?
    ) {
        // A null product does nothing; otherwise it is handled like a product tap, with this
        // screen as the reference.
        bannerProduct?.let { product ->
            AppUtil.processProductAction(
                context,
                product,
                refAction,
                ReferenceScreen(
                    getScreenTypeForAnalytics(),
                    getScreenNameForAnalytics()
                ),
                null,
                null
            )
        }

    }

    private fun doBannerTypePlanAction(
        subscriptionPlanId: Long?,
        refAction: ReferenceAction?
    ) {
        // A null plan id does nothing; otherwise checkout opens for that plan with this screen's
        // references.
        subscriptionPlanId?.let {
            AppUtil.gotoCheckoutByPlan(
                context,
                it,
                refAction,
                ReferenceScreen(
                    getScreenTypeForAnalytics(),
                    getScreenNameForAnalytics()
                ),
                ReferenceAction(
                    "Banner",
                    "pricing-page"
                ),
                ReferenceScreen(
                    getScreenTypeForAnalytics(),
                    getScreenNameForAnalytics()
                ),
            )
        }
    }

    private fun doBannerTypeMobilePlanAction(
        mobilePlanId: String?,
        refAction: ReferenceAction?
    ) {

        // The purchase is not started here: an EventStartGoogleIAB is posted on the default
        // EventBus for its subscribers, and a null plan code posts nothing.
        mobilePlanId?.let {
            EventBus.getDefault().post(
                EventStartGoogleIAB(
                    id = it,
                    refAction = refAction,
                    refScreen = ReferenceScreen(
                        getScreenTypeForAnalytics(),
                        getScreenNameForAnalytics()
                    ),
                )
            )
        }
    }

    private fun doBannerTypeLayoutAction(
        context: Context,
        pageLayoutId: Long
    ) {
        // Opens another featured screen for the banner's page layout id.
        AppUtil.goToFeaturedForIdFragment(
            context,
            pageLayoutId
        )
    }

    private fun doOpenSection(
        context: Context,
        section: String
    ) {
        // Maps section names to screens; several names share a screen, for example
        // "featured-audiobooks" and "section-books" both open BOOKS. A name that is not listed
        // does nothing.
        when (section) {
            "featured-audiobooks" -> {
                AppUtil.gotoFeaturedFragmentForCategory(context, ScreenTypeEnum.BOOKS)
            }
            "featured-ebooks" -> {
                AppUtil.gotoFeaturedFragmentForCategory(context, ScreenTypeEnum.EBOOKS)
            }
            "section-abridgments" -> {
                AppUtil.gotoFeaturedFragmentForCategory(context, ScreenTypeEnum.ABRIDGMENTS)
            }
            "section-audiobooks" -> {
                AppUtil.gotoFeaturedFragmentForCategory(context, ScreenTypeEnum.AUDIOBOOKS)
            }
            "featured-newsstand" -> {
                AppUtil.gotoFeaturedFragmentForCategory(context, ScreenTypeEnum.NEWSSTAND)
            }
            "kids" -> {
                AppUtil.goToKidsActivity(context)
            }
            "news" -> {
                AppUtil.openMainNewsFragment(context)
            }
            "section-podcasts" -> {
                AppUtil.gotoFeaturedFragmentForCategory(context, ScreenTypeEnum.PODCAST)
            }
            "radio" -> {
                AppUtil.openRadioCategoryListFragment(context)
            }
            "section-ebooks" -> {
                AppUtil.gotoFeaturedFragmentForCategory(context, ScreenTypeEnum.EBOOKS)
            }
            "featured-uplay" -> {
                AppUtil.gotoFeaturedFragmentForCategory(context, ScreenTypeEnum.UPLAY)
            }
            "featured-abridgments" -> {
                AppUtil.gotoFeaturedFragmentForCategory(context, ScreenTypeEnum.ABRIDGMENTS)
            }
            "featured-podcasts" -> {
                AppUtil.gotoFeaturedFragmentForCategory(context, ScreenTypeEnum.PODCAST)
            }
            "section-education" -> {
                AppUtil.gotoFeaturedFragmentForCategory(context, ScreenTypeEnum.EDUCATION)
            }
            "section-books" -> {
                AppUtil.gotoFeaturedFragmentForCategory(context, ScreenTypeEnum.BOOKS)
            }
            "section-uplay" -> {
                AppUtil.gotoFeaturedFragmentForCategory(context, ScreenTypeEnum.UPLAY)
            }
            "section-newsstand" -> {
                AppUtil.gotoFeaturedFragmentForCategory(context, ScreenTypeEnum.NEWSSTAND)
            }
        }
    }

    // Usada para definir o tempo em que o app é recarregado após a criação
    override fun cacheExpireInterval(): Long {
        // One hour, that is 3,600,000 ms.
        return TimeUnit.HOURS.toMillis(1)
    }

    override fun onCacheExpired() {
        super.onCacheExpired()
        // A load in progress is left alone; otherwise the data is marked stale and
        // validateLoadData runs with that state.
        if (remoteDataLoadState != LoadStateEnum.LOADING) {
            remoteDataLoadState = LoadStateEnum.NOT_LOADED
            validateLoadData()
        }
    }

    override fun validateLoadData() {
        // A change in subscription status since the last check marks the data stale, so content
        // for the new status is loaded. Example: isSubscriber is false and a subscription is now
        // active, so the state becomes NOT_LOADED and true is stored.
        if (isSubscriber != CustomerHelper.isAppSubscriptionActive()) {
            if (remoteDataLoadState != LoadStateEnum.LOADING) {
                remoteDataLoadState = LoadStateEnum.NOT_LOADED
            }
            isSubscriber = CustomerHelper.isAppSubscriptionActive()
        }

        // The base check runs afterwards and sees the state set above.
        super.validateLoadData()
    }

    override fun onBtErrorClick() {
        super.onBtErrorClick()
        validateLoadData()
    }

    override fun onBtNetworkErrorClick() {
        super.onBtNetworkErrorClick()
        validateLoadData()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // A configuration change marks the data stale so the content is rebuilt for the new size;
        // it reloads now only when the fragment is visible.
        if (remoteDataLoadState != LoadStateEnum.LOADING) {
            remoteDataLoadState = LoadStateEnum.NOT_LOADED
            if (this.isVisible) {
                validateLoadData()
            }
        }
        // Tab mode follows the same rules as adjustTabLayoutWidth, read again for the new screen
        // width.
        if (hasPaging()) {
            if (Application.getInstance().appData.isTablet) {
                tabLayout?.tabGravity = TabLayout.GRAVITY_FILL
                if (tabQuantity <= 4) {
                    tabLayout?.tabMode = TabLayout.MODE_FIXED
                } else {
                    val configuration = resources.configuration
                    val dpWidth = configuration.screenWidthDp

                    if (dpWidth <= 800) {
                        tabLayout?.tabMode = TabLayout.MODE_SCROLLABLE
                    } else {
                        tabLayout?.tabMode = TabLayout.MODE_FIXED
                    }
                }
            } else {
                tabLayout?.tabGravity = TabLayout.GRAVITY_FILL
                if (tabQuantity <= 3) {
                    tabLayout?.tabMode = TabLayout.MODE_FIXED
                } else {
                    val configuration = resources.configuration
                    val dpWidth = configuration.screenWidthDp

                    if (dpWidth <= 480) {
                        tabLayout?.tabMode = TabLayout.MODE_SCROLLABLE
                    } else {
                        tabLayout?.tabMode = TabLayout.MODE_FIXED
                    }
                }
            }
        }
    }

    override fun registerForEventBus(): Boolean {
        return true
    }

    override fun onResume() {
        // Items get their lifecycle calls before the fragment's own; before the first load there
        // is no list and nothing is called.
        listData?.let { data ->
            for (itemData in data) {
                itemData.onResume()
            }
        }
        // Added here and removed in onPause, so at most one registration exists at a time.
        list?.addOnItemTouchListener(onItemTouchListener)
        super.onResume()
    }

    override fun onPause() {
        listData?.let { data ->
            for (itemData in data) {
                itemData.onPause()
            }
        }
        list?.removeOnItemTouchListener(onItemTouchListener)
        super.onPause()
    }

    override fun onDestroy() {
        listData?.let { data ->
            for (itemData in data) {
                itemData.onDestroy()
            }
        }
        super.onDestroy()
    }

    override fun onDataIsAlreadyLoaded() {
        super.onDataIsAlreadyLoaded()
        // The data is already present, so only the subscription status is refreshed and the
        // content view shown, without loading.
        launch {
            isSubscriber = CustomerHelper.isAppSubscriptionActive()
            showContentView()
        }
    }

    private fun updateList() {
        // setHasFixedSize(true) lets the RecyclerView skip measuring itself again when the
        // adapter's items change.
        list?.layoutManager = createLayoutManager()
        list?.adapter = listAdapter
        list?.setHasFixedSize(true)
    }

    private fun isBanner(type: String?): Boolean {
        return "banner" == type
    }

    /**
     * Returns an empty list when nothing was built and the list unchanged when hasAds is false;
     * otherwise it returns a copy without the banner_large sections that would be too tall on a
     * tablet.
     */
    private fun prepareFeaturedData(): ArrayList<FeaturedDataItem> {
        if (listData == null) {
            return ArrayList()
        }
        if (!hasAds()) {
            return listData!!
        } else {
            val data = listData
            val newData = ArrayList<FeaturedDataItem>()
            for (itemData in data!!) {
                val isProduct = itemData.featuredData.type == "product"
                newData.add(itemData)
                if (itemData.featuredData.type == "banner_large") {
                    // From the first banner_large section on, screenWidth holds the full screen
                    // width, both for the rest of this pass and for later calls.
                    screenWidth = UIUtil.getScreenWidth()
                }
                val screenHeight = UIUtil.getScreenHeight()

                val bannerHeightFactorRate: Float =
                    itemData.featuredData.height.toFloat() / itemData.featuredData.width

                val bannerHeight = screenWidth * bannerHeightFactorRate

                // Banner height as a percentage of the screen height. Example: a 400x600 section
                // on a 1200px wide tablet is 1800px tall; on a 2000px screen that is 90%, above
                // 70, so a banner_large section is removed.
                val ratio = bannerHeight * 100 / screenHeight

                // Sections are removed only on tablets, and only banner_large ones.
                if (Application.getInstance().appData.isTablet && itemData.featuredData.type == "banner_large" && ratio > 70f) {
                    newData.remove(itemData)
                }
            }
            return newData
        }
    }

    /**
     * Runs on the IO dispatcher; the toast and the redraw switch back to the main thread inside
     * addProductToMyList.
     */
    internal fun doAddToMyProductList(product: Product, listId: Long) {
        launch(Dispatchers.IO) {
            addProductToMyList(product, listId, this@BaseFeaturedFragment)
        }
    }

    /**
     * Same pattern as doAddToMyProductList, for removal.
     */
    internal fun doRemoveFromMyProductList(product: Product, listId: Long) {
        launch(Dispatchers.IO) {
            removeProductFromMyList(product, listId, this@BaseFeaturedFragment)
        }
    }

    /**
     * Subclasses return false to keep every section, which skips the tablet banner check.
     */
    protected open fun hasAds(): Boolean {
        return true
    }

    internal fun hasPaging(): Boolean {
        // Tabs are used only in the two environments checked here, and only when the screen holds
        // a select_listen_read section.
        if (EnvironmentHelper.isBrisatia() || EnvironmentHelper.isBrisatiaPlus()) {
            return getSelectListenReadItem() != null
        }

        return false
    }

    /**
     * Returns the first section of that type, or null when listData is null or has none.
     */
    private fun getSelectListenReadItem(): FeaturedDataItem? {
        listData?.let { data ->
            for (item in data) {
                if (item.featuredData.type == "select_listen_read") {
                    return item
                }
            }
        }
        return null
    }

    /**
     * Used when hasPaging is false: hides the tabs and pager, shows the list and builds its
     * adapter. Nothing happens before data has been loaded.
     */
    internal fun createListContent() {
        if (listData == null) return

        tabLayout = view?.findViewById(R.id.tabs)
        tabLayout?.visibility = View.GONE

        viewPager = view?.findViewById(R.id.viewPager)
        viewPager?.visibility = View.GONE

        list = view?.findViewById(getMainContentViewId())
        list?.visibility = View.VISIBLE
        list?.isNestedScrollingEnabled = false

        createAdapterList()
    }

    /**
     * Used when hasPaging is true: hides the list and adds one tab page per layout of the
     * select_listen_read section, each a new fragment that loads that layout's screen name. The
     * page whose screen name matches initialPagingTab starts selected, otherwise the first.
     */
    internal fun createPagingContent() {
        if (listData == null) return

        list = view?.findViewById(getMainContentViewId())
        list?.visibility = View.GONE

        tabLayout = view?.findViewById(R.id.tabs)
        tabLayout?.visibility = View.VISIBLE
        tabLayout?.setMaxWidthText(Integer.MAX_VALUE)

        viewPager = view?.findViewById(R.id.viewPager)
        viewPager?.visibility = View.VISIBLE

        // Swiping is turned off, so pages change only through the tabs.
        viewPager?.isUserInputEnabled = false

        tabQuantity = 0

        tabAdapter = FeaturedFragmentTabsAdapter(this)
        val initialPagingScreenName = initialPagingTab()

        // Local index of the initial tab, copied into the field once the pager is set; with three
        // layouts and initialPagingTab matching the second, it is 1.
        var tabPosition = 0
        getSelectListenReadItem()?.featuredData?.layouts?.forEach { layout ->
            if (initialPagingScreenName != null && layout.screenName == initialPagingScreenName) {
                tabPosition = tabQuantity
            }
            tabAdapter?.add(
                newInstance(layout.screenName),
                layout.title
            )
            tabQuantity++
        }

        tabLayout?.run {

            // A single tab hides the row, and the pager still shows that page.
            if (tabQuantity == 1) this.visibility = View.GONE
            else {
                setSelectedTabIndicatorColor(
                    Kite.color[Application.getInstance().appData.currentTheme.tabBackgroundColor]
                )

                setBackgroundColor(
                    Kite.color[Application.getInstance().appData.currentTheme.tabBackgroundColor]
                )

                setTabTextColors(
                    Kite.color[Application.getInstance().appData.currentTheme.tabTextColor],
                    Kite.color[Application.getInstance().appData.currentTheme.tabTextColor]
                )
                adjustTabLayoutWidth()
            }

            viewPager?.let {
                it.adapter = tabAdapter
                it.offscreenPageLimit =
                    UIUtil.getAdapterSafeItemCount(tabAdapter, isLowRamDevice())
                this@BaseFeaturedFragment.tabPosition = tabPosition
                it.setCurrentItem(tabPosition, false)
                // The mediator names each tab with its page title from the tabs adapter.
                TabLayoutMediator(this, it) { tab: TabLayout.Tab, position: Int ->
                    tab.text = tabAdapter?.getTitle(position)
                }.attach()
                // For any tab other than the first, the selection is set again from the pager's
                // message queue, after the current pass, and the tab styles are applied again.
                if (tabPosition > 0) {
                    it.post {
                        it.setCurrentItem(tabPosition, false)
                        this@BaseFeaturedFragment.setupTabLayout()
                    }
                }

                setupTabLayout()

                // Selected tabs with a custom view get 25sp bold text in the theme's tab color,
                // and unselected ones 18sp normal grey text; tabs without a custom view keep their
                // default look.
                addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                    override fun onTabSelected(tab: TabLayout.Tab?) {
                        tab?.let { selectedTab ->
                            this@BaseFeaturedFragment.tabPosition = selectedTab.position
                            val tabView = selectedTab.customView

                            tabView?.let {
                                val tabTextView =
                                    it.findViewById<TextView>(R.id.textview_tab_title)

                                tabTextView.textSize = 25f
                                tabTextView.setTypeface(tabTextView.typeface, Typeface.BOLD)
                                tabTextView.setTextColor(Kite.color[Application.getInstance().appData.currentTheme.tabTextColor])
                            }
                        }
                    }

                    override fun onTabUnselected(tab: TabLayout.Tab?) {
                        tab?.let { selectedTab ->
                            val tabView = selectedTab.customView

                            tabView?.let {
                                val tabTextView =
                                    it.findViewById<TextView>(R.id.textview_tab_title)
                                tabTextView.textSize = 18f
                                tabTextView.setTypeface(null, Typeface.NORMAL)
                                tabTextView.setTextColor(Kite.color[R.color.grey_500])
                            }
                        }
                    }

                    override fun onTabReselected(tab: TabLayout.Tab?) {}
                })
            }
        }
    }

    /**
     * Styles every tab that has a custom view: the one at tabPosition large and bold, the others
     * small, normal and grey. Text is not upper-cased and may take any width.
     */
    private fun setupTabLayout() {
        for (i in 0 until tabQuantity) {
            if (this.tabLayout != null || tabQuantity > 1) {
                val tab = this.tabLayout?.getTabAt(i)

                if (tab != null) {
                    val tabView = tab.customView
                    tabView?.let {
                        val tabTextView = it.findViewById<TextView>(R.id.textview_tab_title)

                        tabTextView.isAllCaps = false
                        tabTextView.width = LinearLayout.LayoutParams.WRAP_CONTENT
                        tabTextView.maxWidth = Integer.MAX_VALUE

                        if (i == tabPosition) {
                            tabTextView.textSize = 25f
                            tabTextView.setTypeface(tabTextView.typeface, Typeface.BOLD)
                            Kite.color[Application.getInstance().appData.currentTheme.tabTextColor]
                        } else {
                            tabTextView.textSize = 18f
                            tabTextView.setTypeface(null, Typeface.NORMAL)
                            tabTextView.setTextColor(Kite.color[R.color.grey_500])
                        }

                    }
                }
            }
        }

    }

    private fun adjustTabLayoutWidth() {
        if (Application.getInstance().appData.isTablet) {
            tabLayout?.tabGravity = TabLayout.GRAVITY_FILL
            if (tabQuantity <= 4) {
                tabLayout?.tabMode = TabLayout.MODE_FIXED
            } else {
                val configuration = resources.configuration
                val dpWidth = configuration.screenWidthDp

                if (dpWidth <= 800) {
                    tabLayout?.tabMode = TabLayout.MODE_SCROLLABLE
                } else {
                    tabLayout?.tabMode = TabLayout.MODE_FIXED
                }
            }
        } else {
            tabLayout?.tabGravity = TabLayout.GRAVITY_FILL
            if (tabQuantity <= 3) {
                tabLayout?.tabMode = TabLayout.MODE_FIXED
            } else {
                val configuration = resources.configuration
                val dpWidth = configuration.screenWidthDp

                if (dpWidth <= 480) {
                    tabLayout?.tabMode = TabLayout.MODE_SCROLLABLE
                } else {
                    tabLayout?.tabMode = TabLayout.MODE_FIXED
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventCustomerSubscriptionDataChanged(event: EventCustomerSubscriptionDataChanged?) {
        if (event != null) {
            tabAdapter?.notifyDataSetChanged()
            listAdapter?.notifyDataSetChanged()
        }
    }

    override fun onFragmentVisible() {
        super.onFragmentVisible()
        // On becoming visible, visible videos start even when less than half shown, unless the
        // app-wide player is set.
        if (!Application.getInstance().appData.videoPlayerIsSet) {
            controlVideoByVisibility(true)
        }
    }

    override fun onFragmentNotVisible() {
        super.onFragmentNotVisible()
        // Leaving the screen detaches the visible videos and saves their progress.
        detachPlayerFromVisibleHolder()
    }

    /**
     * Empty hook, called with the header behavior and title after each successful load.
     */
    protected open fun setToolbarLayout(
        headerBehavior: String,
        title: String
    ) {
    }

    /**
     * Screen name of the tab to open first; null opens the first tab.
     */
    protected open fun initialPagingTab(): String? {
        return null
    }

    /**
     * Shows what onLoadNewData fetched, on the main thread: on success the header, then the paging
     * tabs or the single list; on failure the error view with the response's message. The fragment
     * may have been detached while the data loaded, and then nothing is shown.
     */
    private fun publishLoadedData(
        remoteData: FeaturedDataResponseItem,
        fragment: BaseFeaturedFragment,
        screenName: String,
        totalElapsed: Long
    ) {
        if (!fragment.isValidContext()) return

        if (remoteData.response.success) {
            remoteDataLoadState = LoadStateEnum.LOADED
            setToolbarLayout(remoteData.headerBehavior, remoteData.title)
            // The paging choice is made only after listData is set, since hasPaging looks for the
            // select_listen_read section in it.
            if (hasPaging()) {
                createPagingContent()
            } else {
                createListContent()
            }
            showContentView()
        } else {
            // NOT_LOADED lets the next visibility or the error button load again.
            remoteDataLoadState = LoadStateEnum.NOT_LOADED
            showErrorView(ResponseUtils.getResponseMessage(remoteData.response))
        }

        Logger.d("[BaseFeaturedFragment : publishLoadedData] Load total took ${SystemClock.elapsedRealtime() - totalElapsed}ms screen=$screenName")
    }

    /**
     * A tap on a product's list button: a product already in the list is removed from it, any other
     * is added.
     */
    private fun addToMyProductListFromClick(product: Product, listId: Long, fragment: BaseFeaturedFragment) {
        if (MyProductRepository.hasByCatalogIdAndListId(product.catalogId, listId)) {
            fragment.doRemoveFromMyProductList(product, listId)
        } else {
            fragment.doAddToMyProductList(product, listId)
        }
    }

    /**
     * Runs off the main thread. The analytics event is sent before the add, so it fires even if the
     * add fails; the list is redrawn so the product shows its new state.
     */
    private suspend fun addProductToMyList(product: Product, listId: Long, fragment: BaseFeaturedFragment) {
        AppEvents.onAddToList(ReferenceProduct(product.catalogId, product.catalogType, product.title, product.analyticsCategoryName, product.analyticsSubcategoryName, product.catalogPlus))
        val data = MyProductSystemService.add(product.catalogId, 0, listId, false)
        withContext(Dispatchers.Main) {
            // No toast and no redraw when the service reports nothing added or the fragment has
            // lost its context.
            if (data.added && fragment.context != null) {
                Toast.makeText(fragment.context, Kite.string[R.string.favorite_added], Toast.LENGTH_SHORT).show()
                fragment.listAdapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Runs off the main thread, like the add.
     */
    private suspend fun removeProductFromMyList(product: Product, listId: Long, fragment: BaseFeaturedFragment) {
        AppEvents.onRemoveFromList(ReferenceProduct(product.catalogId, product.catalogType, product.title, product.analyticsCategoryName, product.analyticsSubcategoryName, product.catalogPlus))
        val data = MyProductSystemService.remove(product.catalogId, 0, listId)
        withContext(Dispatchers.Main) {
            // No toast and no redraw when the service reports nothing removed or the fragment has
            // lost its context.
            if (data.removed && fragment.context != null) {
                Toast.makeText(fragment.context, Kite.string[R.string.favorite_deleted], Toast.LENGTH_SHORT).show()
                fragment.listAdapter?.notifyDataSetChanged()
            }
        }
    }
}
