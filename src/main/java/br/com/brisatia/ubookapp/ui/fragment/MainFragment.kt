/*
 * Runs the app's main screen: a ViewPager2 of tab pages driven by two bottom navigation bars, a
 * center image between them that shows the last played item, and, in BRISATIA builds, a player bar
 * for that item. createAll builds the pages, bars and views once, and the page set and right menu
 * depend on EnvironmentUtil.getAppStructure, so every page index used later must match that build
 * order. Event bus handlers react to last-product changes, player bar state, unread news counts
 * and navigation requests, and navigation requests wait until the fragment is resumed. Cover
 * images load on IO and are applied on Main, with latestImageLoaded shared between the center
 * button and the player bar so the same URL is not fetched twice in a row. Taps on the center
 * image or the player bar all route to openLastProduct, which reopens the catalog product, news
 * item or radio channel from local storage or through a service call.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.widget.ViewPager2

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.adapter.MainViewPagerAdapter
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.applink.AppLinkManager
import br.com.brisatia.ubookapp.deeplink.DeeplinkManager
import br.com.brisatia.ubookapp.enums.AppStructureEnum
import br.com.brisatia.ubookapp.enums.ItemNavigationEnum
import br.com.brisatia.ubookapp.event.EventChangeItemNavigation
import br.com.brisatia.ubookapp.event.EventLastProductChanged
import br.com.brisatia.ubookapp.event.EventNewsUnread
import br.com.brisatia.ubookapp.event.EventPlayerBarStateChanged
import br.com.brisatia.ubookapp.extensions.checkItemById
import br.com.brisatia.ubookapp.extensions.setupBlur
import br.com.brisatia.ubookapp.extensions.uncheckAllItems
import br.com.brisatia.ubookapp.interfaces.FragmentTabDoubleClick
import br.com.brisatia.ubookapp.systemservice.PlayerSystemService
import br.com.brisatia.ubookapp.ui.account.profile.views.AccountProfileFragment
import br.com.brisatia.ubookapp.ui.activity.BaseActivity
import br.com.brisatia.ubookapp.ui.aichat.threadlist.views.AiChatThreadListFragment
import br.com.brisatia.ubookapp.ui.fragment.news.MainNewsFragment
import br.com.brisatia.ubookapp.ui.nps.views.NetPromotingScoreFragment
import br.com.brisatia.ubookapp.ui.purchasehistory.views.PurchaseHistoryListFragment
import br.com.brisatia.ubookapp.ui.radio.categorylist.views.RadioCategoryListFragment
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.UIUtil

import coil3.ImageLoader
import coil3.asDrawable
import coil3.request.ImageRequest
import coil3.request.allowHardware

import com.cioccarellia.kite.Kite
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationBarView
import com.brisatia.core.ApplicationCore
import com.brisatia.enumerator.LoadStateEnum
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.helper.LastProductHelper
import com.brisatia.helper.ProductHelper
import com.brisatia.repository.MyNewsItemRepository
import com.brisatia.repository.ProductChapterRepository
import com.brisatia.repository.ProductRepository
import com.brisatia.systemservice.NewsSystemService
import com.brisatia.systemservice.ProductSystemService
import com.brisatia.systemservice.RadioSystemService
import com.brisatia.util.Logger

import eightbitlab.com.blurview.BlurView

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import android.content.Context
import com.brisatia.domain.ProductChapter
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.systemservice.ProductSystemServiceGetData
import br.com.brisatia.ubookapp.utils.ResponseUtils
import com.brisatia.domain.Product
import com.brisatia.domain.NewsItem
import com.brisatia.systemservice.NewsSystemServiceGetByNewsItemIdData
import br.com.brisatia.ubookapp.enums.ResponseSourceEnum
import com.brisatia.systemservice.RadioSystemServiceGetChannelData
import br.com.brisatia.ubookapp.listener.PlayerSystemServiceListenForNewsListener
import br.com.brisatia.ubookapp.ui.radio.player.interfaces.PlayerSystemServiceListenForRadioListener
import com.brisatia.domain.LastProduct

/**
 * The fragment is its own click listener and its own item selected and reselected listener, so
 * every clickable cover view and both navigation bars call back into this one object. onClick
 * tells the sources apart by view identity, and the navigation handlers by menu item id.
 */
