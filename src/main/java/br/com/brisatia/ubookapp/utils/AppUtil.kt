/*
 * Routes the app's UI actions to their destinations and supplies the helpers they share.
 * Navigation takes one of three forms: starting an activity from an Intent, pushing a fragment
 * with UtilKotlin.addFragment onto the currentFragmentManager of a BaseActivity, or posting an
 * EventChangeItemNavigation on the default EventBus so that a subscriber switches the navigation
 * item. Helper methods build cover, news and audio URLs by joining a marketplace base URL with a
 * size picked from lists held in the application's appData, and they format durations, greetings
 * and bookmark labels. Logout, last-product and subscription methods change shared state in
 * ApplicationCore.shared() and SharedDataHelper, then announce the change through EventBus or
 * AppEvents. Work that must leave the main thread runs in coroutines of this object or, for
 * category lookups, blocks the caller.
 */
package br.com.brisatia.ubookapp.utils

import android.app.Activity
import android.app.ActivityManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.accessibility.AccessibilityManager

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.backgroundservice.DownloadBackgroundService
import br.com.brisatia.ubookapp.backgroundservice.ProcessIABPurchasesBackgroundService
import br.com.brisatia.ubookapp.enums.InternalUrlWebMethodType
import br.com.brisatia.ubookapp.enums.ItemNavigationEnum
import br.com.brisatia.ubookapp.enums.PopupWebMethodType
import br.com.brisatia.ubookapp.enums.ProductListStyleEnum
import br.com.brisatia.ubookapp.enums.ProductListTypeEnum
import br.com.brisatia.ubookapp.enums.ReaderSystemServiceStateEnum
import br.com.brisatia.ubookapp.enums.ScreenTypeEnum
import br.com.brisatia.ubookapp.event.EventChangeItemNavigation
import br.com.brisatia.ubookapp.event.EventLastProductChanged
import br.com.brisatia.ubookapp.event.EventOpenPopupWeb
import br.com.brisatia.ubookapp.event.EventPlayerBarStateChanged
import br.com.brisatia.ubookapp.listener.OpenNewsReadListener
import br.com.brisatia.ubookapp.listener.OpenProductListener
import br.com.brisatia.ubookapp.systemservice.PlayerSystemService
import br.com.brisatia.ubookapp.systemservice.PopupWebSystemService
import br.com.brisatia.ubookapp.systemservice.ReaderSystemService
import br.com.brisatia.ubookapp.ui.account.profile.views.activity.AccountProfileActivity
import br.com.brisatia.ubookapp.ui.activity.BaseActivity
import br.com.brisatia.ubookapp.ui.activity.CategoryActivity
import br.com.brisatia.ubookapp.ui.activity.MainActivity
import br.com.brisatia.ubookapp.ui.activity.NewsSearchActivity
import br.com.brisatia.ubookapp.ui.activity.PlayerChapterListActivity
import br.com.brisatia.ubookapp.ui.activity.ProductBookmarkListActivity
import br.com.brisatia.ubookapp.ui.activity.ProductDetailsActivity
import br.com.brisatia.ubookapp.ui.activity.TestActivity
import br.com.brisatia.ubookapp.ui.activity.WebViewActivity
import br.com.brisatia.ubookapp.ui.aichat.home.views.AiChatHomeFragment
import br.com.brisatia.ubookapp.ui.aichat.messagelist.views.AiChatMessageListFragment
import br.com.brisatia.ubookapp.ui.aichat.threadlist.views.AiChatThreadListFragment
import br.com.brisatia.ubookapp.ui.customersupport.views.CustomerSupportActivity
import br.com.brisatia.ubookapp.ui.digitallicense.exchange.views.DigitalLicenseExchangeActivity
import br.com.brisatia.ubookapp.ui.digitallicense.list.views.DigitalLicenseListActivity
import br.com.brisatia.ubookapp.ui.fragment.CategoryFragment
import br.com.brisatia.ubookapp.ui.fragment.FeaturedFragmentForAbridgment
import br.com.brisatia.ubookapp.ui.fragment.FeaturedFragmentForAudiobooks
import br.com.brisatia.ubookapp.ui.fragment.FeaturedFragmentForBooks
import br.com.brisatia.ubookapp.ui.fragment.FeaturedFragmentForEbooks
import br.com.brisatia.ubookapp.ui.fragment.FeaturedFragmentForEducation
import br.com.brisatia.ubookapp.ui.fragment.FeaturedFragmentForNewsstand
import br.com.brisatia.ubookapp.ui.fragment.FeaturedFragmentForPodcast
import br.com.brisatia.ubookapp.ui.fragment.FeaturedFragmentForUplay
import br.com.brisatia.ubookapp.ui.fragment.NewsSearchFragment
import br.com.brisatia.ubookapp.ui.fragment.ProductBookmarkListFragment
import br.com.brisatia.ubookapp.ui.fragment.ProductListFragment
import br.com.brisatia.ubookapp.ui.fragment.SearchFragment
import br.com.brisatia.ubookapp.ui.fragment.SearchFragmentNotFullContent
import br.com.brisatia.ubookapp.ui.fragment.news.MainNewsFragment
import br.com.brisatia.ubookapp.ui.kids.activity.KidsMainActivity
import br.com.brisatia.ubookapp.ui.kids.activity.KidsPlayerChapterListActivity
import br.com.brisatia.ubookapp.ui.news.views.FeaturedFragmentForId
import br.com.brisatia.ubookapp.ui.product.details.views.ProductDetailsFragment
import br.com.brisatia.ubookapp.ui.purchasehistory.views.PurchaseHistoryListActivity
import br.com.brisatia.ubookapp.ui.radio.categorylist.views.RadioCategoryListFragment
import br.com.brisatia.ubookapp.ui.radio.details.views.RadioCategoryDetailsFragment
import br.com.brisatia.ubookapp.ui.radio.details.views.RadioCategoryDetailsFragmentForMusic
import br.com.brisatia.ubookapp.ui.start.completeregistration.views.activity.StartCompleteRegistrationActivity
import br.com.brisatia.ubookapp.ui.start.intro.views.activity.StartIntroActivity
import br.com.brisatia.ubookapp.ui.start.login.views.activity.StartLoginActivity
import br.com.brisatia.ubookapp.ui.start.loginmobile.views.activity.StartLoginMobileActivity
import br.com.brisatia.ubookapp.ui.start.marketplace.views.activity.MarketplaceListActivity
import br.com.brisatia.ubookapp.ui.start.signup.views.activity.StartSignUpActivity

import com.cioccarellia.kite.Kite
import com.brisatia.core.ApplicationCore
import com.brisatia.domain.AiChatMessage
import com.brisatia.domain.AiChatSuggestedQuestion
import com.brisatia.domain.AiChatThread
import com.brisatia.domain.Category
import com.brisatia.domain.Customer
import com.brisatia.domain.FeaturedData
import com.brisatia.domain.ImageSize
import com.brisatia.domain.LastProduct
import com.brisatia.domain.LocalBookmark
import com.brisatia.domain.NewsItem
import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter
import com.brisatia.domain.RadioCategory
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.domain.ReferenceSearch
import com.brisatia.domain.SubscriptionAddon
import com.brisatia.enumerator.LoadStateEnum
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.helper.FeaturedDataHelper
import com.brisatia.helper.MarketplaceHelper
import com.brisatia.helper.ProductHelper
import com.brisatia.helper.SharedDataHelper
import com.brisatia.systemservice.AppSystemService
import com.brisatia.systemservice.CustomerSystemService
import com.brisatia.systemservice.CustomerSystemServiceCanAccessProductData
import com.brisatia.util.Logger

import java.text.DateFormat
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone
import java.util.Date

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

import org.greenrobot.eventbus.EventBus

/**
 * Because the object is its own CoroutineScope, the launch calls below need no scope from the
 * caller. The context holds only Dispatchers.Main and no Job, so launched coroutines are not bound
 * to any activity's lifecycle and run until their own work ends. Each launch site passes
 * Dispatchers.IO to move its work off the main thread.
 */
object AppUtil : CoroutineScope {
    override val coroutineContext = Dispatchers.Main

    /**
     * Builds a fresh list on every read, ordered from largest to smallest. Every entry keeps a 2:3
     * width-to-height ratio, from 600x900 down to 150x225. A caller can change the returned list
     * without affecting later reads.
     */
    val allRectangularImageSizes: List<ImageSize>
        get() {
            val imageSizeList = ArrayList<ImageSize>()
            imageSizeList.add(ImageSize(600, 900))
            imageSizeList.add(ImageSize(400, 600))
            imageSizeList.add(ImageSize(200, 300))
            imageSizeList.add(ImageSize(150, 225))

            return imageSizeList
        }

