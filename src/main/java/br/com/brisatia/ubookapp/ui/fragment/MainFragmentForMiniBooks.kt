/*
 * Builds a four-page ViewPager2 home screen whose pages change only through two bottom navigation
 * bars: a left bar for home and explore, and a right bar for library and account. Each page is a
 * ReplaceableBottomBarFragment placeholder that holds the real screen and is registered with the
 * shared adapter. Tab selections, tab reselections and EventChangeItemNavigation events all move
 * the pager and make only the active bar's menu group checkable. They also record in
 * leftNavigationBar which bar owns the current page, and reselection uses that flag to tell a bar
 * switch from a repeat tap on the current tab.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.view.MenuItem
import android.view.View
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.ItemNavigationEnum
import br.com.brisatia.ubookapp.event.EventChangeItemNavigation
import br.com.brisatia.ubookapp.interfaces.FragmentTabDoubleClick
import br.com.brisatia.ubookapp.ui.account.profile.views.AccountProfileFragment
import br.com.brisatia.ubookapp.ui.activity.BaseActivity
import br.com.brisatia.ubookapp.ui.purchasehistory.views.PurchaseHistoryListFragment
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import com.cioccarellia.kite.Kite
import com.brisatia.util.Logger

/**
 * Main fragment whose bottom bar is split into a left navigation view (home, explore)
 * and a right navigation view (library, account).
 */
class MainFragmentForMiniBooks : MainFragment() {

    companion object {
        /**
         * retainInstance asks the fragment manager to keep this instance across activity
         * recreation instead of building a new one.
         */
        fun newInstance(): MainFragmentForMiniBooks {
            val fragment = MainFragmentForMiniBooks()
            fragment.retainInstance = true
            return fragment
        }
    }

    // // // // // / C R E A T I O N    A N D    S E T U P // // // // //
    override fun createNavigationBottomBar(view: View) {
        val baseActivity = activity as BaseActivity
        // The placeholders are registered in the order home, explore, library, account, and every
        // setCurrentItem call below assumes that order: home 0, explore 1, library 2, account 3.
        mainFeaturedPlaceholderFragment = ReplaceableBottomBarFragment.newInstance()
        mainFeaturedFragment = MainFeaturedFragment.newInstance()
        mainFeaturedPlaceholderFragment?.apply {
            adapter?.addFragment(this)
            setFragmentToAttach(mainFeaturedFragment)
        }
        explorePlaceholderFragment = ReplaceableBottomBarFragment.newInstance()
        exploreFragment = ExploreFragment.newInstance(enableHeaderPagerView = false)
        explorePlaceholderFragment?.apply {
            adapter?.addFragment(this)
            setFragmentToAttach(exploreFragment)
        }
        mainPurchaseHistoryListPlaceholderFragment = ReplaceableBottomBarFragment.newInstance()
        mainPurchaseHistoryListFragment = PurchaseHistoryListFragment.newInstance(false)
        mainPurchaseHistoryListPlaceholderFragment?.apply {
            adapter?.addFragment(this)
            setFragmentToAttach(mainPurchaseHistoryListFragment)
        }
        accountProfilePlaceholderFragment = ReplaceableBottomBarFragment.newInstance()
        accountProfileFragment = AccountProfileFragment.newInstance()
        accountProfilePlaceholderFragment?.apply {
            adapter?.addFragment(this)
            setFragmentToAttach(accountProfileFragment)
        }

        // Setup ViewPager2
        viewPager = view.findViewById(R.id.mainViewPager)
        viewPager?.apply {
            // Turning off user input and consuming every touch means the pager moves only through
            // the setCurrentItem calls in this class.
            isUserInputEnabled = false
            adapter = this@MainFragmentForMiniBooks.adapter
            // offscreenPageLimit sets how many pages ViewPager2 keeps built on each side of the
            // current one; here it is taken from the adapter through UIUtil, after all four
            // placeholders were added.
            offscreenPageLimit = UIUtil.getAdapterSafeItemCount(this@MainFragmentForMiniBooks.adapter, false)
            setOnTouchListener { _, _ -> true } // Disable swipe to change page
        }

        // Setup left BottomNavigationView
        navigationLeft = view.findViewById(R.id.bottom_navigation_left)
        navigationLeft?.run {
            setOnItemSelectedListener(this@MainFragmentForMiniBooks)
            setOnItemReselectedListener(this@MainFragmentForMiniBooks)
            // Both bars take their background and item colours from the current theme, so they
            // look alike even though they are separate views.
            setBackgroundColor(Kite.color.get(Application.instance.appData.currentTheme.bottomBarBackground))
            // One colour state list serves both icons and labels, using the active colour for the
            // checked item and the default colour otherwise.
            itemIconTintList = UIUtil.buildColorStateList(
                Application.instance.appData.currentTheme.bottomBarActiveItemColor,
                Application.instance.appData.currentTheme.bottomBarDefaultItemColor)
            itemTextColor = UIUtil.buildColorStateList(
                Application.instance.appData.currentTheme.bottomBarActiveItemColor,
                Application.instance.appData.currentTheme.bottomBarDefaultItemColor)
            inflateMenu(R.menu.navigation_left_claro)
        }

        // Setup right BottomNavigationView
        navigationRight = view.findViewById(R.id.bottom_navigation_right)
        navigationRight?.run {
            setOnItemSelectedListener(this@MainFragmentForMiniBooks)
            setOnItemReselectedListener(this@MainFragmentForMiniBooks)
            setBackgroundColor(Kite.color.get(Application.instance.appData.currentTheme.bottomBarBackground))
            itemIconTintList = UIUtil.buildColorStateList(
                Application.instance.appData.currentTheme.bottomBarActiveItemColor,
                Application.instance.appData.currentTheme.bottomBarDefaultItemColor)
            itemTextColor = UIUtil.buildColorStateList(
                Application.instance.appData.currentTheme.bottomBarActiveItemColor,
                Application.instance.appData.currentTheme.bottomBarDefaultItemColor)
            inflateMenu(R.menu.navigation_right_claro)
            // Group 0 is the menu's default group. Making it non-checkable with exclusive checking
            // leaves only the left bar showing a highlighted tab at start.
            menu.setGroupCheckable(0, false, true) // Disable right navigation bar as default
        }
    }
    //-----------------------------------------------------------------//

