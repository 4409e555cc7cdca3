/*
 * Hosts the main screen's tabs for this variant: four placeholder pages, each wrapping a content
 * fragment, go into the inherited adapter and are shown in a ViewPager2 that ignores swipes. Two
 * bottom navigation bars, left and right, switch pages. Taps, reselects and incoming navigation
 * events all map to the same page indexes: 0 home, 1 explore, 2 purchase history, 3 account. The
 * leftNavigationBar flag records which bar owns the selection, so only that bar's menu group stays
 * checkable. createNavigationBottomBar must run first, because it assigns viewPager and both bars;
 * until then the safe calls do nothing.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.app.Activity
import android.view.MenuItem
import android.view.View

import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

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
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.brisatia.util.Logger

/**
 * Class Fragment representing the main window of the app.
 */
class MainFragmentForRefuturiza : MainFragment() {

    companion object {

        //region Public static methods

        /**
         * This method creates a new instance main fragment.
         *
         * @return Fragment
         */
        fun newInstance(): MainFragmentForRefuturiza {
            // Setting retainInstance keeps this fragment instance across configuration changes
            // such as rotation instead of recreating it.
            val f = MainFragmentForRefuturiza()
            f.retainInstance = true
            return f
        }

        //endregion

    }

    /**
     * The order of addFragment calls fixes the page indexes the other methods rely on: home is
     * added first (0), explore second (1), purchase history third (2) and account fourth (3). If a
     * placeholder were null, its page would be left out and every later index would shift.
     */
    override fun createNavigationBottomBar(view: View) {
        val activity = activity as BaseActivity

        /* Create content tabs */
        mainFeaturedPlaceholderFragment = ReplaceableBottomBarFragment.newInstance()
        // Each content fragment is created beside its placeholder and handed to it through
        // setFragmentToAttach. The adapter only ever holds the placeholders.
        mainFeaturedFragment = MainFeaturedFragment.newInstance()
        if (mainFeaturedPlaceholderFragment != null) {
            adapter?.addFragment(mainFeaturedPlaceholderFragment!!)
            mainFeaturedPlaceholderFragment!!.setFragmentToAttach(mainFeaturedFragment)
        }

        explorePlaceholderFragment = ReplaceableBottomBarFragment.newInstance()
        exploreFragment = ExploreFragment.newInstance(false)
        if (explorePlaceholderFragment != null) {
            adapter?.addFragment(explorePlaceholderFragment!!)
            explorePlaceholderFragment!!.setFragmentToAttach(exploreFragment)
        }

        mainPurchaseHistoryListPlaceholderFragment = ReplaceableBottomBarFragment.newInstance()
        mainPurchaseHistoryListFragment = PurchaseHistoryListFragment.newInstance(false)
        if (mainPurchaseHistoryListPlaceholderFragment != null) {
            adapter?.addFragment(mainPurchaseHistoryListPlaceholderFragment!!)
            mainPurchaseHistoryListPlaceholderFragment!!.setFragmentToAttach(mainPurchaseHistoryListFragment)
        }

        accountProfilePlaceholderFragment = ReplaceableBottomBarFragment.newInstance()
        accountProfileFragment = AccountProfileFragment.newInstance()
        if (accountProfilePlaceholderFragment != null) {
            adapter?.addFragment(accountProfilePlaceholderFragment!!)
            accountProfilePlaceholderFragment!!.setFragmentToAttach(accountProfileFragment)
        }

        viewPager = view.findViewById<View>(R.id.mainViewPager) as ViewPager2?
        if (viewPager != null) {
            // Pages change only from code. isUserInputEnabled blocks ViewPager2's own paging, and
            // the touch listener below returns true to consume every touch event.
            viewPager!!.isUserInputEnabled = false
            viewPager!!.adapter = adapter
            // The off-screen limit is set from the adapter's item count. With four pages,
            // neighbouring pages are kept alive instead of being rebuilt on each tab switch.
            viewPager!!.offscreenPageLimit = UIUtil.getAdapterSafeItemCount(adapter, false)
            viewPager!!.setOnTouchListener { _, _ -> true } // This is to remove swipe event
        }

        // Setup bottom navigation.
        navigationLeft = view.findViewById<View>(R.id.bottom_navigation_left) as BottomNavigationView?
        if (navigationLeft != null) {
            // This fragment is the select and reselect listener for both bars. The handlers tell
            // the bars apart only by menu item id.
            navigationLeft!!.setOnItemSelectedListener(this)
            navigationLeft!!.setOnItemReselectedListener(this)
            // Background and item colours come from the current app theme. The colour state list
            // pairs the active colour with the default colour for selected and unselected items.
            navigationLeft!!.setBackgroundColor(
                    Kite.color.get(Application.instance.appData.currentTheme.bottomBarBackground))
            navigationLeft!!.itemIconTintList = UIUtil.buildColorStateList(
                    Application.instance.appData.currentTheme.bottomBarActiveItemColor,
                    Application.instance.appData.currentTheme.bottomBarDefaultItemColor)
            navigationLeft!!.itemTextColor = UIUtil.buildColorStateList(
                    Application.instance.appData.currentTheme.bottomBarActiveItemColor,
                    Application.instance.appData.currentTheme.bottomBarDefaultItemColor)
            navigationLeft!!.inflateMenu(R.menu.navigation_left_claro)
        }

        // Setup bottom navigation.
        navigationRight = view.findViewById<View>(R.id.bottom_navigation_right) as BottomNavigationView?
        if (navigationRight != null) {
            navigationRight!!.setOnItemSelectedListener(this)
            navigationRight!!.setOnItemReselectedListener(this)
            navigationRight!!.setBackgroundColor(
                    Kite.color.get(Application.instance.appData.currentTheme.bottomBarBackground))
            navigationRight!!.itemIconTintList = UIUtil.buildColorStateList(
                    Application.instance.appData.currentTheme.bottomBarActiveItemColor,
                    Application.instance.appData.currentTheme.bottomBarDefaultItemColor)
            navigationRight!!.itemTextColor = UIUtil.buildColorStateList(
                    Application.instance.appData.currentTheme.bottomBarActiveItemColor,
                    Application.instance.appData.currentTheme.bottomBarDefaultItemColor)
            navigationRight!!.inflateMenu(R.menu.navigation_right_claro)
            // Group 0 of the right bar starts uncheckable, so at first only the left bar shows a
            // highlighted item. The third argument keeps the group exclusive.
            navigationRight!!.menu.setGroupCheckable(0, false, true)
        }
    }