open class MainFragment : BackStackFragment(), View.OnClickListener, NavigationBarView.OnItemSelectedListener,
    NavigationBarView.OnItemReselectedListener {

    /* region Brisatia Business Variables */

    protected var adapter: MainViewPagerAdapter? = null
    /**
     * Holds the tab pages. Swiping is turned off in createNavigationBottomBar, so the current page
     * changes only when navigation code sets currentItem directly.
     */
    protected var viewPager: ViewPager2? = null

    /**
     * Both bars report to this fragment. Every selection handler unchecks the opposite bar before
     * checking its own item, so only one side shows the current tab.
     */
    protected var navigationLeft: BottomNavigationView? = null
    protected var navigationRight: BottomNavigationView? = null
    /**
     * Strip behind both bars, painted with the theme's bottom bar background color in createAll.
     */
    protected var navigationContainer: RelativeLayout? = null
    /**
     * The bar, menu view and item view that carry the news badge. onEventNewsUnread assigns all
     * three on every event, before it uses any of them.
     */
    private var bottomNavSide: BottomNavigationView? = null
    private var menuView: BottomNavigationMenuView? = null
    private var itemView: BottomNavigationItemView? = null
    /**
     * Badge view inflated on the first unread-news event and reused by every later event, moved
     * onto whichever item view that event resolves to.
     */
    private var notificationBadge: View? = null

    /**
     * Which bar holds the tab chosen last. onNavigationItemReselected compares it with the side of
     * the tapped item to tell a tap that crosses bars, which runs as a selection, from a second
     * tap on the current tab, which runs as a double tap.
     */
    protected var leftNavigationBar: Boolean = true
    /**
     * Set when onResume passes an intent URI to a link handler. The next reselection is then
     * swallowed once, so navigation caused by the link does not fire a double-tap action. Each
     * selection and each navigation request clears it.
     */
    protected var cameFromLink: Boolean = false

    /**
     * Player bar views are looked up and wired only in BRISATIA builds. In other builds they stay
     * null, and each ?. call on them does nothing.
     */
    protected var playerBarContainer: ConstraintLayout? = null
    /**
     * Backdrop behind the center slots, painted with the theme's bottom bar background.
     */
    protected var productCoverImageContainer: View? = null
    /**
     * Four player bar cover slots: rectangle and square for catalog covers, plus the radio and
     * news icons. The showPlayerBarProductCoverImage methods make exactly one of them visible.
     */
    protected var playerBarProductCoverImageRectangle: ImageView? = null
    protected var playerBarProductCoverImageSquare: ImageView? = null
    protected var playerBarProductCoverImageRadio: ImageView? = null
    protected var playerBarProductCoverImageNews: ImageView? = null
    protected var playerBarProductPlayButton: ImageButton? = null
    protected var playerBarProductTitle: TextView? = null
    /**
     * Five center slots. The showProductCoverImage methods make exactly one of them visible and
     * set the other four to INVISIBLE.
     */
    protected var productCoverImageRectangle: ImageView? = null
    protected var productCoverImageSquare: ImageView? = null
    protected var productCoverImageDefault: ImageView? = null
    protected var productCoverImageNews: ImageView? = null
    protected var productCoverImageRadio: ImageView? = null
    /**
     * URL of the last cover image applied to a slot, shared by the center button and the player
     * bar. A new download is skipped when the computed URL equals it. It is written only after an
     * image is applied, so a URL whose download failed is tried again on the next update.
     */
    private var latestImageLoaded: String = ""

    /**
     * Each tab page pairs a ReplaceableBottomBarFragment, which is what the adapter holds, with
     * the content fragment passed to it through setFragmentToAttach. Which pairs exist depends on
     * the app structure, so the fields for tabs missing from the current structure stay null.
     */
    protected var mainFeaturedFragment: MainFeaturedFragment? = null
    protected var mainFeaturedPlaceholderFragment: ReplaceableBottomBarFragment? = null

    protected var discoveryPlaceholderFragment: ReplaceableBottomBarFragment? = null
    protected var discoveryFragment: DiscoveryFragment? = null

    protected var accountProfilePlaceholderFragment: ReplaceableBottomBarFragment? = null
    protected var accountProfileFragment: AccountProfileFragment? = null

    protected var mainNewsPlaceholderFragment: ReplaceableBottomBarFragment? = null
    protected var mainNewsFragment: MainNewsFragment? = null

    protected var mainMyProductListPlaceholderFragment: ReplaceableBottomBarFragment? = null
    protected var mainMyProductListFragment: MainMyProductListFragment? = null

    protected var aiChatThreadListFragmentPlaceholderFragment: ReplaceableBottomBarFragment? = null
    protected var aiChatThreadListFragment: AiChatThreadListFragment? = null

    protected var radioCategoryListPlaceholderFragment: ReplaceableBottomBarFragment? = null
    protected var radioCategoryListFragment: RadioCategoryListFragment? = null

    protected var explorePlaceholderFragment: ReplaceableBottomBarFragment? = null
    protected var exploreFragment: ExploreFragment? = null

    protected var mainPurchaseHistoryListPlaceholderFragment: ReplaceableBottomBarFragment? = null
    protected var mainPurchaseHistoryListFragment: PurchaseHistoryListFragment? = null

    /* endregion */

    companion object {
        /**
         * Creates the fragment with retainInstance set, so the framework keeps this instance
         * across configuration changes instead of creating a new one.
         */
        fun newInstance(): MainFragment {
            return MainFragment().apply {
                retainInstance = true
            }
        }
    }

    override fun getFragmentLayout(): Int {
        return R.layout.fragment_main
    }

    /**
     * Cached data for this screen expires after one hour: TimeUnit turns 1 hour into 3,600,000 ms.
     */
    override fun cacheExpireInterval(): Long {
        return TimeUnit.HOURS.toMillis(1)
    }

    /**
     * Create all content
     */
    override fun createAll(view: View) {
        // The adapter must exist before createNavigationBottomBar runs, because that method adds
        // every tab page to it and then hands it to the pager. If it were null there, no pages
        // would be added.
        adapter = MainViewPagerAdapter(this)

        createNavigationBottomBar(view)

        productCoverImageContainer = view.findViewById(R.id.productCoverImageContainer)
        productCoverImageContainer?.setBackgroundColor(
            Kite.color.get(Application.instance.appData.currentTheme.bottomBarBackground)
        )

        productCoverImageDefault = view.findViewById(R.id.productCoverImageDefault)
        // Each center slot gets a transparent background and its own icon. The news and radio
        // slots send taps to onClick, which opens the last product.
        productCoverImageDefault?.let { imageView ->
            imageView.setBackgroundColor(Kite.color.get(R.color.transparent))
            imageView.setImageDrawable(Kite.drawable.get(Application.instance.appData.currentTheme.bottomBarLogo))
            // Do not set default click here; configureDefaultCenterImageAndClick will set it after the default is shown
            imageView.setOnClickListener(null)
        }

        productCoverImageNews = view.findViewById(R.id.productCoverImageNews)
        productCoverImageNews?.let { imageView ->
            imageView.setBackgroundColor(Kite.color.get(R.color.transparent))
            imageView.setImageDrawable(Kite.drawable.get(R.drawable.ic_tab_news_player))
            imageView.setOnClickListener(this)
        }

        productCoverImageRadio = view.findViewById(R.id.productCoverImageRadio)
        productCoverImageRadio?.let { imageView ->
            imageView.setBackgroundColor(Kite.color.get(R.color.transparent))
            imageView.setImageDrawable(Kite.drawable.get(R.drawable.ic_radio_icon))
            imageView.setOnClickListener(this)
        }

        // The two catalog cover slots use the bar background color instead of transparent and
        // start with no image. showLastProductOnCenterButton fills one of them once its download
        // succeeds.
        productCoverImageRectangle = view.findViewById(R.id.productCoverImageRectangle)
        productCoverImageRectangle?.let { imageView ->
            imageView.setBackgroundColor(
                Kite.color.get(Application.instance.appData.currentTheme.bottomBarBackground)
            )
            imageView.setOnClickListener(this)
        }

        productCoverImageSquare = view.findViewById(R.id.productCoverImageSquare)
        productCoverImageSquare?.let { imageView ->
            imageView.setBackgroundColor(
                Kite.color.get(Application.instance.appData.currentTheme.bottomBarBackground)
            )
            imageView.setOnClickListener(this)
        }

        // Only BRISATIA builds set up the player bar and its blur. Other builds hide its container.
        if (EnvironmentHelper.isBrisatia()) {
            // Each player bar view uses this fragment as its click listener, and onClick maps
            // every one of them to openLastProduct.
            playerBarContainer = view.findViewById(R.id.clPlayerBarContainer)
            playerBarContainer?.setOnClickListener(this)

            // The blur is set up against the fragment's root view, which must be a ViewGroup for
            // this cast to succeed.
            val blurLayout = view.findViewById<BlurView>(R.id.blurLayout)
            blurLayout?.let {
                it.setupBlur(view as ViewGroup)
            }

            playerBarProductTitle = view.findViewById(R.id.tvPlayerBarProductTitle)
            playerBarProductTitle?.setOnClickListener(this)

            playerBarProductPlayButton = view.findViewById(R.id.btPlayerBarPlay)
            playerBarProductPlayButton?.setOnClickListener(this)

            playerBarProductCoverImageRectangle =
                view.findViewById(R.id.playerBarProductCoverImageRectangle)
            playerBarProductCoverImageRectangle?.let { imageView ->
                imageView.setBackgroundColor(
                    Kite.color.get(Application.instance.appData.currentTheme.bottomBarBackground)
                )
                imageView.setOnClickListener(this)
            }

            playerBarProductCoverImageSquare =
                view.findViewById(R.id.playerBarProductCoverImageSquare)
            playerBarProductCoverImageSquare?.let { imageView ->
                imageView.setBackgroundColor(
                    Kite.color.get(Application.instance.appData.currentTheme.bottomBarBackground)
                )
                imageView.setOnClickListener(this)
            }

            // The radio and news player bar slots keep their layout appearance. Only the two
            // catalog slots get the theme background.
            playerBarProductCoverImageRadio =
                view.findViewById(R.id.playerBarProductCoverImageRadio)
            playerBarProductCoverImageRadio?.setOnClickListener(this)

            playerBarProductCoverImageNews =
                view.findViewById(R.id.playerBarProductCoverImageNews)
            playerBarProductCoverImageNews?.setOnClickListener(this)
        } else {
            view.findViewById<View>(R.id.clPlayerBarContainer)?.visibility = View.GONE
        }

        navigationContainer = view.findViewById(R.id.navigationContainer)
        navigationContainer?.setBackgroundColor(
            Kite.color.get(Application.instance.appData.currentTheme.bottomBarBackground)
        )

        // This runs after every center slot has been found, so the default slot is shown, the
        // other slots are hidden, and the default's icon and click are set for the build.
        showProductCoverImageDefault()

        // The net promoting score dialog is shown through the child fragment manager under the tag
        // npsDialog whenever CustomerHelper allows it. The check runs on each call to createAll.
        if (CustomerHelper.canShowNpsDialog()) {
            (NetPromotingScoreFragment.newInstance() as DialogFragment).apply {
                showsDialog = true
                show(this@MainFragment.childFragmentManager, "npsDialog")
            }
        }
    }

    /**
     * Create Navigation Bottom Bar
     */
    open fun createNavigationBottomBar(view: View) {
        // Create navigation
        val activity = activity as BaseActivity

        // When the adapter is null, no pages are added. Each branch adds four pages in a fixed
        // order, and that order fixes the page indices the navigation handlers use. For example,
        // in BRISATIA_BR the news page is the third one added, so it is index 2.
        adapter?.let { pageAdapter ->
            when (EnvironmentUtil.getAppStructure()) {
                AppStructureEnum.BRISATIA -> {
                    // Add fragments
                    mainFeaturedPlaceholderFragment = ReplaceableBottomBarFragment.newInstance()
                    mainFeaturedFragment = MainFeaturedFragment.newInstance()
                    mainFeaturedPlaceholderFragment?.let {
                        pageAdapter.addFragment(it)
                        it.setFragmentToAttach(mainFeaturedFragment)
                    }

                    discoveryPlaceholderFragment = ReplaceableBottomBarFragment.newInstance()
                    discoveryFragment = DiscoveryFragment.newInstance()
                    discoveryPlaceholderFragment?.let {
                        pageAdapter.addFragment(it)
                        it.setFragmentToAttach(discoveryFragment)
                    }

                    accountProfilePlaceholderFragment =
                        ReplaceableBottomBarFragment.newInstance()
                    accountProfileFragment = AccountProfileFragment.newInstance()
                    accountProfilePlaceholderFragment?.let {
                        pageAdapter.addFragment(it)
                        it.setFragmentToAttach(accountProfileFragment)
                    }

                    mainMyProductListPlaceholderFragment =
                        ReplaceableBottomBarFragment.newInstance()
                    mainMyProductListFragment = MainMyProductListFragment.newInstance()
                    mainMyProductListPlaceholderFragment?.let {
                        pageAdapter.addFragment(it)
                        it.setFragmentToAttach(mainMyProductListFragment)
                    }
                }
                // Matches BRISATIA except that the third page is news, built with
                // MainNewsFragment.newInstance(false), instead of account.
                AppStructureEnum.BRISATIA_BR -> {
                    // Add fragments
                    mainFeaturedPlaceholderFragment = ReplaceableBottomBarFragment.newInstance()
                    mainFeaturedFragment = MainFeaturedFragment.newInstance()
                    mainFeaturedPlaceholderFragment?.let {
                        pageAdapter.addFragment(it)
                        it.setFragmentToAttach(mainFeaturedFragment)
                    }

                    discoveryPlaceholderFragment = ReplaceableBottomBarFragment.newInstance()
                    discoveryFragment = DiscoveryFragment.newInstance()
                    discoveryPlaceholderFragment?.let {
                        pageAdapter.addFragment(it)
                        it.setFragmentToAttach(discoveryFragment)
                    }

                    mainNewsPlaceholderFragment = ReplaceableBottomBarFragment.newInstance()
                    mainNewsFragment = MainNewsFragment.newInstance(false)
                    mainNewsPlaceholderFragment?.let {
                        pageAdapter.addFragment(it)
                        it.setFragmentToAttach(mainNewsFragment)
                    }

                    mainMyProductListPlaceholderFragment = ReplaceableBottomBarFragment.newInstance()
                    mainMyProductListFragment = MainMyProductListFragment.newInstance()
                    mainMyProductListPlaceholderFragment?.let {
                        pageAdapter.addFragment(it)
                        it.setFragmentToAttach(mainMyProductListFragment)
                    }
                }
                else -> {
                    // Add fragments
                    mainFeaturedPlaceholderFragment = ReplaceableBottomBarFragment.newInstance()
                    // Every other structure uses explore in place of discovery and puts my
                    // products before account, so account ends up at index 3.
                    mainFeaturedFragment = MainFeaturedFragment.newInstance()
                    mainFeaturedPlaceholderFragment?.let {
                        pageAdapter.addFragment(it)
                        it.setFragmentToAttach(mainFeaturedFragment)
                    }

                    explorePlaceholderFragment = ReplaceableBottomBarFragment.newInstance()
                    exploreFragment = ExploreFragment.newInstance(false)
                    explorePlaceholderFragment?.let {
                        pageAdapter.addFragment(it)
                        it.setFragmentToAttach(exploreFragment)
                    }

                    mainMyProductListPlaceholderFragment = ReplaceableBottomBarFragment.newInstance()
                    mainMyProductListFragment = MainMyProductListFragment.newInstance()
                    mainMyProductListPlaceholderFragment?.let {
                        pageAdapter.addFragment(it)
                        it.setFragmentToAttach(mainMyProductListFragment)
                    }

                    accountProfilePlaceholderFragment =
                        ReplaceableBottomBarFragment.newInstance()
                    accountProfileFragment = AccountProfileFragment.newInstance()
                    accountProfilePlaceholderFragment?.let {
                        pageAdapter.addFragment(it)
                        it.setFragmentToAttach(accountProfileFragment)
                    }
                }
            }
        }

        // View Pager
        viewPager = view.findViewById(R.id.mainViewPager)
        viewPager?.let { pager ->
            pager.isUserInputEnabled = false
            pager.adapter = adapter
            // The offscreen page limit comes from the adapter's item count through UIUtil. A limit
            // at least as large as the page count keeps every page alive between tab switches.
            pager.offscreenPageLimit = UIUtil.getAdapterSafeItemCount(adapter, false)
            // Together with isUserInputEnabled = false, this listener consumes every touch on the
            // pager, so the user cannot swipe between pages.
            pager.setOnTouchListener(View.OnTouchListener { _, _ -> true })
        }

        // Bottom navigation bar left
        navigationLeft = view.findViewById(R.id.bottom_navigation_left)
        // Both bars get the same two listeners and the same theme colors. Icon and text tints are
        // built from the theme's active and default item colors.
        navigationLeft?.let { navigation ->
            navigation.setOnItemSelectedListener(this)
            navigation.setOnItemReselectedListener(this)

            navigation.setBackgroundColor(
                Kite.color.get(Application.instance.appData.currentTheme.bottomBarBackground)
            )

            navigation.itemIconTintList = UIUtil.buildColorStateList(
                Application.instance.appData.currentTheme.bottomBarActiveItemColor,
                Application.instance.appData.currentTheme.bottomBarDefaultItemColor
            )

            navigation.itemTextColor = UIUtil.buildColorStateList(
                Application.instance.appData.currentTheme.bottomBarActiveItemColor,
                Application.instance.appData.currentTheme.bottomBarDefaultItemColor
            )

            // The left bar uses navigation_left_1 in every structure. Only the right menu changes.
            navigation.inflateMenu(R.menu.navigation_left_1)
        }

        // Bottom navigation bar right
        navigationRight = view.findViewById(R.id.bottom_navigation_right)
        navigationRight?.let { navigation ->
            navigation.setOnItemSelectedListener(this)
            navigation.setOnItemReselectedListener(this)

            navigation.setBackgroundColor(
                Kite.color.get(Application.instance.appData.currentTheme.bottomBarBackground)
            )

            navigation.itemIconTintList = UIUtil.buildColorStateList(
                Application.instance.appData.currentTheme.bottomBarActiveItemColor,
                Application.instance.appData.currentTheme.bottomBarDefaultItemColor
            )

            navigation.itemTextColor = UIUtil.buildColorStateList(
                Application.instance.appData.currentTheme.bottomBarActiveItemColor,
                Application.instance.appData.currentTheme.bottomBarDefaultItemColor
            )

            // The right menu is picked per structure and must line up with the page indices the
            // item handlers set for its items.
            when (EnvironmentUtil.getAppStructure()) {
                AppStructureEnum.BRISATIA -> navigation.inflateMenu(R.menu.navigation_right_6)
                AppStructureEnum.BRISATIA_BR -> navigation.inflateMenu(R.menu.navigation_right_2)
                else -> navigation.inflateMenu(R.menu.navigation_right_1)
            }

            // Clears the right bar's initial checked item, so the two bars do not both show a
            // checked tab when the screen opens.
            navigation.uncheckAllItems()
        }
    }

    /**
     * Load new data
     */
    override fun onLoadNewData() {
        super.onLoadNewData()

        // BRISATIA builds show the last product in the player bar; other builds show it on the center
        // button.
        if (EnvironmentHelper.isBrisatia()) {
            // In BRISATIA builds the inherited hasPlayerBar flag is passed on as the request to
            // show the bar.
            updatePlayerBar(hasPlayerBar)
        } else {
            showLastProductOnCenterButton()
        }
    }

    /**
     * A state left at LOADED by a finished load is reset to NOT_LOADED before the base validation
     * runs. Any other state, such as a load still in progress, is passed through unchanged.
     */
    override fun validateLoadData() {
        if (remoteDataLoadState == LoadStateEnum.LOADED) {
            remoteDataLoadState = LoadStateEnum.NOT_LOADED
        }

        super.validateLoadData()
    }

    /**
     * Every change of the last product runs validateLoadData, so a finished load is not treated as
     * current for the new item.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventLastProductChanged(event: EventLastProductChanged) {
        validateLoadData()
    }

    /**
     * Shows or hides the player bar as the event asks, after reading the last product again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventPlayerBarStateChanged(event: EventPlayerBarStateChanged) {
        updatePlayerBar(event.showPlayerBar)
    }

    /**
     * Update player bar
     */
    private fun updatePlayerBar(showPlayerBar: Boolean) {
        // Non-BRISATIA builds have no player bar views, so the method returns at once.
        if (!EnvironmentHelper.isBrisatia()) return

        Logger.d("[MainFragment : updatePlayerBar] Start loading player bar image...")

        // The kind of the last item decides the bar content. Catalog items need a product fetch,
        // while news and radio use fixed titles and icons.
        if (LastProductHelper.isCatalogItem()) {
            val lastProduct = ApplicationCore.shared().lastProduct

            // A catalog item with no positive catalog id, no catalog type or no cover image cannot
            // produce a cover URL, so the bar is hidden. For example, catalogId 0 hides it even
            // when a cover name exists.
            if (lastProduct == null || lastProduct.catalogId <= 0L || TextUtils.isEmpty(lastProduct.catalogType)
                || TextUtils.isEmpty(lastProduct.coverImage)
            ) {
                shouldShowPlayerBar(false, showPlayerBar)
                return
            }

            // The product is fetched off the main thread, and the title, cover and bar are updated
            // back on Main.
            launch(Dispatchers.IO) {
                loadPlayerBar(lastProduct, showPlayerBar)
            }
        } else if (LastProductHelper.isNewsItem()) {
            // News and radio items show a fixed title and the matching icon, and the bar counts as
            // showable. Whether it actually appears depends on showPlayerBar.
            playerBarProductTitle?.let {
                it.text = "News Player"
            }

            showPlayerBarProductCoverImageNews()

            shouldShowPlayerBar(true, showPlayerBar)
        } else if (LastProductHelper.isRadioChannel()) {
            playerBarProductTitle?.let {
                it.text = "Radio Player"
            }

            showPlayerBarProductCoverImageMusic()

            shouldShowPlayerBar(true, showPlayerBar)
        } else shouldShowPlayerBar(false, showPlayerBar)
    }

    /**
     * Check if should show player bar
     */
    private fun shouldShowPlayerBar(shouldShowPlayerBar: Boolean, showPlayerBar: Boolean) {
        // The bar's load is finished, so the next change of last product loads it again.
        remoteDataLoadState = LoadStateEnum.LOADED
        // The bar appears only when both the caller and the last item allow it. For example, a
        // valid news item with showPlayerBar false still hides the bar.
        if (showPlayerBar && shouldShowPlayerBar) {
            showPlayerContainer(showPlayerBar)
        } else {
            hidePlayerContainer(showPlayerBar)
        }
    }

    /**
     * Show the player container with a slide-up animation
     */
    private fun showPlayerContainer(showPlayerBar: Boolean) {
        // Returns early when the bar is already visible, so repeated updates do not restart the
        // slide-up animation. With a null container the let below does nothing.
        if (playerBarContainer?.visibility == View.VISIBLE) return

        playerBarContainer?.let { slidePlayerBarUp(it, showPlayerBar) }
    }

    /**
     * Hide the player container with a slide-down animation
     */
    private fun hidePlayerContainer(showPlayerBar: Boolean) {
        // Returns early when the bar is already GONE, so hiding a hidden bar starts no animation.
        if (playerBarContainer?.visibility == View.GONE) return

        playerBarContainer?.let { slidePlayerBarDown(it, showPlayerBar) }
    }

    /**
     * Moves the bar down by its own height, for example 120 px for a bar 120 px tall, and sets it
     * GONE when the animation ends. Alpha stays at 1 during the slide.
     */
    private fun slidePlayerBarDown(view: View, showPlayerBar: Boolean) {
        view.animate()
            .translationY(view.height.toFloat())
            .alpha(1f)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    view.visibility = View.GONE
                }
            })
    }

    /**
     * Moves the bar back to translation 0 and makes it visible when the animation starts, but only
     * if showPlayerBar is true. showPlayerContainer is reached only with showPlayerBar true.
     */
    private fun slidePlayerBarUp(view: View, showPlayerBar: Boolean) {
        view.animate()
            .translationY(0f)
            .alpha(1f)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    if (showPlayerBar) {
                        view.visibility = View.VISIBLE
                    }
                }
            })
    }

    /**
     * Show last product image on the center button
     */
    private fun showLastProductOnCenterButton() {
        Logger.d("[MainFragment : showLastProductOnCenterButton] Start loading last product image...")

        // Every path through this method leaves remoteDataLoadState at LOADED: directly, after a
        // successful download, or after a failed one.
        if (LastProductHelper.isCatalogItem()) {
            val lastProduct = ApplicationCore.shared().lastProduct

            // Uses the same validity rule as the player bar. A catalog item that cannot build a
            // cover URL falls back to the default center image.
            if (lastProduct == null || lastProduct.catalogId <= 0L || TextUtils.isEmpty(lastProduct.catalogType)
                || TextUtils.isEmpty(lastProduct.coverImage)
            ) {
                remoteDataLoadState = LoadStateEnum.LOADED
                showProductCoverImageDefault()
                return
            }

            // The cached last product is turned into a Product to learn whether it is a podcast. A
            // null result falls back to the default image.
            val showingProduct = ProductHelper.createFromLastProduct()

            if (showingProduct == null) {
                remoteDataLoadState = LoadStateEnum.LOADED
                showProductCoverImageDefault()
                return
            }

            // Podcasts use the square slot and its size, and other products use the rectangle slot
            // and its size. So the same item produces a different URL for each shape.
            val isSquare = ProductHelper.isPodcastType(showingProduct)

            val imageUrl: String = if (isSquare) {
                AppUtil.getImageUrlFromNameAndSize(
                    lastProduct.catalogId,
                    lastProduct.catalogType,
                    lastProduct.coverImage,
                    Kite.dimension.get(R.dimen.cover_square_image_size).toInt(),
                    Kite.dimension.get(R.dimen.cover_square_image_size).toInt()
                )
            } else {
                AppUtil.getImageUrlFromNameAndSize(
                    lastProduct.catalogId,
                    lastProduct.catalogType,
                    lastProduct.coverImage,
                    Kite.dimension.get(R.dimen.cover_rectangular_image_width).toInt(),
                    Kite.dimension.get(R.dimen.cover_rectangular_image_height).toInt()
                )
            }

            // A URL equal to the last applied one needs no new download. The load is marked
            // finished and the visible slot stays as it is.
            if (latestImageLoaded == imageUrl) {
                remoteDataLoadState = LoadStateEnum.LOADED
                Logger.d("[MainFragment : showLastProductOnCenterButton] Ignore because image is already loaded")
                return
            }

            // The default image is shown while the download runs, so the previous item's cover
            // does not stay on screen.
            showProductCoverImageDefault()

            // The download runs on IO, and every view change below happens back on Main.
            launch(Dispatchers.IO) {
                try {
                    // A new ImageLoader is built on each call. allowHardware(false) asks Coil for
                    // a software bitmap instead of a hardware one.
                    val loader = ImageLoader(requireContext())
                    val request = ImageRequest.Builder(requireContext())
                        .data(imageUrl)
                        .allowHardware(false)
                        .build()

                    // A missing context and a request that returns no image both reach the elvis
                    // throw. The catch below then shows the default image instead of leaving an
                    // empty slot.
                    val drawable: Drawable? = context?.let { ctx ->
                        loader.execute(request).image?.asDrawable(ctx.resources)
                    } ?: throw IllegalStateException("No image returned for $imageUrl")
                    // On success the URL is recorded first, then the matching slot gets the
                    // drawable before it is made visible.
                    withContext(Dispatchers.Main) {
                        latestImageLoaded = imageUrl

                        if (isSquare) {
                            productCoverImageSquare?.setImageDrawable(drawable)
                            showProductCoverImageSquare()
                        } else {
                            productCoverImageRectangle?.setImageDrawable(drawable)
                            showProductCoverImageRectangle()
                        }

                        remoteDataLoadState = LoadStateEnum.LOADED
                    }
                } catch (error: Exception) {
                    // Any error, including requireContext failing after the fragment has been
                    // detached, is logged and ends with the default image and the load marked
                    // finished.
                    withContext(Dispatchers.Main) {
                        Logger.e("[MainFragment : showLastProductOnCenterButton] Error while loading last product image: ${error.message}")
                        remoteDataLoadState = LoadStateEnum.LOADED
                        showProductCoverImageDefault()
                    }
                }
            }
        } else if (LastProductHelper.isNewsItem()) {
            showProductCoverImageNews()
            remoteDataLoadState = LoadStateEnum.LOADED
        } else if (LastProductHelper.isRadioChannel()) {
            showProductCoverImageMusic()
            remoteDataLoadState = LoadStateEnum.LOADED
        } else {
            remoteDataLoadState = LoadStateEnum.LOADED
            showProductCoverImageDefault()
        }
    }

    /**
     * Open last product
     */
    private fun openLastProduct() {
        // Runs on IO and reads the context once at the start. When the fragment has no context,
        // the tap is ignored. Each kind of last item is looked up locally first and fetched from a
        // service only when no local record exists.
        launch(Dispatchers.IO) {
            val context = context ?: return@launch

            if (LastProductHelper.isCatalogItem()) {
                val lastProduct = ApplicationCore.shared().lastProduct

                // The same validity rule as the cover display applies, so an item that cannot show
                // a cover also cannot be opened from here.
                if (lastProduct == null || lastProduct.catalogId <= 0L ||
                    TextUtils.isEmpty(lastProduct.catalogType) || TextUtils.isEmpty(lastProduct.coverImage)
                ) {
                    return@launch
                }

                // A product id of 0 or less means the product is not stored locally. The progress
                // dialog is then shown on Main while the service call runs on IO, and each result
                // path hides it.
                val product = ProductRepository.findByCatalogId(lastProduct.catalogId)

                if (product.id <= 0L) {
                    withContext(Dispatchers.Main) { handleMissingCatalogProduct(context) }

                    val productData = ProductSystemService.get(lastProduct.catalogId, true, true)

                    if (productData.response.success) {
                        val shouldOpenChapter =
                            lastProduct.catalogId > 0L
                        // For a fetched podcast, the chapter to resume is the one whose chapterId
                        // matches. find returns null when none matches, and the product then opens
                        // without a chapter.
                        val chapter = if (ProductHelper.isPodcastType(productData.product) &&
                            shouldOpenChapter
                        ) {
                            productData.chapters.find {
                                it.chapterId == lastProduct.chapterId
                            }
                        } else {
                            null
                        }

                        withContext(Dispatchers.Main) {
                            openCatalogProductWithChapter(
                                catalogProductSyncStatus = productData,
                                chapter = chapter,
                                context = context
                            )
                        }
                    } else withContext(Dispatchers.Main) {
                        handleCatalogProductError(productData, context)
                    }
                    return@launch
                }

                // For a stored product, the chapter is read from the local chapter repository, and
                // only for podcasts with a positive chapterId. For example, chapterId 0 opens the
                // podcast with no chapter.
                val shouldOpenChapter = lastProduct.chapterId > 0L

                val chapter = if (ProductHelper.isPodcastType(product) && shouldOpenChapter) {
                    ProductChapterRepository.findByChapterId(lastProduct.chapterId)
                } else {
                    null
                }

                // The preview decision is computed on IO from the product and chapter before the
                // switch to Main to open it.
                val needUsePreview = CustomerHelper.needUsePreview(product, chapter)

                withContext(Dispatchers.Main) {
                    openCatalogProduct(context, product, chapter, needUsePreview)
                }
            } else if (LastProductHelper.isNewsItem()) {
                val lastProduct = ApplicationCore.shared().lastProduct ?: return@launch
                // A news item is looked up by newsItemId among the stored news. An id of 0 or less
                // means it is missing, and it is fetched from the news service with the same
                // progress dialog handling as catalog products.
                val myNewsItem = MyNewsItemRepository.findByNewsItemId(lastProduct.newsItemId)

                if (myNewsItem.id <= 0L) {
                    withContext(Dispatchers.Main) { handleMissingNewsItem(context) }

                    val response = NewsSystemService.getByNewsItemId(lastProduct.newsItemId)
                    if (response.response.success) withContext(Dispatchers.Main) {
                        openNewsItem(response, context)
                    } else withContext(Dispatchers.Main) {
                        handleNewsItemError(response, context)
                    }
                    return@launch
                }

                // A stored news item is played directly as a one-item list starting at index 0,
                // with a listener from createNewsListener.
                val myNewsItemToListen = arrayListOf(myNewsItem.newsItem)
                PlayerSystemService.listenNews(
                    context,
                    myNewsItemToListen,
                    0,
                    false,
                    0L,
                    true,
                    "LatestProduct",
                    createNewsListener(context)
                )
            } else if (LastProductHelper.isRadioChannel()) {
                val lastProduct = ApplicationCore.shared().lastProduct

                if (lastProduct == null) return@launch

                // A radio channel is fetched from the service every time. A channel id of 0 or
                // less opens nothing and shows no message.
                val radioSystemStatus = RadioSystemService.getChannelById(lastProduct.radioChannelId)
                if (radioSystemStatus.channel.id > 0L) withContext(Dispatchers.Main) {
                    openRadioChannel(context, radioSystemStatus)
                }
            } else Logger.e("[MainFragment : openLastProduct] Last product is unknown")
        }
    }

    /**
     * Both app-wide flags are reset each time this screen resumes, before any pending link is
     * handled.
     */
    override fun onResume() {
        super.onResume()

        Application.instance.appData.changedToOtherActivityFromMain = false
        Application.instance.appData.isInAppEventOnOpenExecuted = false

        manageDeeplinksAndApplinks()
    }

    private fun manageDeeplinksAndApplinks() {
        // Links are handled only once at least one child fragment is resumed. Until then the check
        // is posted again on the main looper every 500 ms, and it keeps retrying until that holds.
        if (isAdded && childFragmentManager.fragments.any {
                it.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
            }) {
            activity?.let { act ->
                act.intent?.let { intent ->
                    intent.data?.let { uri ->
                        cameFromLink = true
                        // Links with the "brisatia-app" scheme go to the deeplink handler. Every
                        // other URI is treated as an app link.
                        if (uri.scheme == "brisatia-app") DeeplinkManager.manager(context, uri)
                        else AppLinkManager.manager(context, uri)
                        // Clearing the URI stops the same link from being handled again on the
                        // next resume.
                        intent.data = null
                    }
                }
            }
        } else Handler(Looper.getMainLooper()).postDelayed(
            { manageDeeplinksAndApplinks() },
            500L
        )
    }

    /* region Navigation Item Selected */

    /**
     * On navigation item selected
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        (activity as BaseActivity).menuItemCurrent = item.itemId
        // A real selection ends the link state, so a later reselection is handled normally. The
        // chosen item id has already been stored on the activity as menuItemCurrent.
        cameFromLink = false

        // Page indices depend on the app structure, because each structure adds its pages in a
        // different order. BRISATIA uses 0 featured, 1 discovery, 2 account, 3 my products. BRISATIA_BR
        // uses 0 featured, 1 discovery, 2 news, 3 my products. Other structures use 0 featured, 1
        // explore, 2 my products, 3 account. The indices set here must match that order.
        return when (item.itemId) {
            // Each branch sets the pager page, unchecks the other bar, checks its item on its own
            // bar, records the side in leftNavigationBar and reports the page and item to the
            // activity. Returning true tells the bar to show the item as selected. Ids not listed
            // here, such as tab_radio_right, return false and are not marked selected.
            R.id.tab_home_left -> {
                viewPager?.currentItem = 0
                navigationRight?.uncheckAllItems()
                navigationLeft?.checkItemById(R.id.tab_home_left)

                // Only the home tab changes the toolbar: it is shown when hasTabBackListHomeItem
                // returns false.
                if (!(activity as BaseActivity).hasTabBackListHomeItem()) {
                    UIUtil.setToolbarVisibility(activity, true)
                }

                leftNavigationBar = true

                (activity as BaseActivity).setTabCurrentPageAndAddMenuBackListItem(
                    0,
                    item.itemId
                )

                true
            }
            // The left explore, news and my products items all go to page 1, the second page added
            // in createNavigationBottomBar.
            R.id.tab_explore_left -> {
                viewPager?.currentItem = 1
                navigationRight?.uncheckAllItems()
                navigationLeft?.checkItemById(R.id.tab_explore_left)

                leftNavigationBar = true

                (activity as BaseActivity).setTabCurrentPageAndAddMenuBackListItem(
                    1,
                    item.itemId
                )

                true
            }
            R.id.tab_explore_right -> {
                viewPager?.currentItem = 3
                navigationLeft?.uncheckAllItems()
                navigationRight?.checkItemById(R.id.tab_explore_right)

                leftNavigationBar = false

                (activity as BaseActivity).setTabCurrentPageAndAddMenuBackListItem(
                    3,
                    item.itemId
                )

                true
            }
            R.id.tab_news_left -> {
                viewPager?.currentItem = 1
                navigationRight?.uncheckAllItems()
                navigationLeft?.checkItemById(R.id.tab_news_left)

                leftNavigationBar = true

                (activity as BaseActivity).setTabCurrentPageAndAddMenuBackListItem(
                    1,
                    item.itemId
                )

                true
            }
            R.id.tab_news_right -> {
                viewPager?.currentItem = 2
                navigationLeft?.uncheckAllItems()
                navigationRight?.checkItemById(R.id.tab_news_right)

                leftNavigationBar = false

                (activity as BaseActivity).setTabCurrentPageAndAddMenuBackListItem(
                    2,
                    item.itemId
                )

                true
            }
            R.id.tab_my_products_left -> {
                viewPager?.currentItem = 1
                navigationRight?.uncheckAllItems()
                navigationLeft?.checkItemById(R.id.tab_my_products_left)

                leftNavigationBar = true

                (activity as BaseActivity).setTabCurrentPageAndAddMenuBackListItem(
                    1,
                    item.itemId
                )

                true
            }
            R.id.tab_my_products_right -> {
                // My products is page 3 in BRISATIA and BRISATIA_BR but page 2 in other structures, as
                // set up in createNavigationBottomBar.
                when (EnvironmentUtil.getAppStructure()) {
                    AppStructureEnum.BRISATIA, AppStructureEnum.BRISATIA_BR -> {
                        viewPager?.currentItem = 3
                        navigationLeft?.uncheckAllItems()
                        navigationRight?.checkItemById(R.id.tab_my_products_right)

                        leftNavigationBar = false

                        (activity as BaseActivity).setTabCurrentPageAndAddMenuBackListItem(
                            3,
                            item.itemId
                        )
                    }
                    else -> {
                        viewPager?.currentItem = 2
                        navigationLeft?.uncheckAllItems()
                        navigationRight?.checkItemById(R.id.tab_my_products_right)

                        leftNavigationBar = false

                        (activity as BaseActivity).setTabCurrentPageAndAddMenuBackListItem(
                            2,
                            item.itemId
                        )
                    }
                }

                true
            }
            R.id.tab_account_right -> {
                // Account is page 2 only in BRISATIA; in other structures it is page 3.
                when (EnvironmentUtil.getAppStructure()) {
                    AppStructureEnum.BRISATIA -> {
                        viewPager?.currentItem = 2
                        navigationLeft?.uncheckAllItems()
                        navigationRight?.checkItemById(R.id.tab_account_right)

                        leftNavigationBar = false

                        (activity as BaseActivity).setTabCurrentPageAndAddMenuBackListItem(
                            2,
                            item.itemId
                        )
                    }
                    else -> {
                        viewPager?.currentItem = 3
                        navigationLeft?.uncheckAllItems()
                        navigationRight?.checkItemById(R.id.tab_account_right)

                        leftNavigationBar = false

                        (activity as BaseActivity).setTabCurrentPageAndAddMenuBackListItem(
                            3,
                            item.itemId
                        )
                    }
                }

                true
            }
            // The AI chat item goes to page 2 in every structure.
            R.id.tab_aichat_right -> {
                viewPager?.currentItem = 2
                navigationLeft?.uncheckAllItems()
                navigationRight?.checkItemById(R.id.tab_aichat_right)

                leftNavigationBar = false

                (activity as BaseActivity).setTabCurrentPageAndAddMenuBackListItem(
                    2,
                    item.itemId
                )

                true
            }
            else -> false
        }
    }

    /* endregion */

    /* region Navigation Item Reselected */

    /**
     * On navigation item reselected
     */
    override fun onNavigationItemReselected(item: MenuItem) {
        // After a link, the first reselection is swallowed and only clears cameFromLink.
        if (cameFromLink) {
            cameFromLink = false
            return
        } else {
            // When a reselected item sits on a different bar than leftNavigationBar says, it runs
            // as a full selection. For example, with leftNavigationBar true, reselecting
            // tab_account_right switches to the account page. Ids not listed here are ignored.
            when (item.itemId) {
                R.id.tab_home_left -> if (!leftNavigationBar) {
                    onNavigationItemSelected(item)
                    return
                }
                R.id.tab_explore_left -> if (!leftNavigationBar) {
                    onNavigationItemSelected(item)
                    return
                }
                R.id.tab_explore_right -> if (leftNavigationBar) {
                    onNavigationItemSelected(item)
                    return
                }
                R.id.tab_news_left -> if (!leftNavigationBar) {
                    onNavigationItemSelected(item)
                    return
                }
                R.id.tab_news_right -> if (leftNavigationBar) {
                    onNavigationItemSelected(item)
                    return
                }
                R.id.tab_my_products_left -> if (!leftNavigationBar) {
                    onNavigationItemSelected(item)
                    return
                }
                R.id.tab_my_products_right -> if (leftNavigationBar) {
                    onNavigationItemSelected(item)
                    return
                }
                R.id.tab_account_right -> if (leftNavigationBar) {
                    onNavigationItemSelected(item)
                    return
                }
                R.id.tab_radio_right -> if (leftNavigationBar) {
                    onNavigationItemSelected(item)
                    return
                }
                R.id.tab_aichat_right -> if (leftNavigationBar) {
                    onNavigationItemSelected(item)
                    return
                }
                else -> return
            }
        }

        // Reaching this point means a second tap on the tab that is already current.
        cameFromLink = false

        // The double tap goes to the first child fragment of the fragment that the adapter's
        // createFragment returns for the current page, and only when that child implements
        // FragmentTabDoubleClick.
        viewPager?.currentItem?.let { index ->
            (adapter?.createFragment(
                index
            ))?.childFragmentManager?.fragments?.get(0)?.let { fragment ->
                (fragment as? FragmentTabDoubleClick)?.onTabDoubleClick()
            }
        }
    }

    /* endregion */

    /* region On Event Change Item Navigation */

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventChangeItemNavigation(eventChangeItemNavigation: EventChangeItemNavigation) {
        verifyLifecycleStateAndStart(eventChangeItemNavigation)
    }

    private fun verifyLifecycleStateAndStart(eventChangeItemNavigation: EventChangeItemNavigation) {
        // Navigation requests run only while this fragment is resumed. Otherwise the same event is
        // posted again on the main looper every 500 ms until it is.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            changeItemNavigation(eventChangeItemNavigation)
        } else {
            delayBeforeEvent(eventChangeItemNavigation)
        }
    }

    private fun delayBeforeEvent(eventChangeItemNavigation: EventChangeItemNavigation) {
        Handler(Looper.getMainLooper()).postDelayed(
            { verifyLifecycleStateAndStart(eventChangeItemNavigation) },
            500L
        )
    }

    /**
     * Change item navigation
     */
    open fun changeItemNavigation(eventChangeItemNavigation: EventChangeItemNavigation) {
        // Setting selectedItemId fires the item selected listener, which also runs
        // onNavigationItemSelected. cameFromLink is cleared before that; leftNavigationBar is set
        // after it, since an item still selected on its bar arrives as a reselection, which must
        // see the old side to run as a selection rather than a double tap.
        when (eventChangeItemNavigation.item) {
            ItemNavigationEnum.HOME -> {
                cameFromLink = false
                viewPager?.currentItem = 0
                navigationRight?.uncheckAllItems()
                navigationLeft?.selectedItemId = R.id.tab_home_left
                leftNavigationBar = true
            }
            ItemNavigationEnum.DISCOVERY -> {
                cameFromLink = false
                viewPager?.currentItem = 1
                navigationRight?.uncheckAllItems()
                navigationLeft?.selectedItemId = R.id.tab_explore_left
                leftNavigationBar = true
            }
            ItemNavigationEnum.NEWS -> {
                // A news request is dropped when the marketplace has no news content.
                // cameFromLink, the page and both bars stay as they were.
                if (!ApplicationCore.shared().marketplace.hasNewsContent) {
                    return
                }

                cameFromLink = false
                viewPager?.currentItem = 2
                navigationLeft?.uncheckAllItems()
                navigationRight?.selectedItemId = R.id.tab_news_right
                leftNavigationBar = false
            }
            ItemNavigationEnum.MY_PRODUCTS -> {
                cameFromLink = false
                // My products is page 3 for BRISATIA and BRISATIA_BR and page 2 otherwise, the
                // same split as in the right bar handler. For example, a BRISATIA_BR build lands
                // on page 3.
                viewPager?.currentItem = when (EnvironmentUtil.getAppStructure()) {
                    AppStructureEnum.BRISATIA, AppStructureEnum.BRISATIA_BR -> 3
                    else -> 2
                }
                navigationLeft?.uncheckAllItems()
                navigationRight?.selectedItemId = R.id.tab_my_products_right
                leftNavigationBar = false
            }
            ItemNavigationEnum.ACCOUNT -> {
                cameFromLink = false
                // Account is page 2 only for BRISATIA and page 3 in every other structure.
                when (EnvironmentUtil.getAppStructure()) {
                    AppStructureEnum.BRISATIA -> {
                        viewPager?.currentItem = 2
                    }
                    else -> {
                        viewPager?.currentItem = 3
                    }
                }
                navigationLeft?.uncheckAllItems()
                navigationRight?.selectedItemId = R.id.tab_account_right
                leftNavigationBar = false
            }
            ItemNavigationEnum.AI_CHAT -> {
                cameFromLink = false
                // AI chat uses page 2 whatever the structure.
                viewPager?.currentItem = 2
                navigationLeft?.uncheckAllItems()
                navigationRight?.selectedItemId = R.id.tab_aichat_right
                leftNavigationBar = false
            }
            else -> Logger.e("[MainFragment : onEventChangeItemNavigation] Item click is unknown")
        }
    }

    /* endregion */

    /* region Show Product Cover Image */

    /**
     * Show product cover image - default
     */
    open fun showProductCoverImageDefault() {
        // Hidden slots are set to INVISIBLE rather than GONE, so they keep their layout space
        // while one of them is shown.
        productCoverImageRadio?.visibility = View.INVISIBLE
        productCoverImageDefault?.visibility = View.VISIBLE
        productCoverImageNews?.visibility = View.INVISIBLE
        productCoverImageRectangle?.visibility = View.INVISIBLE
        productCoverImageSquare?.visibility = View.INVISIBLE

        // After showing default center, ensure click behavior is correct depending on build
        configureDefaultCenterImageAndClick()
    }

    /**
     * The AI center needs both a BRISATIA build and AI chat to be available.
     */
    private fun isBrisatiaAiCenterEnabled(): Boolean {
        return EnvironmentHelper.isBrisatia() && EnvironmentUtil.hasAiChat()
    }

    /**
     * Configure the center (default) image and its click behavior.
     * - When the AI center is enabled: use `ic_menu_aichat` as the center icon and open the AI chat home on click.
     * - Otherwise: use the theme logo and no center click.
     */
    private fun configureDefaultCenterImageAndClick() {
        // The check is read once and used for both the icon and the click, so the two cannot
        // disagree.
        val isBrisatiaAi = isBrisatiaAiCenterEnabled()

        productCoverImageDefault?.let { imageView ->
            if (isBrisatiaAi) {
                imageView.setImageDrawable(Kite.drawable.get(R.drawable.ic_menu_aichat))
            } else {
                imageView.setImageDrawable(Kite.drawable.get(Application.instance.appData.currentTheme.bottomBarLogo))
            }
        }

        if (isBrisatiaAi) {
            productCoverImageDefault?.setOnClickListener {
                // Open AI chat home
                AppUtil.goToAiChatHomeFragment(context)
            }
        } else {
            // A null listener also removes an AI chat click set by an earlier call.
            productCoverImageDefault?.setOnClickListener(null)
        }
    }

    /**
     * Show product cover image - news
     */
    private fun showProductCoverImageNews() {
        // The news, radio and catalog slots keep the onClick listener set in createAll, so a tap
        // on whichever of them is visible opens the last product.
        productCoverImageRadio?.visibility = View.INVISIBLE
        productCoverImageDefault?.visibility = View.INVISIBLE
        productCoverImageNews?.visibility = View.VISIBLE
        productCoverImageRectangle?.visibility = View.INVISIBLE
        productCoverImageSquare?.visibility = View.INVISIBLE

        // Note: click default for center not changed here
    }

    /**
     * Show product cover image - music
     */
    private fun showProductCoverImageMusic() {
        productCoverImageRadio?.visibility = View.VISIBLE
        productCoverImageDefault?.visibility = View.INVISIBLE
        productCoverImageNews?.visibility = View.INVISIBLE
        productCoverImageRectangle?.visibility = View.INVISIBLE
        productCoverImageSquare?.visibility = View.INVISIBLE

        // Note: click default for center not changed here
    }

    /**
     * Show product cover image - rectangle
     */
    private fun showProductCoverImageRectangle() {
        productCoverImageRadio?.visibility = View.INVISIBLE
        productCoverImageDefault?.visibility = View.INVISIBLE
        productCoverImageNews?.visibility = View.INVISIBLE
        productCoverImageRectangle?.visibility = View.VISIBLE
        productCoverImageSquare?.visibility = View.INVISIBLE

        // Note: click default for center not changed here
    }

    /**
     * Show product cover image - square
     */
    private fun showProductCoverImageSquare() {
        productCoverImageRadio?.visibility = View.INVISIBLE
        productCoverImageDefault?.visibility = View.INVISIBLE
        productCoverImageNews?.visibility = View.INVISIBLE
        productCoverImageRectangle?.visibility = View.INVISIBLE
        productCoverImageSquare?.visibility = View.VISIBLE

        // Note: click default for center not changed here
    }

    /**
     * Show player bar product cover image - news
     */
    private fun showPlayerBarProductCoverImageNews() {
        // The player bar has no default slot. Each of these methods leaves exactly one of the four
        // slots visible.
        playerBarProductCoverImageRadio?.visibility = View.INVISIBLE
        playerBarProductCoverImageNews?.visibility = View.VISIBLE
        playerBarProductCoverImageRectangle?.visibility = View.INVISIBLE
        playerBarProductCoverImageSquare?.visibility = View.INVISIBLE
    }

    /**
     * Show player bar product cover image - music
     */
    private fun showPlayerBarProductCoverImageMusic() {
        playerBarProductCoverImageNews?.visibility = View.INVISIBLE
        playerBarProductCoverImageRadio?.visibility = View.VISIBLE
        playerBarProductCoverImageRectangle?.visibility = View.INVISIBLE
        playerBarProductCoverImageSquare?.visibility = View.INVISIBLE
    }

    /**
     * Show player bar product cover image - rectangle
     */
    private fun showPlayerBarProductCoverImageRectangle() {
        playerBarProductCoverImageNews?.visibility = View.INVISIBLE
        playerBarProductCoverImageRadio?.visibility = View.INVISIBLE
        playerBarProductCoverImageRectangle?.visibility = View.VISIBLE
        playerBarProductCoverImageSquare?.visibility = View.INVISIBLE
    }

    /**
     * Show player bar product cover image - square
     */
    private fun showPlayerBarProductCoverImageSquare() {
        playerBarProductCoverImageNews?.visibility = View.INVISIBLE
        playerBarProductCoverImageRadio?.visibility = View.INVISIBLE
        playerBarProductCoverImageRectangle?.visibility = View.INVISIBLE
        playerBarProductCoverImageSquare?.visibility = View.VISIBLE
    }

    /* endregion */

    /**
     * On click
     */
    override fun onClick(v: View) {
        // Brisatia - Player Bar
        if (EnvironmentHelper.isBrisatia()) {
            // Player bar views are checked only in BRISATIA builds. Each one opens the last
            // product and returns.
            if (playerBarContainer != null && v === playerBarContainer) {
                openLastProduct()
                return
            }

            if (
                playerBarProductTitle != null && v === playerBarProductTitle
            ) {
                openLastProduct()
                return
            }

            if (
                playerBarProductPlayButton != null && v === playerBarProductPlayButton
            ) {
                openLastProduct()
                return
            }

            if (
                playerBarProductCoverImageRectangle != null && v === playerBarProductCoverImageRectangle
            ) {
                openLastProduct()
                return
            }

            if (
                playerBarProductCoverImageSquare != null && v === playerBarProductCoverImageSquare
            ) {
                openLastProduct()
                return
            }

            if (
                playerBarProductCoverImageRadio != null && v === playerBarProductCoverImageRadio
            ) {
                openLastProduct()
                return
            }

            if (
                playerBarProductCoverImageNews != null && v === playerBarProductCoverImageNews
            ) {
                openLastProduct()
                return
            }
        }

        // The center slots open the last product without returning early. A view matches at most
        // one of these identity checks, so it opens only once. The default slot never reaches this
        // code, because its click is either cleared or a separate lambda.
        if (
            productCoverImageRectangle != null && v === productCoverImageRectangle
        ) {
            openLastProduct()
        }

        if (
            productCoverImageSquare != null && v === productCoverImageSquare
        ) {
            openLastProduct()
        }

        if (
            productCoverImageNews != null && v === productCoverImageNews
        ) {
            openLastProduct()
        }

        if (
            productCoverImageRadio != null && v === productCoverImageRadio
        ) {
            openLastProduct()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventNewsUnread(eventNewsUnread: EventNewsUnread) {
        // No badge work is done when the marketplace has no news content or the build hides the
        // news badge.
        if (!ApplicationCore.shared().marketplace.hasNewsContent ||
            !EnvironmentUtil.showNewsBadge()
        ) {
            return
        }

        val canShowNewsLeftSide = EnvironmentUtil.canShowNewsLeftSide()

        // The badge goes on item 1 of the left bar when news sits on the left side. In BRISATIA news
        // builds it goes on item 0 of the left bar, and in all other cases on item 0 of the right
        // bar. The first child of each bar is cast to its menu view.
        if (canShowNewsLeftSide) {
            menuView = navigationLeft?.getChildAt(0) as BottomNavigationMenuView
            itemView = menuView?.getChildAt(1) as BottomNavigationItemView
            bottomNavSide = navigationLeft
        } else if (EnvironmentHelper.isBrisatiaNews()) {
            menuView = navigationLeft?.getChildAt(0) as BottomNavigationMenuView
            itemView = menuView?.getChildAt(0) as BottomNavigationItemView
            bottomNavSide = navigationLeft
        } else {
            menuView = navigationRight?.getChildAt(0) as BottomNavigationMenuView
            itemView = menuView?.getChildAt(0) as BottomNavigationItemView
            bottomNavSide = navigationRight
        }

        bottomNavSide?.let { navigation ->
            context?.let { context ->
                if (notificationBadge == null) {
                    notificationBadge = LayoutInflater.from(context).inflate(
                        R.layout.tabbar_badge,
                        menuView,
                        false
                    )
                }

                notificationBadge?.let { notificationBadge ->
                    val textView = notificationBadge.findViewById<TextView>(R.id.tvBadge)
                    // The badge background is tinted with the theme's badge color in SRC_IN mode,
                    // which keeps the drawable's shape and replaces its color.
                    textView?.let { itTextView ->
                        itTextView.background.setColorFilter(
                            PorterDuffColorFilter(
                                Kite.color.get(currentTheme.badgeBackgroundColor),
                                PorterDuff.Mode.SRC_IN
                            )
                        )

                        itTextView.setTextColor(Application.instance.appData.currentTheme.bottomBarBadgeTextColor)

                        // A count of 0 hides the text and clears it. Any other count is shown as
                        // its number, for example 12 is shown as "12".
                        if (eventNewsUnread.totalAmountUnread == 0) {
                            itTextView.visibility = View.GONE
                            itTextView.text = ""
                        } else {
                            itTextView.visibility = View.VISIBLE
                            itTextView.text = eventNewsUnread.totalAmountUnread.toString()
                        }
                    }
                }
            }

            // The badge is removed from the item view before it is added, so repeated events do
            // not add it twice. A failing remove is ignored and the add still runs.
            try {
                itemView?.removeView(notificationBadge)
            } catch (e: Exception) {
                // Do nothing => go on
            }

            itemView?.addView(notificationBadge)
            // Invalidating the bar makes it redraw with the updated badge.
            navigation.invalidate()
        }
    }

    /* region Life Cycle */

    override fun registerForEventBus(): Boolean {
        // Returns true. The @Subscribe handlers in this class receive events only while the
        // fragment is registered on the event bus.
        return true
    }

    override fun hasCache(): Boolean {
        return true
    }

    override fun needLoadNewData(): Boolean {
        return true
    }

    override val shouldSendPlayerBarEvent: Boolean
        get() = false

    /* endregion */

    /**
     * Function that shows loading dialog
     * @param context (Context) Context in which dialog should be shown
     */
    private fun handleMissingCatalogProduct(context: Context){
        // Shown on Main before a product fetch. openCatalogProductWithChapter and
        // handleCatalogProductError each hide it, so both fetch results close it.
        UIUtil.showProgressDialog(context)
    }

    /**
     * Function that opens fetched product
     * @param context (Context) Context in which product should be opened
     * @param catalogProductSyncStatus (ProductSystemServiceGetData) Data fetched from ProductSystemService
     * @param chapter (ProductChapter?) Chapter to play
     */
    private fun openCatalogProductWithChapter(catalogProductSyncStatus: ProductSystemServiceGetData, chapter: ProductChapter?, context: Context){
        // Hides the dialog opened by handleMissingCatalogProduct before the fetched product is
        // opened.
        UIUtil.hideProgressDialog()

        val needUsePreview = CustomerHelper.needUsePreview(catalogProductSyncStatus.product, chapter)

        // Uses the same arguments as openCatalogProduct, tagged LatestProduct with the same
        // reference actions and screens. The two differ only in where the product, chapter and
        // preview flag come from.
        AppUtil.openProduct(
            context,
            catalogProductSyncStatus.product,
            -1,
            chapter,
            -1,
            needUsePreview,
            null,
            -1,
            true,
            "LatestProduct",
            ReferenceAction("last-product","principal"),
            ReferenceScreen("last-product", "principal"),
            null,
            ReferenceAction("last-product","pricing-page"),
            ReferenceScreen("last-product", "principal"),
            null
        )
    }

    /**
     * Function that shows error dialog
     * @param context (Context) Context in which dialog should be shown
     * @param data (ProductSystemServiceGetData) Data fetched from ProductSystemService
     */
    private fun handleCatalogProductError(data: ProductSystemServiceGetData, context: Context){
        UIUtil.hideProgressDialog()
        // The dialog text is taken from the failed service response.
        val message = ResponseUtils.getResponseMessage(data.response)
        UIUtil.showErrorDialog(context, Kite.string.get(R.string.dialog_title), message)
    }

    /**
     * Function that opens product using given product chapter as parameter
     * @param context (Context) Context in which product should be opened
     * @param product (Product) Product to open
     * @param chapter (ProductChapter) Product's chapter to play
     * @param needUsePreview (Boolean) If player should play product's preview
     */
    private fun openCatalogProduct(context: Context, product: Product, chapter: ProductChapter?, needUsePreview: Boolean){
        // Used for products already stored locally. That path never shows a progress dialog, so
        // none is hidden here.
        AppUtil.openProduct(
            context,
            product,
            -1,
            chapter,
            -1,
            needUsePreview,
            null,
            -1,
            true,
            "LatestProduct",
            ReferenceAction("last-product","principal"),
            ReferenceScreen("last-product", "principal"),
            null,
            ReferenceAction("last-product","pricing-page"),
            ReferenceScreen("last-product", "principal"),
            null
        )
    }

    /**
     * Function that shows loading dialog
     * @param context (Context) Context in which dialog should be shown
     */
    private fun handleMissingNewsItem(context: Context){
        // The news counterpart of handleMissingCatalogProduct. openNewsItem and
        // handleNewsItemError each hide this dialog.
        UIUtil.showProgressDialog(context)
    }

    /**
     * Function that plays news product
     * @param context (Context) Context
     * @param data (NewsSystemServiceGetByNewsItemIdData) Data fetched from NewsSystemService
     */
    private fun openNewsItem(data: NewsSystemServiceGetByNewsItemIdData, context: Context){
        UIUtil.hideProgressDialog()
        // The fetched item is played as a one-item list from index 0 with a NewsPlaybackListener,
        // while a stored item uses createNewsListener instead.
        val newsItemList: ArrayList<NewsItem> = ArrayList()
        newsItemList.add(data.newsItem)

        PlayerSystemService.listenNews(
            context,
            newsItemList,
            0,
            false,
            0,
            true,
            "LatestProduct",
            NewsPlaybackListener(context)
        )
    }

    /**
     * Function that shows error dialog
     * @param context (Context) Context in which dialog should be shown
     * @param data (NewsSystemServiceGetByNewsItemIdData) Data fetched from NewsSystemService
     */
    private fun handleNewsItemError(data: NewsSystemServiceGetByNewsItemIdData, context: Context){
        // The message is read from the failed response with ResponseSourceEnum.LOGIN passed as its
        // source.
        val message = ResponseUtils.getResponseMessage(data.response, ResponseSourceEnum.LOGIN)
        UIUtil.hideProgressDialog()
        UIUtil.showErrorDialog(
            context,
            Kite.string.get(R.string.dialog_title),
            message
        )
    }

    private fun openRadioChannel(context: Context, data: RadioSystemServiceGetChannelData) {
        val lastChannel = data.channel

        // Playback starts with a listener from createRadioListener. The radio path shows no
        // progress dialog.
        PlayerSystemService.listenRadio(
            context,
            lastChannel,
            true,
            createRadioListener(context)
        )
    }

    /**
     * The last news item is played with a listener that reports errors and loading on this context.
     */
    private fun createNewsListener(context: Context): PlayerSystemServiceListenForNewsListener = PlayerNewsListener(context)

    /**
     * The last radio channel is played with a listener that reports errors and loading on this
     * context.
     */
    private fun createRadioListener(context: Context): PlayerSystemServiceListenForRadioListener = RadioPlayerListener(context)

    /**
     * Called on IO from updatePlayerBar. The product is fetched first, then the title, cover and
     * bar visibility are set on Main. The bar is shown as soon as the product arrives, before its
     * cover has finished loading.
     */
    private suspend fun loadPlayerBar(lastProduct: LastProduct, showPlayerBar: Boolean) {

        val serviceResponse = ProductSystemService.get(lastProduct.catalogId, true, true)

        withContext(Dispatchers.Main) {
            if (serviceResponse.response.success) {
                serviceResponse.product?.let {
                    playerBarProductTitle?.text = it.title
                    var imageUrl: String? = null
                    val isPodcast =
                        ProductHelper.isPodcastType(it)

                    // The URL uses the square size for podcasts and the rectangular size
                    // otherwise, the same rule as on the center button.
                    if (isPodcast) {
                        imageUrl = AppUtil.getImageUrlFromNameAndSize(
                            lastProduct.catalogId,
                            lastProduct.catalogType,
                            lastProduct.coverImage,
                            Kite.dimension.get(R.dimen.cover_square_image_size).toInt(),
                            Kite.dimension.get(R.dimen.cover_square_image_size).toInt()
                        )
                    } else {
                        imageUrl = AppUtil.getImageUrlFromNameAndSize(
                            lastProduct.catalogId,
                            lastProduct.catalogType,
                            lastProduct.coverImage,
                            Kite.dimension.get(R.dimen.cover_rectangular_image_width).toInt(),
                            Kite.dimension.get(R.dimen.cover_rectangular_image_height).toInt()
                        )
                    }

                    // When the URL matches the last applied one, no download is started and the
                    // visible slot is left as it is.
                    if (latestImageLoaded == imageUrl) {
                        Logger.d("[MainFragment : updatePlayerBar] Ignore because image is already loaded")
                    } else {
                        // The rectangle slot is shown while the new cover loads.
                        // onPlayerBarImageLoaded switches to the square slot for podcasts.
                        showPlayerBarProductCoverImageRectangle()
                        launch(Dispatchers.IO) {
                            loadPlayerBarCoverImage(
                                imageUrl as String,
                                isPodcast
                            )
                        }
                    }

                    shouldShowPlayerBar(true, showPlayerBar)
                } ?: kotlin.run {
                    // A successful response that carries no product hides the bar.
                    shouldShowPlayerBar(false, showPlayerBar)
                }
            } else {
                Logger.e("[MainFragment : updatePlayerBar] Failed to get product")
                shouldShowPlayerBar(false, showPlayerBar)
            }
        }
    }

    private suspend fun loadPlayerBarCoverImage(imageURL: String, isSquareImage: Boolean) {
        try {
            // requireContext throws when the fragment is detached. That exception reaches the
            // catch, which only logs, so the slot keeps whatever image it had.
            val imageLoader = ImageLoader(requireContext())

            val request = ImageRequest.Builder(requireContext())
                .data(imageURL)
                .allowHardware(false)
                .build()

            // Without a context the image is not loaded and the bar is updated with no drawable
            val context = getContext()
            var drawable: Drawable? = null
            if (context != null) {
                val image = imageLoader.execute(request).image
                drawable = image?.asDrawable(context.resources)
            }

            // View changes go through onPlayerBarImageLoaded on Main.
            withContext(Dispatchers.Main) {
                onPlayerBarImageLoaded(isSquareImage, drawable, imageURL)
            }
        } catch (e: Exception) {
            Logger.e("[MainFragment : updatePlayerBar] Error when load image: ${e.message}")
        }
    }

    /**
     * Puts the drawable into the square or rectangle slot, records the URL so the same cover is
     * not fetched again, then shows that slot. A null drawable clears the slot's image but is
     * still recorded as loaded.
     */
    private fun onPlayerBarImageLoaded(isSquareImage: Boolean, drawable: Drawable?, imageURL: String) {
        if (isSquareImage) {
            playerBarProductCoverImageSquare?.setImageDrawable(drawable)
        } else {
            playerBarProductCoverImageRectangle?.setImageDrawable(drawable)
        }
        latestImageLoaded = imageURL
        if (isSquareImage) {
            showPlayerBarProductCoverImageSquare()
        } else {
            showPlayerBarProductCoverImageRectangle()
        }
        Logger.d("[MainFragment : updatePlayerBar] Image loaded with success")
    }
}
