/*
 * Builds and drives the main screen's tabs for a marketplace whose radio and news flags decide
 * which four pages exist and in what order. createNavigationBottomBar fills the shared adapter
 * with four placeholder pages, each wrapping its real fragment. It connects them to a ViewPager2
 * that cannot be swiped and splits the tabs over a left and a right BottomNavigationView. Taps on
 * either bar, and EventChangeItemNavigation events, both end by setting the pager page, making
 * only one bar's menu group checkable and recording in leftNavigationBar which bar is active. A
 * reselection is turned into a selection when it comes from the inactive bar; otherwise it is
 * passed on as a double tap to the page's first child fragment.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.view.MenuItem
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.ItemNavigationEnum
import br.com.brisatia.ubookapp.event.EventChangeItemNavigation
import br.com.brisatia.ubookapp.interfaces.FragmentTabDoubleClick
import br.com.brisatia.ubookapp.ui.account.profile.views.AccountProfileFragment
import br.com.brisatia.ubookapp.ui.activity.BaseActivity
import br.com.brisatia.ubookapp.ui.fragment.news.MainNewsFragment
import br.com.brisatia.ubookapp.ui.radio.categorylist.views.RadioCategoryListFragment
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.UtilKotlin
import com.cioccarellia.kite.Kite
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.brisatia.core.ApplicationCore
import com.brisatia.util.Logger

/**
 * The adapter, pager, bars, per-tab fragment fields, leftNavigationBar and cameFromLink are not
 * declared here. Every page index used in the handlers below must match the order in which
 * createNavigationBottomBar adds pages for the same pair of flags.
 */
class MainFragmentForBrisatiaPlus : MainFragment() {