    /**
     * Each event item maps to a page index, a bar and a menu id. setSelectedItemId on a
     * BottomNavigationView notifies the item-selected listener, so onNavigationItemSelected also
     * runs and records the tab with the activity. If the item is already selected in that bar,
     * onNavigationItemReselected runs instead.
     */
    override fun changeItemNavigation(event: EventChangeItemNavigation) {
        when (event.item) {
            ItemNavigationEnum.HOME -> {
                cameFromLink = false

                viewPager?.currentItem = 0
                navigationLeft?.menu?.setGroupCheckable(0, true, true)
                navigationRight?.menu?.setGroupCheckable(0, false, true)
                navigationLeft?.setSelectedItemId(R.id.tab_home_left)
                leftNavigationBar = true
            }
            ItemNavigationEnum.EXPLORE -> {
                cameFromLink = false

                viewPager?.currentItem = 1
                navigationLeft?.menu?.setGroupCheckable(0, true, true)
                navigationRight?.menu?.setGroupCheckable(0, false, true)
                navigationLeft?.setSelectedItemId(R.id.tab_explore_left)
                leftNavigationBar = true
            }
            ItemNavigationEnum.SEARCH -> {
                cameFromLink = false

                // SEARCH shows the explore page (index 1) and opens search with the event's query.
                // The explore tab of the left bar stays highlighted.
                viewPager?.currentItem = 1
                AppUtil.goToSearchFragment(context, event.query, "")
                navigationLeft?.menu?.setGroupCheckable(0, true, true)
                navigationRight?.menu?.setGroupCheckable(0, false, true)
                navigationLeft?.setSelectedItemId(R.id.tab_explore_left)
                leftNavigationBar = true
            }
            ItemNavigationEnum.LIBRARY -> {
                cameFromLink = false

                viewPager?.currentItem = 2
                // Library and account live on the right bar, so the left group is made uncheckable
                // and the right group checkable. This is the mirror image of the home and explore
                // branches.
                navigationLeft?.menu?.setGroupCheckable(0, false, true)
                navigationRight?.menu?.setGroupCheckable(0, true, true)
                navigationRight?.setSelectedItemId(R.id.tab_library_right)
                leftNavigationBar = false
            }
            ItemNavigationEnum.ACCOUNT -> {
                cameFromLink = false

                viewPager?.currentItem = 3
                navigationLeft?.menu?.setGroupCheckable(0, false, true)
                navigationRight?.menu?.setGroupCheckable(0, true, true)
                navigationRight?.setSelectedItemId(R.id.tab_account_right)
                leftNavigationBar = false
            }
            else -> Logger.e("[MainFragmentForRefuturiza : onEventChangeItemNavigation] Item click is unknown")
        }
    }