    // // // // // P U B L I C    M E T H O D S // // // // //
    override fun changeItemNavigation(event: EventChangeItemNavigation) {
        // Event-driven navigation mirrors a tab press: it moves the pager, swaps which bar is
        // checkable and clears cameFromLink. Assigning selectedItemId goes through the bar's own
        // listeners, which still see the old leftNavigationBar value because the flag is updated
        // only on the following line.
        when (event.item) {
            ItemNavigationEnum.HOME -> {
                cameFromLink = false
                viewPager?.setCurrentItem(0)
                navigationLeft?.menu?.setGroupCheckable(0, true, true) // Enable left navigation bar
                navigationRight?.menu?.setGroupCheckable(0, false, true) // Disable right navigation bar
                navigationLeft?.selectedItemId = R.id.tab_home_left
                leftNavigationBar = true
            }
            ItemNavigationEnum.EXPLORE -> {
                cameFromLink = false
                viewPager?.setCurrentItem(1)
                navigationLeft?.menu?.setGroupCheckable(0, true, true) // Enable left navigation bar
                navigationRight?.menu?.setGroupCheckable(0, false, true) // Disable right navigation bar
                navigationLeft?.selectedItemId = R.id.tab_explore_left
                leftNavigationBar = true
            }
            // SEARCH uses the explore page and tab, and also passes event.query to
            // AppUtil.goToSearchFragment.
            ItemNavigationEnum.SEARCH -> {
                cameFromLink = false
                viewPager?.setCurrentItem(1)
                AppUtil.goToSearchFragment(context, event.query, "")
                navigationLeft?.menu?.setGroupCheckable(0, true, true) // Enable left navigation bar
                navigationRight?.menu?.setGroupCheckable(0, false, true) // Disable right navigation bar
                navigationLeft?.selectedItemId = R.id.tab_explore_left
                leftNavigationBar = true
            }
            ItemNavigationEnum.LIBRARY -> {
                cameFromLink = false
                viewPager?.setCurrentItem(2)
                navigationLeft?.menu?.setGroupCheckable(0, false, true) // Disable left navigation bar
                navigationRight?.menu?.setGroupCheckable(0, true, true) // Enable right navigation bar
                navigationRight?.selectedItemId = R.id.tab_library_right
                leftNavigationBar = false
            }
            ItemNavigationEnum.ACCOUNT -> {
                cameFromLink = false
                viewPager?.setCurrentItem(3)
                navigationLeft?.menu?.setGroupCheckable(0, false, true) // Disable left navigation bar
                navigationRight?.menu?.setGroupCheckable(0, true, true) // Enable right navigation bar
                navigationRight?.selectedItemId = R.id.tab_account_right
                leftNavigationBar = false
            }
            else -> Logger.e("[MainFragmentForMiniBooks : onEventChangeItemNavigation] Item click is unknown")
        }
    }
    //-----------------------------------------------------------------//