    /**
     * Must run before any navigation handler, because it creates the pages and bars they index
     * into. The two flags are read once here, while the handlers read them again from
     * ApplicationCore on every call, so both reads must agree for the indices to line up.
     */
    override fun createNavigationBottomBar(view: View) {
        val hasRadioContent = ApplicationCore.shared().marketplace.hasRadioContent
        val hasNewsContent = ApplicationCore.shared().marketplace.hasNewsContent

        // When adapter is null, no pages are added and the pager below is given that null adapter.
        adapter?.apply {
            // The featured page is added first in every layout, so page 0 is the same everywhere.
            // HOME, and the radio paths of EXPLORE and SEARCH, rely on this.
            mainFeaturedPlaceholderFragment = ReplaceableBottomBarFragment.newInstance()
            mainFeaturedFragment = MainFeaturedFragment.newInstance()
            // Each tab is a ReplaceableBottomBarFragment placeholder registered with the adapter,
            // and it carries the content fragment it should attach. The same pattern repeats for
            // every page below.
            mainFeaturedPlaceholderFragment?.let {
                this.addFragment(it)
                it.setFragmentToAttach(mainFeaturedFragment)
            }

            // Exactly one branch runs, and each adds three more pages for four in all. With radio
            // and news the order is 0 featured, 1 my products, 2 news, 3 radio.
            if (hasRadioContent && hasNewsContent) {
                // Has radio and has news
                mainMyProductListPlaceholderFragment = ReplaceableBottomBarFragment.newInstance()
                mainMyProductListFragment = MainMyProductListFragment.newInstance()
                mainMyProductListPlaceholderFragment?.let {
                    this.addFragment(it)
                    it.setFragmentToAttach(mainMyProductListFragment)
                }

                mainNewsPlaceholderFragment = ReplaceableBottomBarFragment.newInstance()
                mainNewsFragment = MainNewsFragment.newInstance(false)
                mainNewsPlaceholderFragment?.let {
                    this.addFragment(it)
                    it.setFragmentToAttach(mainNewsFragment)
                }

                radioCategoryListPlaceholderFragment = ReplaceableBottomBarFragment.newInstance()
                radioCategoryListFragment = RadioCategoryListFragment.newInstance()
                radioCategoryListPlaceholderFragment?.let {
                    this.addFragment(it)
                    it.setFragmentToAttach(radioCategoryListFragment)
                }
            } else if (hasRadioContent && !hasNewsContent) {
                // Has radio and hasn't news
                mainMyProductListPlaceholderFragment = ReplaceableBottomBarFragment.newInstance()
                // With radio and no news the order is 0 featured, 1 my products, 2 radio, 3
                // explore.
                mainMyProductListFragment = MainMyProductListFragment.newInstance()
                mainMyProductListPlaceholderFragment?.let {
                    this.addFragment(it)
                    it.setFragmentToAttach(mainMyProductListFragment)
                }

                radioCategoryListPlaceholderFragment = ReplaceableBottomBarFragment.newInstance()
                radioCategoryListFragment = RadioCategoryListFragment.newInstance()
                radioCategoryListPlaceholderFragment?.let {
                    this.addFragment(it)
                    it.setFragmentToAttach(radioCategoryListFragment)
                }

                explorePlaceholderFragment = ReplaceableBottomBarFragment.newInstance()
                exploreFragment = ExploreFragment.newInstance(false)
                explorePlaceholderFragment?.let {
                    this.addFragment(it)
                    it.setFragmentToAttach(exploreFragment)
                }
            } else if (hasNewsContent && !hasRadioContent) {
                // Has news and hasn't radio
                mainNewsPlaceholderFragment = ReplaceableBottomBarFragment.newInstance()
                // With news and no radio the order is 0 featured, 1 news, 2 my products, 3
                // explore.
                mainNewsFragment = MainNewsFragment.newInstance(false)
                mainNewsPlaceholderFragment?.let {
                    this.addFragment(it)
                    it.setFragmentToAttach(mainNewsFragment)
                }

                mainMyProductListPlaceholderFragment = ReplaceableBottomBarFragment.newInstance()
                mainMyProductListFragment = MainMyProductListFragment.newInstance()
                mainMyProductListPlaceholderFragment?.let {
                    this.addFragment(it)
                    it.setFragmentToAttach(mainMyProductListFragment)
                }

                explorePlaceholderFragment = ReplaceableBottomBarFragment.newInstance()
                exploreFragment = ExploreFragment.newInstance(false)
                explorePlaceholderFragment?.let {
                    this.addFragment(it)
                    it.setFragmentToAttach(exploreFragment)
                }
            } else {
                // Hasn't radio and hasn't news
                explorePlaceholderFragment = ReplaceableBottomBarFragment.newInstance()
                // With neither flag the order is 0 featured, 1 explore, 2 my products, 3 account.
                // Only this layout has an account page, which is why ACCOUNT otherwise opens an
                // activity.
                exploreFragment = ExploreFragment.newInstance(false)
                explorePlaceholderFragment?.let {
                    this.addFragment(it)
                    it.setFragmentToAttach(exploreFragment)
                }

                mainMyProductListPlaceholderFragment = ReplaceableBottomBarFragment.newInstance()
                mainMyProductListFragment = MainMyProductListFragment.newInstance()
                mainMyProductListPlaceholderFragment?.let {
                    this.addFragment(it)
                    it.setFragmentToAttach(mainMyProductListFragment)
                }

                accountProfilePlaceholderFragment = ReplaceableBottomBarFragment.newInstance()
                accountProfileFragment = AccountProfileFragment.newInstance()
                accountProfilePlaceholderFragment?.let {
                    this.addFragment(it)
                    it.setFragmentToAttach(accountProfileFragment)
                }
            }
        }

        viewPager = view.findViewById<ViewPager2>(R.id.mainViewPager)
        viewPager?.apply {
            // Pages change only through the bottom bars, never by swiping or touch
            isUserInputEnabled = false
            this.adapter = this@MainFragmentForBrisatiaPlus.adapter
            // Computed from the same adapter after all pages were added, so the adapter must be
            // filled before this block runs.
            offscreenPageLimit = UIUtil.getAdapterSafeItemCount(this@MainFragmentForBrisatiaPlus.adapter, false)
            // Returning true consumes every touch that reaches the pager view itself, backing up
            // the disabled user input.
            setOnTouchListener { _, _ -> true }
        }

        navigationLeft = view.findViewById(R.id.bottom_navigation_left)
        navigationLeft?.apply {
            // Both bars report to this fragment. The listeners must be set before
            // changeItemNavigation assigns selectedItemId, because that assignment dispatches to
            // onNavigationItemSelected or onNavigationItemReselected.
            setOnItemSelectedListener(this@MainFragmentForBrisatiaPlus)
            setOnItemReselectedListener(this@MainFragmentForBrisatiaPlus)

            setBackgroundColor(
                Kite.color[Application.instance.appData.currentTheme.bottomBarBackground]
            )

            // Icons and labels share one colour state list, built from the theme's active and
            // default bar item colours, which are read at build time.
            itemIconTintList =
                UIUtil.buildColorStateList(
                    Application.instance.appData.currentTheme.bottomBarActiveItemColor,
                    Application.instance.appData.currentTheme.bottomBarDefaultItemColor
                )

            itemTextColor =
                UIUtil.buildColorStateList(
                    Application.instance.appData.currentTheme.bottomBarActiveItemColor,
                    Application.instance.appData.currentTheme.bottomBarDefaultItemColor
                )

            // The left menu depends on radio first. Both radio layouts get navigation_left_3
            // whatever the news flag is, and the handlers address that menu through tab_home_left
            // and tab_my_products_left for pages 0 and 1 in both cases.
            if (hasRadioContent) {
                inflateMenu(R.menu.navigation_left_3)
            } else if (hasNewsContent) {
                inflateMenu(R.menu.navigation_left_2)
            } else {
                inflateMenu(R.menu.navigation_left_1)
            }
        }

        navigationRight = view.findViewById(R.id.bottom_navigation_right)
        navigationRight?.apply {

            setOnItemSelectedListener(this@MainFragmentForBrisatiaPlus)
            setOnItemReselectedListener(this@MainFragmentForBrisatiaPlus)

            setBackgroundColor(
                Kite.color[Application.instance.appData.currentTheme.bottomBarBackground]
            )

            itemIconTintList =
                UIUtil.buildColorStateList(
                    Application.instance.appData.currentTheme.bottomBarActiveItemColor,
                    Application.instance.appData.currentTheme.bottomBarDefaultItemColor
                )

            itemTextColor =
                UIUtil.buildColorStateList(
                    Application.instance.appData.currentTheme.bottomBarActiveItemColor,
                    Application.instance.appData.currentTheme.bottomBarDefaultItemColor
                )

            // Unlike the left bar, the right menu differs for all four flag pairs, and its items
            // always address pages 2 and 3. For example, news-only uses tab_my_products_right for
            // page 2 and tab_explore_right for page 3.
            if (hasRadioContent) {
                if (hasNewsContent) {
                    inflateMenu(R.menu.navigation_right_3)
                } else {
                    inflateMenu(R.menu.navigation_right_4)
                }
            } else {
                if (hasNewsContent) {
                    inflateMenu(R.menu.navigation_right_7)
                } else {
                    inflateMenu(R.menu.navigation_right_1)
                }
            }

            // The right bar starts with nothing highlighted, so only the left bar shows the
            // initial selection. Every handler later turns the group checkable on one bar and off
            // on the other to keep a single active bar.
            menu.setGroupCheckable(0, false, true)
        }
    }