    /**
     * Square counterpart of allRectangularImageSizes, again largest first (600 down to 150) and
     * rebuilt on every read.
     */
    val allSquareImageSizes: List<ImageSize>
        get() {
            val imageSizeList = ArrayList<ImageSize>()
            imageSizeList.add(ImageSize(600, 600))
            imageSizeList.add(ImageSize(400, 400))
            imageSizeList.add(ImageSize(200, 200))
            imageSizeList.add(ImageSize(150, 150))

            return imageSizeList
        }

    /**
     * Despite the name, every entry has equal width and height, from 1600 down to 400, largest
     * first. A new list is built on each read.
     */
    val allNewsRectangularImageSizes: List<ImageSize>
        get() {
            val imageSizeList = ArrayList<ImageSize>()
            imageSizeList.add(ImageSize(1600, 1600))
            imageSizeList.add(ImageSize(1024, 1024))
            imageSizeList.add(ImageSize(600, 600))
            imageSizeList.add(ImageSize(400, 400))

            return imageSizeList
        }

    /**
     * NEW_TASK together with CLEAR_TASK discards every activity in the current task, so
     * MainActivity becomes the only screen and Back leaves the app instead of returning to the
     * caller. NO_ANIMATION suppresses the transition. A null context is ignored.
     */
    fun goToMainActivity(context: Context?) {
        context ?: return

        context.startActivity(MainActivity.newIntent(context).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION))
    }

    /**
     * Sends the user either to the plan list or straight to checkout, and logs the plan-list view
     * first, whichever branch follows. Only a podcast with a positive mainSubscriptionPlanId skips
     * the popup and goes to gotoCheckoutByPlan with that plan. Any other product, or no product,
     * opens the marketplace listPlans page as a POST popup. The same refAction and refScreen are
     * forwarded both as the screen references and as the subscription references.
     */
    fun goToSubscription(context: Context?, product: Product? = null, list: String? = null, refAction: ReferenceAction? , refScreen: ReferenceScreen? ) {
        context ?: return
        AppEvents.onPlanListView(refAction = refAction, refScreen = refScreen)
        var showSubscriptionDialog: Boolean = true
        // Stays 0 only on the popup path, where it is never read. The checkout branch runs only
        // after this value has been set to a positive plan id.
        var subscriptionPlanId: Long = 0
        if (product != null && ProductHelper.isPodcastType(product) && product.mainSubscriptionPlanId > 0) // podcasts dont need the subscription dialog
        {
            showSubscriptionDialog = false
            if (product.mainSubscriptionPlanId > 0) {
                subscriptionPlanId = product.mainSubscriptionPlanId
            }
        }
        if (showSubscriptionDialog) {
            // Form-style POST body. With list = "promo" it becomes autoprice=1&list=promo, and
            // without a list only autoprice=1 is sent. The list value is inserted as given.
            var data: String? = "autoprice=1"
            if (list != null) {
                data = "autoprice=1&list=$list"
            }
            PopupWebSystemService.openURL(
                context,
                MarketplaceHelper.getMarketplaceUrl() + "/backend/listPlans",
                PopupWebMethodType.POST_SUBSCRIPTION,
                data,
                refAction = refAction, refScreen = refScreen, refActionForSubscription = refAction, refScreenForSubscription = refScreen, listener = null
            )
        } else {
            gotoCheckoutByPlan(
                context,
                subscriptionPlanId,
                refAction,
                refScreen,
                refAction,
                refScreen
            )
        }
    }

    /**
     * Logs a support request, then opens the FAQ page. When the environment check below holds, the
     * page is shown as a GET popup through PopupWebSystemService. In every other environment the
     * URL goes to AppLinkUtil.openInternalURL, which decides how to open it. A null context stops
     * the call before the event is logged.
     */
    fun gotoFAQ(context: Context?, pageLayoutUrl: String?, refAction: ReferenceAction?, refScreen: ReferenceScreen?) {
        context ?: return
        AppEvents.onRequestSupport()
        if (EnvironmentHelper.isBrisatia()){
            PopupWebSystemService.openURL(
                context,
                pageLayoutUrl,
                PopupWebMethodType.GET,
                postData = null,
                refAction = refAction, refScreen = refScreen, refActionForSubscription = null, refScreenForSubscription = null, listener = null
            )
        }
        else{
            AppLinkUtil.openInternalURL(context, pageLayoutUrl, refScreen)
        }
    }

    /**
     * Opens baseUrl as a POST popup with a null body and no subscription references. A null
     * context does nothing.
     */
    fun gotoMyData(context: Context?, baseUrl: String?, refAction: ReferenceAction?, refScreen: ReferenceScreen?) {
        context ?: return

        PopupWebSystemService.openURL(
            context,
            baseUrl,
            PopupWebMethodType.POST,
            postData = null,
            refAction = refAction, refScreen = refScreen, refActionForSubscription = null, refScreenForSubscription = null, listener = null
        )
    }

    /**
     * The progress dialog is shown on the calling thread before the IO coroutine starts, so it is
     * already visible while checkoutByPlanAction runs. This method never hides the dialog itself
     * and returns without waiting for the coroutine.
     */
    fun gotoCheckoutByPlan(context: Context?, selectedPlanId: Long, refAction: ReferenceAction?, refScreen: ReferenceScreen?, refActionForSubscription: ReferenceAction?, refScreenForSubscription: ReferenceScreen?) {
        context ?: return

        UIUtil.showProgressDialog(context)

        launch(Dispatchers.IO) {
            checkoutByPlanAction(context, selectedPlanId, refAction, refScreen, refActionForSubscription, refScreenForSubscription)
        }
    }

    /*
     *  Navigation Section
     */


    fun goToAccountNavigationItem() {
        // Each navigation method below only posts an EventChangeItemNavigation and needs no
        // context; a subscriber registered on the default EventBus performs the switch. The post
        // is not sticky, so if no subscriber is registered when it is posted, nothing changes.
        EventBus.getDefault().post(EventChangeItemNavigation(ItemNavigationEnum.ACCOUNT))
    }

    fun goToRadioNavigationItem(toCategories: Boolean) {
        // The second event argument differs by caller: the toCategories flag here, the fromPush
        // flag for news and the query string for search.
        EventBus.getDefault().post(EventChangeItemNavigation(ItemNavigationEnum.RADIO, toCategories))
    }

    fun goToHomeNavigationItem() {
        EventBus.getDefault().post(EventChangeItemNavigation(ItemNavigationEnum.HOME))
    }

    fun goToExploreNavigationItem() {
        EventBus.getDefault().post(EventChangeItemNavigation(ItemNavigationEnum.EXPLORE))
    }

    fun goToDiscoveryNavigationItem() {
        EventBus.getDefault().post(EventChangeItemNavigation(ItemNavigationEnum.DISCOVERY))
    }

    fun goToNewsNavigationItem(fromPush: Boolean) {
        EventBus.getDefault().post(EventChangeItemNavigation(ItemNavigationEnum.NEWS, fromPush))
    }

    fun goToMyProductsNavigationItem() {
        EventBus.getDefault().post(EventChangeItemNavigation(ItemNavigationEnum.MY_PRODUCTS))
    }

    fun goToPodcastNavigationItem() {
        EventBus.getDefault().post(EventChangeItemNavigation(ItemNavigationEnum.PODCAST))
    }

    fun goToNewsstandNavigationItem() {
        EventBus.getDefault().post(EventChangeItemNavigation(ItemNavigationEnum.NEWSSTAND))
    }

    fun goToSearchNavigationItem(query: String) {
        // The query travels inside the event, so the subscriber receives it together with the
        // SEARCH item.
        EventBus.getDefault().post(EventChangeItemNavigation(ItemNavigationEnum.SEARCH, query))
    }

    fun goToAiChatNavigationItem() {
        EventBus.getDefault().post(EventChangeItemNavigation(ItemNavigationEnum.AI_CHAT))
    }

    fun goToLibraryNavigationItem() {
        EventBus.getDefault().post(EventChangeItemNavigation(ItemNavigationEnum.LIBRARY))
    }

    /*
     *  Fragment Activity Section
     */

    fun goToProductBookmarkListActivity(context: Context?, product: Product?) {
        // Both the context and the product must be present. A missing one makes the call a silent
        // no-op, as in the chapter-list methods below.
        context ?: return
        product ?: return

        context.startActivity(ProductBookmarkListActivity.newIntent(context, product))
    }

    fun goToPlayerChapterListActivity(context: Context?, product: Product?, listId: Long) {
        context ?: return
        product ?: return

        context.startActivity(PlayerChapterListActivity.newIntent(context, product, listId))
    }

    fun goToKidsPlayerChapterListActivity(context: Context?, product: Product?, listId: Long ) {
        context ?: return
        product ?: return

        // Same flow as goToPlayerChapterListActivity, but opens the kids chapter list.
        context.startActivity(KidsPlayerChapterListActivity.newIntent(context, product, listId))
    }

    fun goToHomeActivity(context: Context?) {
        context ?: return

        // Restarts the app at the intro screen as the only activity of a fresh task, as
        // goToMainActivity does for the main screen. overridePendingTransition can only be called
        // on an Activity, so with any other context the navigation still happens but only the
        // NO_ANIMATION flag applies.
        context.startActivity(StartIntroActivity.newIntent(context).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION))

        (context as? Activity)?.run {
            //Disable transition animation
            overridePendingTransition(0, 0)
        }
    }

    fun goToHomeLoginActivity(context: Context?) {
        context ?: return

        // The marketplace's hasMobileLogin setting selects the phone-based login screen; otherwise
        // the regular login screen opens.
        if (ApplicationCore.shared().marketplace.hasMobileLogin) {
            context.startActivity(StartLoginMobileActivity.newIntent(context))
        } else {
            context.startActivity(StartLoginActivity.newIntent(context))
        }
    }

    fun goToHomeSignUpActivity(context: Context?) {
        context ?: return

        context.startActivity(StartSignUpActivity.newIntent(context))
    }

    /**
     * Unlike most navigation here, the context is non-null and only a null product stops the call.
     * NO_ANIMATION removes the default transition, so UIUtil.applyFadeAnimation, called right
     * after startActivity, supplies a fade instead.
     */
    fun goToProductDetailsActivity(context: Context, product: Product?, refAction: ReferenceAction?, refScreen: ReferenceScreen?, refSearch: ReferenceSearch? ) {
        product ?: return

        val productDetailsIntent = ProductDetailsActivity.newIntent(context, product, productChapter = null, refAction = refAction, refScreen = refScreen, refSearch = refSearch)
        productDetailsIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        context.startActivity(productDetailsIntent)
        UIUtil.applyFadeAnimation(context)
    }

    /**
     * Opens a product from a list or carousel, and ignores it when catalogId is 0. Series are
     * routed by their engine string: "serie" pushes a ProductListFragment of type SERIE,
     * "serie-with-details" pushes ProductDetailsFragment, and any other engine only logs an error.
     * Other products open ProductDetailsFragment only when the context is an Activity; otherwise
     * nothing happens. Both fragment paths cast the context to BaseActivity.
     */
    fun processProductAction(context: Context?, product: Product?, refAction: ReferenceAction?, refScreen: ReferenceScreen?, refSearch: ReferenceSearch?, refActionForCarousel: ReferenceAction?) {
        context ?: return
        product ?: return
        if (product.catalogId == 0L) {
            return
        }

        if (product.isSerie) {
            val engine = product.engine
            if (engine == "serie") {
                goToSerieProductListFragment(context, product, refAction = refAction, refScreen = refScreen, refSearch = refSearch, refActionForCarousel = refActionForCarousel)
            } else if (engine == "serie-with-details") {
                goToProductDetailsFragment(context, product, refAction = refAction, refScreen = refScreen, refSearch = refSearch)
            } else {
                Logger.e("[AppUtil : processProductAction] Invalid series engine")
            }
        } else {
            if (context is Activity) {
                goToProductDetailsFragment(context, product, refAction = refAction, refScreen = refScreen, refSearch = refSearch)
            }

        }
    }

    /**
     * Uses the same catalogId-0 and Activity checks as processProductAction. The exchange screen
     * is started with NEW_TASK.
     */
    fun processDigitalLicenseExchangeAction(context: Context?, product: Product?) {
        context ?: return
        product ?: return
        if (product.catalogId == 0L) {
            return
        }

        if (context is Activity) {
            context.startActivity(DigitalLicenseExchangeActivity.newIntent(context, product).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    /**
     * Overload used with screen references. The newsAround list must be non-null, because the !!
     * throws before the private method's own null check is reached.
     */
    fun processNewsItemAction(context: Context?, newsItem: NewsItem?, newsAround: ArrayList<NewsItem>?, refAction: ReferenceAction?, refScreen: ReferenceScreen?) {
        context ?: return
        newsItem ?: return
        if (newsItem.newsItemId == 0L) {
            return
        }

        goToNewsItemDetailsActivity(context, newsItem, newsAround!!, refAction = refAction, refScreen = refScreen)
    }

    /**
     * Overload used with subscription references and search audio. Here a null newsAround reaches
     * goToNewsItemDetailsActivity, which returns quietly. Both overloads ignore a newsItemId of 0.
     */
    fun processNewsItemAction(context: Context?, newsItem: NewsItem?, newsAround: ArrayList<NewsItem>?, isNewsSearchAudio: Boolean, refActionForSubscription: ReferenceAction?, refScreenForSubscription: ReferenceScreen?) {
        context ?: return
        newsItem ?: return
        if (newsItem.newsItemId == 0L) {
            return
        }

        goToNewsItemDetailsActivity(context, newsItem, newsAround, isNewsSearchAudio, refActionForSubscription = refActionForSubscription, refScreenForSubscription = refScreenForSubscription)
    }

    /**
     * Switches the navigation item to RADIO first, then pushes the category list onto the current
     * fragment stack; openRadioCategoryListFragment below does only the push. The context must be
     * a BaseActivity, or the cast throws.
     */
    fun goToRadioCategoryList(context: Context) {
        EventBus.getDefault().post(EventChangeItemNavigation(ItemNavigationEnum.RADIO, true))
        val fragment = RadioCategoryListFragment.newInstance()
        UtilKotlin.addFragment(fragment, (context as BaseActivity).currentFragmentManager)
    }

    fun openRadioCategoryListFragment(context: Context) {
        val fragment = RadioCategoryListFragment.newInstance()
        UtilKotlin.addFragment(fragment, (context as BaseActivity).currentFragmentManager)
    }

    /**
     * Although the parameter is nullable, the context must be a non-null BaseActivity, or the cast
     * fails. The true argument matches the NEWS case of gotoFeaturedFragmentForCategory.
     */
    fun openMainNewsFragment(context: Context?) {
        val fragment = MainNewsFragment.newInstance(true)
        UtilKotlin.addFragment(fragment, (context as BaseActivity).currentFragmentManager)
    }

    fun openProductBookmarkListFragment(context: Context?, product: Product) {
        val fragment = ProductBookmarkListFragment.newInstance(product)
        UtilKotlin.addFragment(fragment, (context as BaseActivity).currentFragmentManager)
    }

    /**
     * Returns silently for a null category or a non-Activity context. In the music app the details
     * use RadioCategoryDetailsFragmentForMusic, which is assigned to a
     * RadioCategoryDetailsFragment variable and must therefore be a subclass of it.
     */
    fun openRadioCategoryDetail(context: Context?, radioCategory: RadioCategory?) {
        context ?: return
        radioCategory ?: return
        if (context !is Activity) {
            return
        }

        EventBus.getDefault().post(EventChangeItemNavigation(ItemNavigationEnum.RADIO, true))
        val fragment: RadioCategoryDetailsFragment = if (EnvironmentHelper.isMusicApp()) {
            RadioCategoryDetailsFragmentForMusic.newInstance(radioCategory)
        } else {
            RadioCategoryDetailsFragment.newInstance(radioCategory)
        }
        UtilKotlin.addFragment(fragment, (context as BaseActivity).currentFragmentManager)
    }

    /**
     * Pushes a LIST-style ProductListFragment of type SERIE built from the product. Only
     * processProductAction calls it.
     */
    private fun goToSerieProductListFragment(context: Context?, product: Product, refAction: ReferenceAction?, refScreen: ReferenceScreen?, refSearch: ReferenceSearch?, refActionForCarousel: ReferenceAction?) {
        val fragment = ProductListFragment.newInstance(product, ProductListTypeEnum.SERIE, ProductListStyleEnum.LIST, refAction = refAction, refScreen = refScreen, refSearch = refSearch, refActionForCarousel = refActionForCarousel)
        UtilKotlin.addFragment(fragment, (context as BaseActivity).currentFragmentManager)
    }

    /**
     * Non-null overload that lets the caller choose the list style. The nullable overload further
     * down always uses LIST.
     */
    fun goToProductListFragmentFromSearch(context: Context, searchTerms: String, searchFilterType: String, productListStyle: ProductListStyleEnum, refAction: ReferenceAction?, refScreen: ReferenceScreen?, refSearch: ReferenceSearch?, refActionForCarousel: ReferenceAction?) {
        val fragment = ProductListFragment.newInstance(searchTerms, searchFilterType, productListStyle, refAction = refAction, refScreen = refScreen, refSearch = refSearch, refActionForCarousel = refActionForCarousel)
        UtilKotlin.addFragment(fragment, (context as BaseActivity).currentFragmentManager)
    }

    /**
     * Opens details with no chapter preselected. The product is passed as received, so null is not
     * filtered here; its only caller, processProductAction, checks it first.
     */
    private fun goToProductDetailsFragment(context: Context?, product: Product?, refAction: ReferenceAction?, refScreen: ReferenceScreen?, refSearch: ReferenceSearch?) {
        val fragment = ProductDetailsFragment.newInstance(product, refAction = refAction, refScreen = refScreen, productChapter = null, refSearch =  refSearch)
        UtilKotlin.addFragment(fragment, (context as BaseActivity).currentFragmentManager)
    }

    /**
     * Pushes the featured screen for a content section. Only BOOKS uses featuredTab; every other
     * case ignores it. NEWS reuses MainNewsFragment with the same argument as
     * openMainNewsFragment. Each branch needs the context to be a BaseActivity.
     */
    fun gotoFeaturedFragmentForCategory(context: Context?, screenTypeEnum: ScreenTypeEnum, featuredTab: String? = null) {
        when (screenTypeEnum) {
            ScreenTypeEnum.AUDIOBOOKS -> {
                val fragment = FeaturedFragmentForAudiobooks.newInstance()
                UtilKotlin.addFragment(fragment, (context as BaseActivity).currentFragmentManager)
            }
            ScreenTypeEnum.PODCAST -> {
                val fragment = FeaturedFragmentForPodcast.newInstance()
                UtilKotlin.addFragment(fragment, (context as BaseActivity).currentFragmentManager)
            }
            ScreenTypeEnum.UPLAY -> {
                val fragment = FeaturedFragmentForUplay.newInstance()
                UtilKotlin.addFragment(fragment, (context as BaseActivity).currentFragmentManager)
            }
            ScreenTypeEnum.NEWSSTAND -> {
                val fragment = FeaturedFragmentForNewsstand.newInstance()
                UtilKotlin.addFragment(fragment, (context as BaseActivity).currentFragmentManager)
            }
            ScreenTypeEnum.ABRIDGMENTS -> {
                val fragment = FeaturedFragmentForAbridgment.newInstance()
                UtilKotlin.addFragment(fragment, (context as BaseActivity).currentFragmentManager)
            }
            ScreenTypeEnum.EBOOKS -> {
                val fragment = FeaturedFragmentForEbooks.newInstance()
                UtilKotlin.addFragment(fragment, (context as BaseActivity).currentFragmentManager)
            }
            ScreenTypeEnum.BOOKS -> {
               val fragment = FeaturedFragmentForBooks.newInstance(featuredTab)
               UtilKotlin.addFragment(fragment, (context as BaseActivity).currentFragmentManager)
            }
            ScreenTypeEnum.EDUCATION -> {
                val fragment = FeaturedFragmentForEducation.newInstance()
                UtilKotlin.addFragment(fragment, (context as BaseActivity).currentFragmentManager)
            }
            ScreenTypeEnum.NEWS -> {
               val fragment = MainNewsFragment.newInstance(true)
               UtilKotlin.addFragment(fragment, (context as BaseActivity).currentFragmentManager)
            }
        }
    }

    /**
     * Pushes a featured screen built from a page layout id rather than a fixed section.
     */
    fun goToFeaturedForIdFragment(context: Context, pageLayoutId: Long){
        val fragment = FeaturedFragmentForId.newInstance(pageLayoutId)
        UtilKotlin.addFragment(fragment, (context as BaseActivity).currentFragmentManager)
    }

    /**
     * Opens the details fragment with the given chapter. The refAction is always built here as
     * related-content with the product title, regardless of the caller, while refScreen and
     * refSearch pass through. processProductUplayAction below performs the same steps.
     */
    fun processProductPodcastAction(context: Context, product: Product, productChapter: ProductChapter?, refScreen: ReferenceScreen?, refSearch: ReferenceSearch?, myProductListId: Long, position: Int) {
        needShowMediaTypeIcon(product)
        val fragment = ProductDetailsFragment.newInstance(product, productChapter = productChapter, refAction = ReferenceAction("related-content", product.title), refScreen = refScreen, refSearch = refSearch)
        UtilKotlin.addFragment(fragment, (context as BaseActivity).currentFragmentManager)
    }

    fun processProductUplayAction(context: Context, product: Product, productChapter: ProductChapter?, refScreen: ReferenceScreen?, refSearch: ReferenceSearch?, myProductListId: Long, position: Int) {
        needShowMediaTypeIcon(product)
        val fragment = ProductDetailsFragment.newInstance(product, productChapter = productChapter, refAction = ReferenceAction("related-content", product.title), refScreen = refScreen, refSearch = refSearch)
        UtilKotlin.addFragment(fragment, (context as BaseActivity).currentFragmentManager)
    }

    /**
     * Opens the news reader through openNewsRead, with fadeAnimation on and a listener carrying
     * the screen references. A null item or list returns without doing anything.
     */
    private fun goToNewsItemDetailsActivity(context: Context?, newsItem: NewsItem?, newsAround: ArrayList<NewsItem>?, refAction: ReferenceAction?, refScreen: ReferenceScreen?) {
        newsItem ?: return
        newsAround ?: return

        openNewsRead(context, newsAround, newsItem, false, true, GoToNewsItemDetailsListener(context, refAction, refScreen))
    }

    /**
     * Same as the overload above, but forwards isNewsSearchAudio and uses
     * GoToNewsItemDetailsListener2 with the subscription references.
     */
    private fun goToNewsItemDetailsActivity(context: Context?, newsItem: NewsItem?, newsAround: ArrayList<NewsItem>?, isNewsSearchAudio: Boolean, refActionForSubscription: ReferenceAction?, refScreenForSubscription: ReferenceScreen?) {
        newsItem ?: return
        newsAround ?: return

        openNewsRead(context, newsAround, newsItem, isNewsSearchAudio, true, GoToNewsItemDetailsListener2(context, refActionForSubscription, refScreenForSubscription))
    }

    /**
     * PlayerUtil.terminate runs before the kids screen starts, so anything playing stops during
     * the switch.
     */
    fun goToKidsActivity(context: Context?) {
        context ?: return

        PlayerUtil.terminate()
        context.startActivity(KidsMainActivity.newIntent(context).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /**
     * Also stops the player before opening TestActivity.
     */
    fun goToTestActivity(context: Context?) {
        context ?: return

        PlayerUtil.terminate()
        context.startActivity(TestActivity.newIntent(context))
    }


    /**
     * Returns true for every catalogType except "uplay". For example, "podcast" gives true and
     * "uplay" gives false.
     */
    fun needShowMediaTypeIcon(product: Product): Boolean {
        return product.catalogType != "uplay"
    }

    /**
     * Scans the customer's bundleDigitalLicenses in order and returns the first one whose product
     * has the same catalogId. A null product, an empty list or no match all give null.
     */
    fun getExchangeableDigitalLicense(product: Product?): SubscriptionAddon? {
        val digitalLicenseList = ApplicationCore.shared().customer.bundleDigitalLicenses
        digitalLicenseList.forEach {
            product ?: return null
            if(it.product.catalogId == product.catalogId){
                return it
            }
        }
        return null
    }

    /**
     * Returns the delivery date of the first license in bundleDigitalLicenses with a matching
     * catalogId, or an empty string when none matches.
     */
    fun getExpireDateFromExchangeableProduct(product: Product, fullDate: Boolean): String {
        val digitalLicenseList = ApplicationCore.shared().customer.bundleDigitalLicenses
        digitalLicenseList.forEach {
            if(it.product.catalogId == product.catalogId){
                if (fullDate){
                    // The formatter uses the device locale's SHORT date style with the UTC time
                    // zone, so the calendar day matches the stored value. For example, a delivery
                    // at 00:00 UTC on a device three hours behind UTC would otherwise print as the
                    // previous day.
                    return DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(
                        it.deliveryScheduledTo
                    )
                } else {
                    return DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(
                        it.deliveryScheduledTo
                    )
                }
            }
        }
        return ""
    }

    /**
     * Shows all products of a carousel as a plain list. goToSeeMoreFromCarousel below uses the
     * carousel's own style instead.
     */
    fun goToProductListFragmentFromCarousel(context: Context?, carouselId: Long, refAction: ReferenceAction?, refScreen: ReferenceScreen?, refSearch: ReferenceSearch?, refActionForCarousel: ReferenceAction?) {
        context ?: return

        val fragment = ProductListFragment.newInstance(carouselId, ProductListTypeEnum.CAROUSEL, ProductListStyleEnum.LIST, refAction = refAction, refScreen = refScreen, refSearch = refSearch, refActionForCarousel = refActionForCarousel)
        UtilKotlin.addFragment(fragment, (context as BaseActivity).currentFragmentManager)
    }

    fun goToSeeMoreFromCarousel(context: Context?, carouselId: Long, carouselStyle: String, refAction: ReferenceAction?, refScreen: ReferenceScreen?, refSearch: ReferenceSearch?, refActionForCarousel: ReferenceAction?) {
        context ?: return

        // ProductListStyleEnum.fromValue turns the carousel's style string into a list style; how
        // unknown strings are handled is up to that enum.
        val fragment = ProductListFragment.newInstance(carouselId, ProductListTypeEnum.CAROUSEL, ProductListStyleEnum.fromValue(carouselStyle), refAction = refAction, refScreen = refScreen, refSearch = refSearch, refActionForCarousel = refActionForCarousel)
        UtilKotlin.addFragment(fragment, (context as BaseActivity).currentFragmentManager)
    }

    /**
     * A null categoryName becomes an empty string, so the fragment always receives a name. Both
     * ids are forwarded as given.
     */
    fun goToProductListFragmentFromCategory(context: Context?, categoryId: Long, subCategoryId: Long, categoryName: String?, refAction: ReferenceAction?, refScreen: ReferenceScreen?, refSearch: ReferenceSearch?, refActionForCarousel: ReferenceAction?) {
        context ?: return

        val finalCategoryName = categoryName ?: ""
        val fragment = ProductListFragment.newInstance(categoryId, subCategoryId, finalCategoryName, ProductListStyleEnum.LIST, refAction = refAction, refScreen = refScreen, refSearch = refSearch, refActionForCarousel = refActionForCarousel)
        UtilKotlin.addFragment(fragment, (context as BaseActivity).currentFragmentManager)
    }

    /**
     * Nullable overload, but searchTerms and searchFilterType must still be non-null, because the
     * !! throws otherwise. The style is always LIST.
     */
    fun goToProductListFragmentFromSearch(context: Context?, searchTerms: String?, searchFilterType: String?, refAction: ReferenceAction?, refScreen: ReferenceScreen?, refSearch: ReferenceSearch?, refActionForCarousel: ReferenceAction?) {
        context ?: return

        val fragment = ProductListFragment.newInstance(searchTerms!!, searchFilterType!!, ProductListStyleEnum.LIST, refAction = refAction, refScreen = refScreen, refSearch = refSearch, refActionForCarousel = refActionForCarousel) as ProductListFragment
        UtilKotlin.addFragment(fragment, (context as BaseActivity).currentFragmentManager)
    }

    fun goToPurchaseHistoryActivity(context: Context?) {
        context ?: return

        context.startActivity(PurchaseHistoryListActivity.newIntent(context))
    }

    fun goToDigitalLicenseListActivity(context: Context?) {
        context ?: return

        context.startActivity(DigitalLicenseListActivity.newIntent(context))
    }

    fun goToSubcategoryActivity(context: Context?, category: Category?) {
        context ?: return

        context.startActivity(CategoryActivity.newIntent(context, category))
    }

    /**
     * Both strings default to empty, so callers can open support without a preset title or
     * category.
     */
    fun goToCustomerSupportActivity(context: Context?, toolbarTitle: String = "", selectedCategory: String = "") {
        context ?: return

        context.startActivity(CustomerSupportActivity.newIntent(context, toolbarTitle, selectedCategory))
    }

    /**
     * The marketplace flag useGroupedSearch chooses between the grouped SearchFragment, which
     * takes only the query, and SearchFragmentNotFullContent, which also takes contentTypeEnum.
     */
    fun goToSearchFragment(context: Context?, query: String, contentTypeEnum: String?) {
        context ?: return

        val fragment = if (ApplicationCore.shared().marketplace.useGroupedSearch) SearchFragment.newInstance(query) else SearchFragmentNotFullContent.newInstance(
            query, contentTypeEnum
        )

        UtilKotlin.addFragment(fragment, (context as BaseActivity).currentFragmentManager)
    }

    fun goToAiChatHomeFragment(context: Context?) {
        context ?: return

        val fragment = AiChatHomeFragment.newInstance()

        UtilKotlin.addFragment(fragment, (context as BaseActivity).currentFragmentManager)
    }

    fun goToAiChatThreadListFragment(context: Context?) {
        context ?: return

        val fragment = AiChatThreadListFragment.newInstance()

        UtilKotlin.addFragment(fragment, (context as BaseActivity).currentFragmentManager)
    }

    /**
     * Only a category with a positive id is passed on. A null category, or one with an id of 0 or
     * less, opens CategoryFragment with null.
     */
    fun goToCategoryFragment(context: Context?, category: Category?) {
        context ?: return

        val fragment = if (category != null && category.id > 0) {
            CategoryFragment.newInstance(category)
        } else {
            CategoryFragment.newInstance(null)
        }

        UtilKotlin.addFragment(fragment, (context as BaseActivity).currentFragmentManager)
    }

    /**
     * runBlocking makes the calling thread wait until categoryLookup, running on the IO
     * dispatcher, finishes. The lookup writes its result into the Ref.ObjectRef holder, whose
     * element starts as null, so no match returns null. Called on the main thread, this blocks the
     * UI for the length of the lookup.
     */
    fun getCategory(categoryId: Long): Category? {
        val category: Ref.ObjectRef<Category?> = Ref.ObjectRef()
        runBlocking(Dispatchers.IO) {
            categoryLookup(categoryId, category)
        }
        return category.element
    }

    /**
     * Same blocking pattern as getCategory, with the subcategory looked up under the given
     * categoryId.
     */
    fun getSubcategory(categoryId: Long, subcategoryId: Long): Category? {
        val subcategory: Ref.ObjectRef<Category?> = Ref.ObjectRef()
        runBlocking(Dispatchers.IO) {
            subcategoryLookup(categoryId, subcategoryId, subcategory)
        }
        return subcategory.element
    }

    /**
     * Maps a section name to the catalog types searched for it. For example, "book" gives [book,
     * ebook], "audiobook" gives only [book], and "newsstand" gives four types. Any other value
     * logs a debug message and returns an empty list. Each call returns a new list.
     */
    fun getSearchType(contentTypeEnum: String): ArrayList<String>{
        val searchType = ArrayList<String>()

        when (contentTypeEnum) {
            "podcast" -> {
                searchType.add("podcast")
                return searchType
            }
            "abridgment" -> {
                searchType.add("abridgment")
                searchType.add("ebook-abridgment")
                return searchType
            }
            "book" -> {
                searchType.add("book")
                searchType.add("ebook")
                return searchType
            }
            "ebook" -> {
                searchType.add("ebook")
                return searchType
            }
            "uplay" -> {
                searchType.add("uplay")
                return searchType
            }
            "audiobook" -> {
                searchType.add("book")
                return searchType
            }
            "newsstand" -> {
                searchType.add("magazine")
                searchType.add("newspaper")
                searchType.add("ebook-magazine")
                searchType.add("ebook-newspaper")
                return searchType
            }
        }
        Logger.d("[AppUtil : getSearchType] Invalid parameter")
        return searchType
    }

    fun goToNewsSearchFragment(context: Context?, query: String?) {
        context ?: return

        val fragment = NewsSearchFragment.newInstance(query)
        UtilKotlin.addFragment(fragment, (context as BaseActivity).currentFragmentManager)
    }

    /**
     * Activity counterpart of goToNewsSearchFragment; here the query must be non-null.
     */
    fun goToNewsSearchActivity(context: Context?, query: String) {
        context ?: return

        context.startActivity(NewsSearchActivity.newIntent(context, query))
    }

    fun goToMarketplaceListActivity(context: Context?) {
        context ?: return

        context.startActivity(MarketplaceListActivity.newIntent(context))
    }

    fun goToAccountActivity(context: Context?) {
        context ?: return

        context.startActivity(AccountProfileActivity.newIntent(context))
    }

    /**
     * The context is used only for the null check; the switch itself is the ACCOUNT navigation
     * event.
     */
    fun goToProfile(context: Context?) {
        context ?: return

        goToAccountNavigationItem()
    }

    /**
     * The intent is built from Application.instance rather than from the context. The context is
     * used only to start it, with NO_ANIMATION.
     */
    fun goToHomeCompleteRegisterActivity(context: Context?) {
        context ?: return

        val intent = Intent(Application.instance, StartCompleteRegistrationActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        context.startActivity(intent)
    }

    /**
     * A null context, URL or title makes the call a no-op. GET with empty postData is the default,
     * and callers pass POST and a body to submit data.
     */
    fun goToWebViewActivity(context: Context?, title: String?, url: String?, methodType: InternalUrlWebMethodType = InternalUrlWebMethodType.GET, postData: String = "") {
        context ?: return
        url ?: return
        title ?: return

        context.startActivity(WebViewActivity.newIntent(context, url, title, methodType, postData))
    }

    /**
     * Overload without a title; only the context and URL are required.
     */
    fun goToWebViewActivity(context: Context?, url: String?, methodType: InternalUrlWebMethodType = InternalUrlWebMethodType.GET, postData: String = "") {
        context ?: return
        url ?: return

        context.startActivity(WebViewActivity.newIntent(context, url, methodType, postData))
    }

    /*
     * Helper Section
     */

    fun getImageUrlFromNameAndSize(catalogId: Long, catalogType: String, imageName: String?, size: Int): String {
        // Square request: the same size serves as both width and height, which makes the
        // five-argument overload pick from the square size list.
        return getImageUrlFromNameAndSize(catalogId, catalogType, imageName, size, size)
    }

    /**
     * Builds a cover URL from the marketplace media URL, the catalog id, a chosen size and the
     * image name; a null imageName returns an empty string. Equal width and height choose from the
     * square list, and unequal ones from the rectangular list. The types ebook, ebook-magazine,
     * ebook-newspaper and ebook-abridgment use the ebook-cover-image path, and all other types use
     * book-cover-image.
     */
    fun getImageUrlFromNameAndSize(catalogId: Long, catalogType: String, imageName: String?, width: Int, height: Int): String {
        var imageUrl = ""

        imageName ?: return imageUrl

        val marketplaceMediaUrl = MarketplaceHelper.getMarketplaceMediaUrl()

        val imageToDownloadSize: ImageSize = if (width == height) {
            getImageSizeFromSize(width)
        } else {
            getImageSizeFromSize(width, height)
        }

        // Example, assuming the rectangular list holds the sizes of allRectangularImageSizes:
        // catalogId 42, type "ebook", image "c.jpg" and a 180x270 request pick 200x300 and give
        // <media>/catalog/ebook-cover-image/42/200x300/c.jpg.
        imageUrl = if ("ebook" == catalogType || "ebook-magazine" == catalogType || "ebook-newspaper" == catalogType || "ebook-abridgment" == catalogType) {
            "$marketplaceMediaUrl/catalog/ebook-cover-image/$catalogId/${imageToDownloadSize.width}x${imageToDownloadSize.height}/$imageName"
        } else {
            "$marketplaceMediaUrl/catalog/book-cover-image/$catalogId/${imageToDownloadSize.width}x${imageToDownloadSize.height}/$imageName"
        }

        Logger.v("[AppUtil : getImageUrlFromNameAndSize] Image to download (${imageToDownloadSize.width}x${imageToDownloadSize.height}): $imageUrl")

        return imageUrl
    }

    /**
     * News variant. A null imageName gives an empty string, and only the width of the chosen size
     * goes into the path.
     */
    fun getNewsImageUrl(newsItemId: Long, imageName: String?, size: Int): String {
        var imageUrl = ""

        imageName ?: return imageUrl

        val marketplaceNewsMediaUrl = MarketplaceHelper.getMarketplaceNewsMediaUrl()

        val imageToDownloadSize: ImageSize = getNewsImageSizeFromSize(size)

        // Example, assuming the news list holds 1600, 1024, 600 and 400: a request of 500 picks
        // 600 and gives <news media>/catalog/news-cover-image/<id>/600/<name>.
        imageUrl = "$marketplaceNewsMediaUrl/catalog/news-cover-image/$newsItemId/${imageToDownloadSize.width}/$imageName"

        Logger.v("[AppUtil : getNewsImageUrl] Image to download (${imageToDownloadSize.width}): $imageUrl")

        return imageUrl
    }

    // Walks the list from the smallest size up and returns the first one wide enough; falls back to the first (largest) entry
    private fun getImageSizeFromSize(width: Int, height: Int, imageSizeList: List<ImageSize>?): ImageSize {
        // Only the width decides the match; the height matters only in the check that both values
        // are positive. A zero or negative dimension skips the loop and returns entry 0. Example
        // with square sizes ordered 600, 400, 200, 150: a request of 180 checks 150, then 200, and
        // returns 200x200, while a request of 1000 finds nothing in the loop and falls back to
        // 600x600. The loop stops at index 1 because index 0 is the fallback anyway.
        if (width > 0 && height > 0) {
            for (i in imageSizeList!!.size - 1 downTo 1) {
                val size = imageSizeList[i]
                if (size.width >= width) {
                    return size
                }
            }
        }

        return imageSizeList!![0]
    }

    /**
     * The size lists come from the application's appData, not from the getters above, so the
     * choice follows whatever lists appData holds.
     */
    private fun getImageSizeFromSize(width: Int, height: Int): ImageSize {
        return getImageSizeFromSize(width, height, Application.instance.appData.rectangularImageSizeList)
    }

    private fun getImageSizeFromSize(size: Int): ImageSize {
        return getImageSizeFromSize(size, size, Application.instance.appData.squareImageSizeList)
    }

    /**
     * News images use their own list, so news sizes and cover sizes can differ.
     */
    private fun getNewsImageSizeFromSize(size: Int): ImageSize {
        return getImageSizeFromSize(size, size, Application.instance.appData.newsRectangularImageSizeList)
    }

    /*
     * Player Section
     */
    fun openProduct(context: Context, product: Product?, chapterIndex: Int, chapter: ProductChapter?, pageIndex: Int, previewMode: Boolean, localBookmark: LocalBookmark? = null, bookmarkId: Long, showPlayer: Boolean, source: String?, refAction: ReferenceAction?, refScreen: ReferenceScreen?, refSearch: ReferenceSearch?, refActionForSubscription: ReferenceAction?, refScreenForSubscription: ReferenceScreen?, listener: OpenProductListener? ) {
        // Opens a product in the player or the reader, depending on
        // ProductHelper.getProductMediaType. For "listen", source must be non-null (the !!
        // throws), and chapter, chapterIndex and pageIndex go to PlayerSystemService.listen with a
        // listener that wraps the caller's. For "read", the product must be non-null, and the
        // reader starts in the INITIAL state with localBookmark; the caller's listener is not
        // passed on. Any other media type hides the progress dialog and shows a generic error
        // dialog.
        val mediaType = ProductHelper.getProductMediaType(product)
        if (mediaType == "listen") {
            PlayerSystemService.listen(context, product, chapterIndex, chapter, pageIndex, previewMode, bookmarkId, showPlayer, source!!, refAction = refAction, refScreen = refScreen, refSearch = refSearch, listener = OpenProductPlayerListener(context, product, refActionForSubscription, refScreenForSubscription, listener))
        } else if (mediaType == "read") {
            ReaderSystemService.read(ReaderSystemServiceStateEnum.INITIAL, context, product!!, bookmarkId, previewMode, localBookmark, refAction = refAction, refScreen = refScreen, refSearch = refSearch, refActionForSubscription = refActionForSubscription, refScreenForSubscription = refScreenForSubscription,  listener = OpenProductReaderListener(context, refActionForSubscription, refScreenForSubscription))
        } else {
            UIUtil.hideProgressDialog()
            UIUtil.showErrorDialog(context, Kite.string.get(R.string.dialog_title),Kite.string.get(R.string.error_generic_request))
        }
    }

    /**
     * Decides whether to hide the download option for a product. In six of the checked
     * environments it returns true when canDownloadProduct reports that the product cannot be
     * downloaded. In one more environment it returns true when canAccessProduct reports no access.
     * Every other environment, and any product that passes its check, gets false.
     */
    fun hideDownloadOption(product: Product): Boolean {

        val canAccessProductData: CustomerSystemServiceCanAccessProductData = CustomerSystemService.canAccessProduct(product)

        if (EnvironmentHelper.isBrisatiaGo() && !CustomerSystemService.canDownloadProduct(product).canDownload) {
            return true
        }
        if (EnvironmentHelper.isAdylBooks() && !CustomerSystemService.canDownloadProduct(product).canDownload) {
            return true
        }
        if (EnvironmentHelper.isEstudaMais() && !CustomerSystemService.canDownloadProduct(product).canDownload) {
            return true
        }
        if (EnvironmentHelper.isMaisLeitura() && !CustomerSystemService.canDownloadProduct(product).canDownload) {
            return true
        }
        if (EnvironmentHelper.isRefuturiza() && !CustomerSystemService.canDownloadProduct(product).canDownload) {
            return true
        }
        if (EnvironmentHelper.isMiniBooks() && !CustomerSystemService.canDownloadProduct(product).canDownload) {
            return true
        }
        if (EnvironmentHelper.isClaro() && !canAccessProductData.canAccess) {
            return true
        }
        return false
    }

    /**
     * Entry point from the user's own products. Series, and podcasts when showDetails is set, go
     * through processProductAction to a list or details screen. Everything else opens directly
     * through openProduct, with no chapter object and pageIndex -1.
     */
    fun openProductFromMyProduct(context: Context, product: Product, chapterIndex: Int, previewMode: Boolean, localBookmark: LocalBookmark? = null, bookmarkId: Long, showPlayer: Boolean, source: String?, showDetails: Boolean, refAction: ReferenceAction?, refScreen: ReferenceScreen?, refSearch: ReferenceSearch?, refActionForCarousel: ReferenceAction?, refActionForSubscription: ReferenceAction?, refScreenForSubscription: ReferenceScreen?, listener: OpenProductListener?) {
        if (product.isSerie || (showDetails && product.isPodcast)) {
            processProductAction(context, product, refAction = refAction, refScreen = refScreen, refSearch = refSearch, refActionForCarousel = refActionForCarousel)
        } else {
            openProduct(context, product, chapterIndex, null, -1, previewMode, localBookmark, bookmarkId, showPlayer, source, refAction = refAction, refScreen = refScreen, refSearch = refSearch, refActionForSubscription = refActionForSubscription, refScreenForSubscription = refScreenForSubscription, listener = listener)
        }
    }

    /**
     * "accessibility" is the value of Context.ACCESSIBILITY_SERVICE. isEnabled reports whether
     * accessibility is turned on, not which services are active.
     */
    fun isAccessibilityEnabled(context: Context): Boolean {
        val am = context.getSystemService("accessibility") as AccessibilityManager
        return am.isEnabled
    }

    /**
     * Formats a duration given in milliseconds as hours and minutes, with seconds dropped by
     * integer division. Example: 5,430,000 ms is 5430 s, which gives 1 hour and 30 minutes,
     * formatted as 01h30min. Under one hour the minutes never show as 0: 45,000 ms gives 0
     * minutes, which becomes 01min. Each part is padded to two digits.
     */
    fun toClockTimestampInSecondsFormatHourMinute(timestampInMilliSeconds: Long): String {
        var milli = timestampInMilliSeconds
        milli /= 1000

        val hours = milli / 3600

        var minutes = milli % 3600 / 60

        if (hours > 0) {
            val strMinutes = String.format("%02dmin", minutes)
            val strHours = String.format("%02dh", hours)

            return "$strHours$strMinutes"
        } else {
            if (minutes <= 0) {
                minutes = 1
            }

            return String.format("%02dmin", minutes)
        }
    }

    /**
     * Puts the tag and the restore flag into extras named "tag" and "restorePurchaseMode" and
     * queues the work with ProcessIABPurchasesBackgroundService.enqueueWork. A null context skips
     * it.
     */
    fun startProcessIABPurchasesBackgroundService(context: Context?, tag: String?, restorePurchaseMode: Boolean) {
        context ?: return

        val intent = Intent(context, ProcessIABPurchasesBackgroundService::class.java)
        intent.putExtra("tag", tag)
        intent.putExtra("restorePurchaseMode", restorePurchaseMode)
        ProcessIABPurchasesBackgroundService.enqueueWork(context, intent)
    }

    /**
     * Returns stop minus start in milliseconds. Either date being null gives 0, and a stop earlier
     * than the start gives a negative value.
     */
    fun getDifferenceInMilliSeconds(dateStop: Date?, dateStart: Date?): Long {
        if (dateStart == null || dateStop == null) {
            return 0
        }
        return dateStop.time - dateStart.time
    }

    /**
     * Builds a label for an ebook bookmark from its stored data. epub-page is checked before
     * pdf-page, so data with both keys is described as epub. The epub chapter name loses a
     * trailing file extension regardless of case, so "Chapter03.XHTML" becomes "Chapter03". Null
     * data, or data with neither key, gives an empty string.
     */
    fun getReaderBookmarkDescription(bookmarkData: HashMap<*, *>?): String {
        var description = ""

        if (bookmarkData != null) {
            if (bookmarkData.containsKey("epub-page")) {
                // Stored pages count from 0 and are shown from 1. The 0 passed to TypeUtil as the
                // fallback therefore shows as page 1.
                val page = TypeUtil.getIntFromObject(bookmarkData["epub-page"], 0) + 1
                val pageTitle: String = TypeUtil.getStringFromObject(bookmarkData["epub-chapter-name"], "").replace("\\.(xml|html|xhtml|htm|txt)$".toRegex(RegexOption.IGNORE_CASE), "")
                description = Kite.string.get(R.string.dialog_ebook_epub_bookmark_dialog_item_description, pageTitle, page.toString())
            } else if (bookmarkData.containsKey("pdf-page")) {
                val page = TypeUtil.getIntFromObject(bookmarkData["pdf-page"], 0) + 1
                description = Kite.string.get(R.string.dialog_ebook_bookmark_dialog_item_description, page.toString())
            }
        }

        return description
    }

    /**
     * Returns the pieces of getReaderBookmarkDescription as a pair: the description first, the
     * page title second. For epub the description is only the 1-based page number, such as "5",
     * and the title is the cleaned chapter name. For pdf the description is the formatted page
     * text and the title stays empty. Null or unrecognised data gives two empty strings.
     */
    fun getEbookBookmarkData(bookmarkData: HashMap<*, *>?): Pair<String, String> {
        var description = ""
        var pageTitle = ""
        if (bookmarkData != null) {
            if (bookmarkData.containsKey("epub-page")) {
                val page = TypeUtil.getIntFromObject(bookmarkData["epub-page"], 0) + 1
                pageTitle = TypeUtil.getStringFromObject(bookmarkData["epub-chapter-name"], "").replace("\\.(xml|html|xhtml|htm|txt)$".toRegex(RegexOption.IGNORE_CASE), "")
                description = "$page"
            } else if (bookmarkData.containsKey("pdf-page")) {
                val page = TypeUtil.getIntFromObject(bookmarkData["pdf-page"], 0) + 1
                description = Kite.string.get(R.string.dialog_ebook_bookmark_dialog_item_description, "$page")
            }
        }
        return Pair(description, pageTitle)
    }

    /**
     * Clears local session state on logout, in this order: stop every download, stop the player,
     * clear local reader settings, reset the last product (stored and announced), set the
     * my-products flags to force a refresh and NOT_LOADED, remove the "remote-config" event check,
     * log the customer out in CustomerHelper, and finally announce the customer data change.
     * Downloads and playback therefore end before the customer state is cleared.
     */
    fun doLocalLogout() {
        DownloadBackgroundService.actionStopAll(Application.instance)
        PlayerUtil.terminate()
        ReaderSettingsUtil.clearLocal()
        clearAndNotifyLastProduct()
        Application.instance.appData.isForceRefreshMyProducts = true
        Application.instance.appData.myProductListRemoteDataLoadState = LoadStateEnum.NOT_LOADED
        SharedDataHelper.eventCheckRemove("remote-config")
        CustomerHelper.onCustomerLogout()
        AppEvents.onCustomerDataChanged()
    }

    /**
     * Records what the user opened last and notifies listeners. Null strings become safe strings
     * through TypeUtil.getSafeString before storing. The value is set in ApplicationCore and
     * persisted by SharedDataHelper.storeLastProduct before EventLastProductChanged is posted, so
     * subscribers that read it back see the new value. The log line shows only catalogId,
     * catalogType and newsItemId.
     */
    fun setAndNotifyLastProduct(catalogId: Long, catalogType: String?, chapterId: Long, coverImage: String?, newsItemId: Long, radioChannelId: Long) {
        Logger.d(String.format(Locale.getDefault(), "[AppUtil : setAndNotifyLastProduct] New last product defined (%d / %s / %d)...", catalogId, TypeUtil.getSafeString(catalogType), newsItemId))

        val lastProduct = LastProduct(catalogId, TypeUtil.getSafeString(catalogType), chapterId, TypeUtil.getSafeString(coverImage), newsItemId, radioChannelId)

        ApplicationCore.shared().lastProduct = lastProduct
        SharedDataHelper.storeLastProduct()

        EventBus.getDefault().post(EventLastProductChanged())
    }

    /**
     * Resets every field to 0 or an empty string, then stores and announces the value in the same
     * order as setAndNotifyLastProduct.
     */
    private fun clearAndNotifyLastProduct() {
        Logger.d("[AppUtil : clearAndNotifyLastProduct]")

        val lastProduct = LastProduct(0, "", 0, "", 0, 0)

        ApplicationCore.shared().lastProduct = lastProduct
        SharedDataHelper.storeLastProduct()

        EventBus.getDefault().post(EventLastProductChanged())
    }

    /**
     * Posts only the flag; subscribers decide what a refresh involves.
     */
    fun updatePlayerBarProduct(needRefresh: Boolean) {
        EventBus.getDefault().post(EventPlayerBarStateChanged(needRefresh))
    }

    /**
     * Stops all downloads and the player before AppSystemService.removeTemporaryData runs, logging
     * each step, and then sets isForceRefreshMyProducts. Unlike doLocalLogout, it leaves the
     * customer and the last product untouched.
     */
    fun removeAllFiles() {
        Logger.d("[AppUtil : removeAllFiles] Removing all files...")

        DownloadBackgroundService.actionStopAll(Application.instance)

        Logger.d("[AppUtil : removeAllFiles] All downloads was stopped")

        PlayerUtil.terminate()

        Logger.d("[AppUtil : removeAllFiles] Player was terminated")

        AppSystemService.removeTemporaryData()

        Logger.d("[AppUtil : removeAllFiles] Removed temporary data")

        Application.instance.appData.isForceRefreshMyProducts = true
    }

    fun getProductUrl(product: Product): String {
        return getProductUrl(product, null)
    }

    /**
     * Uses the chapter cover when a chapter with a non-empty coverImage is given; otherwise it
     * uses the product cover, which must then be non-null. Podcasts request a square image sized
     * by cover_square_image_size, and other products request a rectangle from the width and height
     * dimensions. The dimension values are truncated to Int before the size lists pick the nearest
     * listed size.
     */
    fun getProductUrl(product: Product, chapter: ProductChapter?): String {
        val coverImage = if (chapter == null || TextUtils.isEmpty(chapter.coverImage)) {
            product.coverImage!!
        } else {
            chapter.coverImage!!
        }

        return if (ProductHelper.isPodcastType(product)) {
            val coverSquareSize = Kite.dimension.get(R.dimen.cover_square_image_size).toInt()
            getImageUrlFromNameAndSize(product.catalogId, product.catalogType, coverImage, coverSquareSize)
        } else {
            val coverRectangularWidth = Kite.dimension.get(R.dimen.cover_rectangular_image_width).toInt()
            val coverRectangularHeight = Kite.dimension.get(R.dimen.cover_rectangular_image_height).toInt()
            getImageUrlFromNameAndSize(product.catalogId, product.catalogType, coverImage, coverRectangularWidth, coverRectangularHeight)
        }
    }

    /**
     * Returns null when productionBaseUrl is null or empty. Only catalogType "ebook" uses the
     * ebook path; every other type, including ebook-magazine, uses the audiobook path. For
     * example, base B and id 42 give B/audiobook/42.
     */
    fun getProductPageUrl(product: Product): String? {
        val baseUrl: String = ApplicationCore.shared().marketplace.productionBaseUrl ?: return null

        if (TextUtils.isEmpty(baseUrl)) {
            return null
        }

        return if (product.catalogType == "ebook") {
            "$baseUrl/ebook/${product.catalogId}"
        } else {
            "$baseUrl/audiobook/${product.catalogId}"
        }

    }

    /**
     * Applies the same base URL checks as getProductPageUrl and yields <base>/login.
     */
    fun getLoginPageUrl(): String? {
        val baseUrl: String = ApplicationCore.shared().marketplace.productionBaseUrl ?: return null
        if (TextUtils.isEmpty(baseUrl)) {
            return null
        }

        return "$baseUrl/login"
    }

    /**
     * Tries the store app first through the market scheme. If no app can handle that scheme,
     * startActivity throws ActivityNotFoundException and the web store page opens instead. A null
     * context does nothing.
     */
    fun rateAppOnStore(context: Context?) {
        context ?: return

        try {
            context.startActivity(rateIntentForUrl(context, "market://details"))
        } catch (e: ActivityNotFoundException) {
            context.startActivity(rateIntentForUrl(context, "https://play.google.com/store/apps/details"))
        }
    }

    private fun rateIntentForUrl(context: Context, url: String): Intent {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", url, context.packageName)))
        val flags = Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_NEW_DOCUMENT
        intent.addFlags(flags)
        return intent
    }

    /**
     * coverSize is used for both sides, so "300" gives <media>/catalog/season/300x300/<cover>.
     */
    fun getProductSeasonImageURL(coverImage: String, coverSize: String): String {
        return MarketplaceHelper.getMarketplaceMediaUrl() + "/catalog/season/" + coverSize + "x" + coverSize + "/" + coverImage

    }

    /**
     * Acts only on a "redirect" action with a non-empty URL, posting EventOpenPopupWeb for it. Any
     * other action, or an empty URL, is ignored.
     */
    fun processCustomerLoginAdditionalData(customer: Customer) {
        Logger.d("[AppUtil : processCustomerLoginAdditionalData]")
        if (customer.loginAdditionalData.action.isNotEmpty()) {
            if (customer.loginAdditionalData.action == "redirect") {
                if (customer.loginAdditionalData.url.isNotEmpty()) {
                    EventBus.getDefault().post(EventOpenPopupWeb(customer.loginAdditionalData.url))
                }
            }
        }
    }

    /**
     * Chooses the greeting from the device's local hour: 5 to 11 gives morning, 12 to 17 gives
     * afternoon, and every other hour (18 to 23 and 0 to 4) gives evening. The customer's nickname
     * follows a comma and a space; at 04:00, for example, the evening greeting is used.
     */
    fun getGreeting(): String {
        val currentTime = GregorianCalendar()

        val hourOfDay: Int = currentTime.get(Calendar.HOUR_OF_DAY)

        if (hourOfDay in 5..11) {
            return Kite.string.get(R.string.greeting_morning) + ", " + ApplicationCore.shared().customer.nickname
        } else if (hourOfDay in 12..17) {
            return Kite.string.get(R.string.greeting_afternoon) + ", " + ApplicationCore.shared().customer.nickname
        }

        return Kite.string.get(R.string.greeting_evening) + ", " + ApplicationCore.shared().customer.nickname
    }

    /**
     * Announces changed customer data and removes the "remote-config" event check, two steps
     * doLocalLogout also performs. onSubscriptionRecovered below does exactly the same; only the
     * log text differs.
     */
    fun onSubscriptionSuccess() {
        Logger.d("[AppUtil : onSubscriptionSuccess] Customer made a new subscription with success")

        AppEvents.onCustomerDataChanged()

        SharedDataHelper.eventCheckRemove("remote-config")
    }

    fun onSubscriptionRecovered() {
        Logger.d("[AppUtil : onSubscriptionRecovered] Customer made a new subscription recovery with success")

        AppEvents.onCustomerDataChanged()

        SharedDataHelper.eventCheckRemove("remote-config")
    }

    /**
     * Returns false in the thirteen environments checked one by one below, and true in any other
     * environment.
     */
    fun hasStartPagerIndicator(): Boolean {
        if (EnvironmentHelper.isUreader()) {
            return false
        }
        if (EnvironmentHelper.isVolkswagen()) {
            return false
        }
        if (EnvironmentHelper.isClaro()) {
            return false
        }
        if (EnvironmentHelper.isBrisatiaJornais()) {
            return false
        }
        if (EnvironmentHelper.isAdylBooks()) {
            return false
        }
        if (EnvironmentHelper.isEstudaMais()) {
            return false
        }
        if (EnvironmentHelper.isLeitura360()) {
            return false
        }
        if (EnvironmentHelper.isPequenosLeitores()) {
            return false
        }
        if (EnvironmentHelper.isPlaylist()) {
            return false
        }
        if (EnvironmentHelper.isOJornalista()) {
            return false
        }
        if (EnvironmentHelper.isMaisLeitura()) {
            return false
        }
        if (EnvironmentHelper.isRefuturiza()) {
            return false
        }
        if (EnvironmentHelper.isMiniBooks()) {
            return false
        }
        return true
    }

    /**
     * Returns true in every environment.
     */
    fun hasBottomBarNewsBadge(): Boolean {
        return true
    }

    /**
     * Reads the system's low-memory flag from a freshly filled MemoryInfo on each call.
     */
    fun hasLowMemory(): Boolean {
        return memoryInfo.lowMemory
    }

    private val memoryInfo: ActivityManager.MemoryInfo
        get() {
            // "activity" is the value of Context.ACTIVITY_SERVICE. A new MemoryInfo is filled on
            // every read, so the value reflects the moment of the call.
            val activityManager = Application.instance.getSystemService("activity") as ActivityManager
            val memoryInfo = ActivityManager.MemoryInfo()
            activityManager.getMemoryInfo(memoryInfo)
            return memoryInfo
        }

    /**
     * Opens a news item for reading. A null context returns before anything else, so the listener
     * is never called. Otherwise onHideLoading runs on the caller's thread before openNewsReadTask
     * starts on the IO dispatcher, and this method returns without waiting for it.
     */
    fun openNewsRead(
        context: Context?,
        newsAround: ArrayList<NewsItem>,
        newsItem: NewsItem,
        isNewsSearchAudio: Boolean,
        fadeAnimation: Boolean,
        listener: OpenNewsReadListener? ) {

        context ?: return
        listener?.onHideLoading()

        launch (Dispatchers.IO){
            openNewsReadTask(newsItem, isNewsSearchAudio, context, newsAround, fadeAnimation, listener)
        }
    }

    /**
     * Returns whatever FeaturedDataHelper.create builds; no tab data is filled in here.
     */
    fun createMenuTabItem(): FeaturedData {
        return FeaturedDataHelper.create()
    }

    /**
     * Pushes the message list for a thread, along with the product, a suggestion and the
     * suggestion list. The context must be a BaseActivity.
     */
    fun openAiChatMessageListFragment(context: Context, thread: AiChatThread?, product: Product?, suggestion: String, suggestionList: ArrayList<AiChatSuggestedQuestion>) {
        val fragment = AiChatMessageListFragment.newInstance(thread, product, suggestion, suggestionList)

        UtilKotlin.addFragment(fragment, (context as BaseActivity).currentFragmentManager)
    }

    /**
     * Builds <dimo media base>/audio/<threadUuid>/<audio>. For example, thread t1 and audio a.mp3
     * give <base>/audio/t1/a.mp3.
     */
    fun getAiChatMessageAudioURL(message: AiChatMessage): String{
         return String.format(
            Locale.getDefault(),
            "%s/audio/%s/%s",
            MarketplaceHelper.getMarketplaceDimoMediaBaseUrl(),
            message.threadUuid,
            message.audio

         )
    }

}