    // // // // // L I S T E N E R S // // // // //
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // The chosen item id is stored on the activity before any page change, so menuItemCurrent
        // is set even for unknown ids, which return false and are not marked selected by the bar.
        val activity = activity as BaseActivity
        activity.menuItemCurrent = item.itemId
        return when (item.itemId) {
            R.id.tab_home_left -> {
                viewPager?.setCurrentItem(0)
                navigationLeft?.menu?.setGroupCheckable(0, true, true) // Enable left navigation bar
                navigationRight?.menu?.setGroupCheckable(0, false, true) // Disable right navigation bar
                // Only the home tab touches the toolbar, and it shows the toolbar only when the
                // activity reports no home entry in its tab back list.
                if (!activity.hasTabBackListHomeItem())
                    UIUtil.setToolbarVisibility(this@MainFragmentForMiniBooks.activity, true)
                // The index passed to the activity matches the pager index just set, keeping the
                // activity's tab back list in step with the visible page.
                activity.setTabCurrentPageAndAddMenuBackListItem(0, item.itemId)
                leftNavigationBar = true
                true
            }
            R.id.tab_explore_left -> {
                viewPager?.setCurrentItem(1)
                navigationLeft?.menu?.setGroupCheckable(0, true, true) // Enable left navigation bar
                navigationRight?.menu?.setGroupCheckable(0, false, true) // Disable right navigation bar
                activity.setTabCurrentPageAndAddMenuBackListItem(1, item.itemId)
                leftNavigationBar = true
                true
            }
            R.id.tab_library_right -> {
                viewPager?.setCurrentItem(2)
                navigationLeft?.menu?.setGroupCheckable(0, false, true) // Disable left navigation bar
                navigationRight?.menu?.setGroupCheckable(0, true, true) // Enable right navigation bar
                activity.setTabCurrentPageAndAddMenuBackListItem(2, item.itemId)
                leftNavigationBar = false
                true
            }
            R.id.tab_account_right -> {
                viewPager?.setCurrentItem(3)
                navigationLeft?.menu?.setGroupCheckable(0, false, true) // Disable left navigation bar
                navigationRight?.menu?.setGroupCheckable(0, true, true) // Enable right navigation bar
                activity.setTabCurrentPageAndAddMenuBackListItem(3, item.itemId)
                leftNavigationBar = false
                true
            }
            else -> false
        }
    }
    //------------//

    override fun onNavigationItemReselected(item: MenuItem) {
        // Reselecting a tab while the other bar is active behaves like a selection
        when(item.itemId) {
            // A bar whose group was made non-checkable still keeps its last selected item, so
            // tapping that item arrives here as a reselection. For example, while library is
            // showing leftNavigationBar is false; tapping home on the left bar is then treated as
            // a full selection.
            R.id.tab_home_left -> { if(!leftNavigationBar) { onNavigationItemSelected(item); return } }
            R.id.tab_explore_left -> { if(!leftNavigationBar) { onNavigationItemSelected(item); return } }
            R.id.tab_library_right -> { if (leftNavigationBar) { onNavigationItemSelected(item); return } }
            R.id.tab_account_right -> { if (leftNavigationBar) { onNavigationItemSelected(item); return } }
            else -> return
        }

        // A reselection on the active bar counts as a double tap. The placeholder for the current
        // page is fetched through the adapter, and its first child fragment is notified if it
        // implements FragmentTabDoubleClick; otherwise nothing happens.
        viewPager?.apply {
            (this@MainFragmentForMiniBooks.adapter?.createFragment(currentItem)
                ?.childFragmentManager
                ?.fragments?.get(0) as? FragmentTabDoubleClick)
                ?.onTabDoubleClick()
        }
    }
    //------------//
}