    /**
     * Handles navigation requested by events rather than taps. Each case picks the page from the
     * same flags used to build the layout, moves the pager and switches which bar is checkable. It
     * then sets that bar's selectedItemId, which runs the bar's listeners, so the tap handlers
     * also do their bookkeeping.
     */
    override fun changeItemNavigation(event: EventChangeItemNavigation) {
        // Cleared first, so that a reselection dispatched by the selectedItemId assignments below
        // is not swallowed by onNavigationItemReselected.
        cameFromLink = false

        when (event.item) {
            ItemNavigationEnum.HOME -> {
                // Featured is page 0 in every layout, so HOME needs no flag check.
                // leftNavigationBar is set after selectedItemId, so a reselection dispatched by
                // that assignment still sees the previous bar. If the right bar was active, that
                // reselection is re-run as a selection.
                viewPager?.setCurrentItem(0)
                navigationLeft?.menu?.setGroupCheckable(0, true, true)
                navigationRight?.menu?.setGroupCheckable(0, false, true)
                navigationLeft?.selectedItemId = R.id.tab_home_left
                leftNavigationBar = true
                return
            }

            ItemNavigationEnum.EXPLORE -> {
                // Neither radio layout puts explore on the left bar. With radio, the featured page
                // is shown on the left and an ExploreFragment is added inside page 0 instead.
                if (ApplicationCore.shared().marketplace.hasRadioContent) {
                    viewPager?.setCurrentItem(0)
                    navigationLeft?.menu?.setGroupCheckable(0, true, true)
                    navigationRight?.menu?.setGroupCheckable(0, false, true)
                    navigationLeft?.selectedItemId = R.id.tab_home_left
                    leftNavigationBar = true

                    // Go to explore fragment
                    adapter?.createFragment(0)?.childFragmentManager?.let {
                        UtilKotlin.addFragment(
                            ExploreFragment.newInstance(true),
                            it
                        )
                    }

                    return
                }

                if (ApplicationCore.shared().marketplace.hasNewsContent) {
                    // With news only, explore sits on the right bar at page 3.
                    viewPager?.setCurrentItem(3)
                    navigationLeft?.menu?.setGroupCheckable(0, false, true)
                    navigationRight?.menu?.setGroupCheckable(0, true, true)
                    navigationRight?.selectedItemId = R.id.tab_explore_right
                    leftNavigationBar = false
                    return
                }

                // Reached only with neither flag, where explore is page 1 on the left bar.
                viewPager?.setCurrentItem(1)
                navigationLeft?.menu?.setGroupCheckable(0, true, true)
                navigationRight?.menu?.setGroupCheckable(0, false, true)
                navigationLeft?.selectedItemId = R.id.tab_explore_left
                leftNavigationBar = true
                return
            }

            ItemNavigationEnum.SEARCH -> {
                // With radio, only the page changes to 0. Checkable groups, selected items and
                // leftNavigationBar stay as they were before the search screen opens.
                if (ApplicationCore.shared().marketplace.hasRadioContent) {
                    viewPager?.setCurrentItem(0)

                    // Go to search fragment
                    AppUtil.goToSearchFragment(context, event.query, "")

                    return
                }

                // News without radio follows the EXPLORE case: page 3 is selected on the right
                // bar, then the search screen opens with event.query and an empty string as its
                // last argument.
                if (ApplicationCore.shared().marketplace.hasNewsContent) {
                    viewPager?.setCurrentItem(3)
                    navigationLeft?.menu?.setGroupCheckable(0, false, true)
                    navigationRight?.menu?.setGroupCheckable(0, true, true)
                    navigationRight?.selectedItemId = R.id.tab_explore_right
                    leftNavigationBar = false

                    // Go to search fragment
                    AppUtil.goToSearchFragment(context, event.query, "")

                    return
                }

                // With neither flag, explore's page 1 on the left bar is selected before the
                // search screen opens.
                viewPager?.setCurrentItem(1)
                navigationLeft?.menu?.setGroupCheckable(0, true, true)
                navigationRight?.menu?.setGroupCheckable(0, false, true)
                navigationLeft?.selectedItemId = R.id.tab_explore_left
                leftNavigationBar = true

                // Go to search fragment
                AppUtil.goToSearchFragment(context, event.query, "")

                return
            }

            ItemNavigationEnum.NEWS -> {
                // With radio, news is taken to be page 2 on the right bar, its place in the
                // radio-and-news layout.
                if (ApplicationCore.shared().marketplace.hasRadioContent) {
                    viewPager?.setCurrentItem(2)
                    navigationLeft?.menu?.setGroupCheckable(0, false, true)
                    navigationRight?.menu?.setGroupCheckable(0, true, true)
                    navigationRight?.selectedItemId = R.id.tab_news_right
                    leftNavigationBar = false
                    return
                }

                // With news and no radio, news is page 1 on the left bar. With neither flag both
                // checks fail, the case falls out of the when without a return, and the event
                // changes nothing.
                if (ApplicationCore.shared().marketplace.hasNewsContent) {
                    viewPager?.setCurrentItem(1)
                    navigationLeft?.menu?.setGroupCheckable(0, true, true)
                    navigationRight?.menu?.setGroupCheckable(0, false, true)
                    navigationLeft?.selectedItemId = R.id.tab_news_left
                    leftNavigationBar = true
                    return
                }
            }

            ItemNavigationEnum.RADIO -> {
                if (ApplicationCore.shared().marketplace.hasNewsContent) {
                    // Radio is page 3 when news also exists and page 2 otherwise, matching the two
                    // radio layouts.
                    viewPager?.setCurrentItem(3)
                } else {
                    viewPager?.setCurrentItem(2)
                }
                navigationLeft?.menu?.setGroupCheckable(0, false, true)
                navigationRight?.menu?.setGroupCheckable(0, true, true)
                navigationRight?.selectedItemId = R.id.tab_radio_right
                leftNavigationBar = false
                return
            }

            ItemNavigationEnum.MY_PRODUCTS -> {
                // With radio, my products is page 1 on the left. In both other layouts it is page
                // 2 on the right, so the news branch and the final fallback do the same thing.
                if (ApplicationCore.shared().marketplace.hasRadioContent) {
                    viewPager?.setCurrentItem(1)
                    navigationLeft?.menu?.setGroupCheckable(0, true, true)
                    navigationRight?.menu?.setGroupCheckable(0, false, true)
                    navigationLeft?.selectedItemId = R.id.tab_my_products_left
                    leftNavigationBar = true
                    return
                }

                if (ApplicationCore.shared().marketplace.hasNewsContent) {
                    viewPager?.setCurrentItem(2)
                    navigationLeft?.menu?.setGroupCheckable(0, false, true)
                    navigationRight?.menu?.setGroupCheckable(0, true, true)
                    navigationRight?.selectedItemId = R.id.tab_my_products_right
                    leftNavigationBar = false
                    return
                }

                viewPager?.setCurrentItem(2)
                navigationLeft?.menu?.setGroupCheckable(0, false, true)
                navigationRight?.menu?.setGroupCheckable(0, true, true)
                navigationRight?.selectedItemId = R.id.tab_my_products_right
                leftNavigationBar = false
                return
            }

            ItemNavigationEnum.ACCOUNT -> {
                // Only the layout with neither flag has an account page, at page 3 on the right
                // bar. Otherwise the account screen opens as an activity, and the pager, bars and
                // leftNavigationBar are left untouched.
                if (ApplicationCore.shared().marketplace.hasRadioContent
                    || ApplicationCore.shared().marketplace.hasNewsContent
                ) {
                    AppUtil.goToAccountActivity(context)
                } else {
                    viewPager?.setCurrentItem(3)
                    navigationLeft?.menu?.setGroupCheckable(0, false, true)
                    navigationRight?.menu?.setGroupCheckable(0, true, true)
                    navigationRight?.selectedItemId = R.id.tab_account_right
                    leftNavigationBar = false
                }

                return
            }

            else -> Logger.e("[MainFragmentForBrisatiaPlus : onEventChangeItemNavigation] Item click is unknown")
        }
    }