    /**
     * Every accepted tap stores the id in menuItemCurrent, moves the pager, swaps which bar's
     * group is checkable, and registers the page and id with the activity's tab back list.
     * Returning true lets the bar mark the item selected. An unknown id returns false and changes
     * nothing.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val activity = activity as BaseActivity
        activity.menuItemCurrent = item.itemId
        if (item.itemId == R.id.tab_home_left) {
            viewPager?.currentItem = 0
            navigationLeft?.menu?.setGroupCheckable(0, true, true)
            navigationRight?.menu?.setGroupCheckable(0, false, true)
            // The toolbar is forced visible only when the activity reports no home entry in its
            // tab back list.
            if (!activity.hasTabBackListHomeItem()) {
                UIUtil.setToolbarVisibility(getActivity() as Activity?, true)
            }
            activity.setTabCurrentPageAndAddMenuBackListItem(
                    0,
                    item.itemId)
            // The flag is updated after the page switch. onNavigationItemReselected reads it to
            // tell a genuine reselect from a return to the other bar.
            leftNavigationBar = true
            return true
        } else if (item.itemId == R.id.tab_explore_left) {
            viewPager?.currentItem = 1
            navigationLeft?.menu?.setGroupCheckable(0, true, true)
            navigationRight?.menu?.setGroupCheckable(0, false, true)
            activity.setTabCurrentPageAndAddMenuBackListItem(
                    1,
                    item.itemId)
            leftNavigationBar = true
            return true
        } else if (item.itemId == R.id.tab_library_right) {
            viewPager?.currentItem = 2
            navigationLeft?.menu?.setGroupCheckable(0, false, true)
            navigationRight?.menu?.setGroupCheckable(0, true, true)
            activity.setTabCurrentPageAndAddMenuBackListItem(
                    2,
                    item.itemId)
            leftNavigationBar = false
            return true
        } else if (item.itemId == R.id.tab_account_right) {
            viewPager?.currentItem = 3
            navigationLeft?.menu?.setGroupCheckable(0, false, true)
            navigationRight?.menu?.setGroupCheckable(0, true, true)
            activity.setTabCurrentPageAndAddMenuBackListItem(
                    3,
                    item.itemId)
            leftNavigationBar = false
            return true
        }
        return false
    }

    /**
     * Each bar remembers its own last selected item. Tapping that item on the inactive bar
     * therefore arrives here as a reselect. Example: on library, leftNavigationBar is false, and
     * the user taps home, which is still the left bar's remembered item. The reselect fires, the
     * flag check sends it to onNavigationItemSelected, and the pager moves to page 0.
     */
    override fun onNavigationItemReselected(item: MenuItem) {
        when (item.itemId) {
            R.id.tab_home_left -> {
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
            R.id.tab_library_right -> {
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
            else -> return
        }
        // This point is reached only for a true reselect of the visible tab. The adapter is asked
        // for the fragment at the current position. That fragment's first child, the attached
        // content, gets onTabDoubleClick, but only if it implements FragmentTabDoubleClick.
        if (viewPager != null) {
            val currentPosition = viewPager!!.currentItem
            val fragment: FragmentTabDoubleClick?
            val currentFragment: Fragment? = adapter?.createFragment(currentPosition)
            if (currentFragment != null) {
                fragment = currentFragment.childFragmentManager.fragments[0] as? FragmentTabDoubleClick
                if (fragment != null) {
                    fragment.onTabDoubleClick()
                }
            }
        }
    }
}