    /**
     * Called when an item on either bar is selected, whether by a tap, by a selectedItemId
     * assignment or from onNavigationItemReselected. The cast requires the fragment to be attached
     * to a BaseActivity and throws otherwise.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        (activity as BaseActivity).apply {
            // Stored before the id is matched, so even ids this method then rejects are recorded.
            menuItemCurrent = item.itemId

            cameFromLink = false

            // Each id maps to a fixed page. This holds because every layout that has the item puts
            // it at the same position. For example, tab_my_products_left is page 1 in both radio
            // layouts, and tab_account_right is page 3 only in the layout without radio or news.
            when (item.itemId) {
                R.id.tab_home_left -> {
                    viewPager?.setCurrentItem(0)
                    navigationLeft?.menu?.setGroupCheckable(0, true, true)
                    navigationRight?.menu?.setGroupCheckable(0, false, true)

                    // The toolbar is forced visible for home unless hasTabBackListHomeItem reports
                    // an entry. No other case here touches the toolbar.
                    if (!hasTabBackListHomeItem()) {
                        UIUtil.setToolbarVisibility(activity, true)
                    }

                    leftNavigationBar = true
                    // The page passed here must equal the page just set on the pager, so both
                    // lists of indices have to change together.
                    setTabCurrentPageAndAddMenuBackListItem(0, item.itemId)
                    return true
                }

                R.id.tab_explore_left -> {
                    viewPager?.setCurrentItem(1)
                    navigationLeft?.menu?.setGroupCheckable(0, true, true)
                    navigationRight?.menu?.setGroupCheckable(0, false, true)

                    leftNavigationBar = true
                    setTabCurrentPageAndAddMenuBackListItem(1, item.itemId)
                    return true
                }

                R.id.tab_explore_right -> {
                    viewPager?.setCurrentItem(3)
                    navigationLeft?.menu?.setGroupCheckable(0, false, true)
                    navigationRight?.menu?.setGroupCheckable(0, true, true)
                    leftNavigationBar = false

                    setTabCurrentPageAndAddMenuBackListItem(3, item.itemId)
                    return true
                }

                R.id.tab_news_left -> {
                    viewPager?.setCurrentItem(1)
                    navigationLeft?.menu?.setGroupCheckable(0, true, true)
                    navigationRight?.menu?.setGroupCheckable(0, false, true)

                    leftNavigationBar = true
                    setTabCurrentPageAndAddMenuBackListItem(1, item.itemId)
                    return true
                }

                R.id.tab_news_right -> {
                    viewPager?.setCurrentItem(2)
                    navigationLeft?.menu?.setGroupCheckable(0, false, true)
                    navigationRight?.menu?.setGroupCheckable(0, true, true)
                    leftNavigationBar = false

                    setTabCurrentPageAndAddMenuBackListItem(2, item.itemId)
                    return true
                }

                R.id.tab_my_products_left -> {
                    viewPager?.setCurrentItem(1)
                    navigationLeft?.menu?.setGroupCheckable(0, true, true)
                    navigationRight?.menu?.setGroupCheckable(0, false, true)

                    leftNavigationBar = true
                    setTabCurrentPageAndAddMenuBackListItem(1, item.itemId)
                    return true
                }

                R.id.tab_my_products_right -> {
                    viewPager?.setCurrentItem(2)
                    navigationLeft?.menu?.setGroupCheckable(0, false, true)
                    navigationRight?.menu?.setGroupCheckable(0, true, true)
                    leftNavigationBar = false

                    setTabCurrentPageAndAddMenuBackListItem(2, item.itemId)
                    return true
                }

                R.id.tab_account_right -> {
                    viewPager?.setCurrentItem(3)
                    navigationLeft?.menu?.setGroupCheckable(0, false, true)
                    navigationRight?.menu?.setGroupCheckable(0, true, true)
                    leftNavigationBar = false

                    setTabCurrentPageAndAddMenuBackListItem(3, item.itemId)
                    return true
                }

                R.id.tab_radio_right -> {
                    // Radio's page depends on news: 3 with news, 2 without. The recorded page is
                    // therefore read back from the pager rather than written as a literal.
                    // ViewPager2 updates currentItem inside setCurrentItem, so the value is 3 or 2
                    // here. If viewPager is null, nothing is recorded.
                    if (ApplicationCore.shared().marketplace.hasNewsContent) {
                        viewPager?.setCurrentItem(3)
                    } else {
                        viewPager?.setCurrentItem(2)
                    }
                    navigationLeft?.menu?.setGroupCheckable(0, false, true)
                    navigationRight?.menu?.setGroupCheckable(0, true, true)
                    leftNavigationBar = false

                    viewPager?.let {
                        setTabCurrentPageAndAddMenuBackListItem(it.currentItem, item.itemId)
                    }
                    return true
                }
            }
        }

        // Unknown ids return false, which tells BottomNavigationView not to show the item as
        // selected.
        return false
    }

    /**
     * A reselection arrives when the tapped item is already its bar's selected item. The checks
     * below treat a reselection from the bar that is not active as a fresh selection, which covers
     * going back to a bar whose last choice is still its selected item.
     */
    override fun onNavigationItemReselected(item: MenuItem) {
        // A pending cameFromLink swallows one reselection and is then cleared.
        if (cameFromLink) {
            cameFromLink = false
            return
        }

        when (item.itemId) {
            R.id.tab_home_left -> {
                // Left-bar items are re-run as a selection only when the right bar is active. The
                // right-bar cases below do the same when leftNavigationBar is true.
                if (!leftNavigationBar) {
                    onNavigationItemSelected(item)
                    return
                }
            }

            R.id.tab_explore_left -> {
                if (!leftNavigationBar) {
                    onNavigationItemSelected(item)
                    return
                }
            }

            R.id.tab_explore_right -> {
                if (leftNavigationBar) {
                    onNavigationItemSelected(item)
                    return
                }
            }

            R.id.tab_news_left -> {
                if (!leftNavigationBar) {
                    onNavigationItemSelected(item)
                    return
                }
            }

            R.id.tab_news_right -> {
                if (leftNavigationBar) {
                    onNavigationItemSelected(item)
                    return
                }
            }

            R.id.tab_my_products_left -> {
                if (!leftNavigationBar) {
                    onNavigationItemSelected(item)
                    return
                }
            }

            R.id.tab_my_products_right -> {
                if (leftNavigationBar) {
                    onNavigationItemSelected(item)
                    return
                }
            }

            R.id.tab_account_right -> {
                if (leftNavigationBar) {
                    onNavigationItemSelected(item)
                    return
                }
            }

            R.id.tab_radio_right -> {
                if (leftNavigationBar) {
                    onNavigationItemSelected(item)
                    return
                }
            }

            else -> return
        }

        cameFromLink = false

        // Reached only for a known id on the active bar, meaning a second tap. The fragment the
        // adapter returns for the current page supplies the first fragment in its
        // childFragmentManager. onTabDoubleClick is called only if that fragment implements
        // FragmentTabDoubleClick; any other type is ignored.
        viewPager?.let { pager ->
            val fragment = adapter?.createFragment(pager.currentItem)
                ?.childFragmentManager
                ?.fragments
                ?.get(0)

            (fragment as? FragmentTabDoubleClick)?.onTabDoubleClick()
        }
    }

    companion object {
        /**
         * retainInstance keeps this fragment instance when its activity is recreated. Fields such
         * as leftNavigationBar and cameFromLink therefore keep their values instead of a fresh
         * instance being created.
         */
        fun newInstance(): MainFragmentForBrisatiaPlus =
            MainFragmentForBrisatiaPlus().apply {
                retainInstance = true
            }
    }
}
