/*
 * Hosts four tab pages in a ViewPager2 that the user cannot swipe, and splits their navigation
 * across two bottom bars: the left bar holds home and explore, the right bar holds library and
 * account. createNavigationBottomBar fills the adapter with placeholder pages, each wrapping a
 * real tab fragment, and then wires both bars to this fragment as their listener. Taps on either
 * bar and external EventChangeItemNavigation events both move the pager to a fixed index from 0 to
 * 3. They also make only the owning bar's menu group checkable and record which side is active in
 * leftNavigationBar. Reselection uses that flag to tell a tap that crosses to the other bar from a
 * real repeat tap.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.view.MenuItem
import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager2.adapter.FragmentStateAdapter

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

class MainFragmentForMaisLeitura : MainFragment() {

    override fun createNavigationBottomBar(view: View) {

        (activity as BaseActivity).run {
            // Each tab is a ReplaceableBottomBarFragment placeholder added to the adapter, which
            // receives its real content through setFragmentToAttach. The order of the addFragment
            // calls fixes the page indices used everywhere below: featured is 0, explore is 1,
            // purchase history is 2 and account profile is 3.
            mainFeaturedPlaceholderFragment =
                ReplaceableBottomBarFragment.newInstance()
            mainFeaturedFragment = MainFeaturedFragment.newInstance()
            mainFeaturedPlaceholderFragment?.apply {
                adapter?.addFragment(this)
                setFragmentToAttach(mainFeaturedFragment)
            }

            explorePlaceholderFragment = ReplaceableBottomBarFragment.newInstance()
            exploreFragment = ExploreFragment.newInstance(false)
            explorePlaceholderFragment?.apply {
                adapter?.addFragment(this)
                setFragmentToAttach(exploreFragment)
            }

            mainPurchaseHistoryListPlaceholderFragment =
                ReplaceableBottomBarFragment.newInstance()
            mainPurchaseHistoryListFragment = PurchaseHistoryListFragment.newInstance(false)
            mainPurchaseHistoryListPlaceholderFragment?.apply {
                adapter?.addFragment(this)
                setFragmentToAttach(mainPurchaseHistoryListFragment)
            }

            accountProfilePlaceholderFragment =
                ReplaceableBottomBarFragment.newInstance()
            accountProfileFragment = AccountProfileFragment.newInstance()
            accountProfilePlaceholderFragment?.apply {
                adapter?.addFragment(this)
                setFragmentToAttach(accountProfileFragment)
            }
        }

        //Objects
        viewPager = view.findViewById(R.id.mainViewPager)
        // Two separate bars share one pager, so each bar keeps its own selected item, and a single
        // checked state has to be managed by hand through the menu group checkable flags.
        navigationLeft = view.findViewById(R.id.bottom_navigation_left)
        navigationRight = view.findViewById(R.id.bottom_navigation_right)

        //Adapter
        viewPager?.run {
            // Turning off user input and consuming every touch means pages change only through the
            // code below that sets currentItem.
            isUserInputEnabled = false
            adapter = this@MainFragmentForMaisLeitura.adapter
            // The number of offscreen pages kept alive is tied to the adapter's item count as
            // computed by UIUtil.
            offscreenPageLimit =
                UIUtil.getAdapterSafeItemCount(
                    this@MainFragmentForMaisLeitura.adapter as FragmentStateAdapter?,
                    false
                )

            //Makes swyping unusable
            setOnTouchListener { _, _ -> true }
        }

        //Bottom navigation left
        navigationLeft?.run {
            // This fragment is the selection and reselection listener for both bars, so one set of
            // handlers serves all four tabs.
            setOnItemSelectedListener(this@MainFragmentForMaisLeitura)
            setOnItemReselectedListener(this@MainFragmentForMaisLeitura)
            setBackgroundColor(
                Kite.color[Application.instance.appData.currentTheme.bottomBarBackground]
            )
            // Active and default theme colours become a ColorStateList, so the checked item is
            // tinted differently from the rest.
            itemIconTintList =
                UIUtil.buildColorStateList(
                    Application.instance.appData.currentTheme
                        .bottomBarActiveItemColor,
                    Application.instance.appData.currentTheme
                        .bottomBarDefaultItemColor
                )
            itemTextColor =
                UIUtil.buildColorStateList(
                    Application.instance.appData.currentTheme
                        .bottomBarActiveItemColor,
                    Application.instance.appData.currentTheme
                        .bottomBarDefaultItemColor
                )
            inflateMenu(R.menu.navigation_left_claro)
        }

        //Bottom navigation right
        navigationRight?.run {
            setOnItemSelectedListener(this@MainFragmentForMaisLeitura)
            setOnItemReselectedListener(this@MainFragmentForMaisLeitura)
            setBackgroundColor(
                Kite.color[Application.instance.appData.currentTheme.bottomBarBackground]
            )
            itemIconTintList =
                UIUtil.buildColorStateList(
                    Application.instance.appData.currentTheme
                        .bottomBarActiveItemColor,
                    Application.instance.appData.currentTheme
                        .bottomBarDefaultItemColor
                )
            itemTextColor =
                UIUtil.buildColorStateList(
                    Application.instance.appData.currentTheme
                        .bottomBarActiveItemColor,
                    Application.instance.appData.currentTheme
                        .bottomBarDefaultItemColor
                )
            // Only the left bar should show a checked item at start, so the right bar's group 0 is
            // made non-checkable while staying exclusive.
            inflateMenu(R.menu.navigation_right_claro)
            menu.setGroupCheckable(0, false, true)
        }
    }

    /**
     * Handles navigation requests that do not come from a tap. Each known item clears
     * cameFromLink, moves the pager, swaps which bar is checkable and sets selectedItemId on the
     * owning bar. On a BottomNavigationView, setting selectedItemId also runs the item-selected
     * listener, which is onNavigationItemSelected here.
     */
    override fun changeItemNavigation(event: EventChangeItemNavigation) {
        when (event.item) {
            ItemNavigationEnum.HOME -> {
                cameFromLink = false
                viewPager?.run { currentItem = 0 }
                navigationLeft?.menu?.run { setGroupCheckable(0, true, true) }
                navigationRight?.menu?.run { setGroupCheckable(0, false, true) }
                navigationLeft?.run { selectedItemId = R.id.tab_home_left }
                leftNavigationBar = true

            }
            ItemNavigationEnum.EXPLORE -> {
                cameFromLink = false
                viewPager?.run { currentItem = 1 }
                navigationLeft?.menu?.run { setGroupCheckable(0, true, true) }
                navigationRight?.menu?.run { setGroupCheckable(0, false, true) }
                // The Explore id belongs to the left menu, so it is set on the left bar.
                navigationLeft?.run { selectedItemId = R.id.tab_explore_left }
                leftNavigationBar = true
            }
            // Search has no page of its own. It moves to the explore page at index 1, opens the
            // search screen through AppUtil with the event's query, and leaves the explore tab
            // selected on the left bar.
            ItemNavigationEnum.SEARCH -> {
                cameFromLink = false
                viewPager?.run { currentItem = 1 }
                AppUtil.goToSearchFragment(context, event.query, "")
                navigationLeft?.menu?.run { setGroupCheckable(0, true, true) }
                navigationRight?.menu?.run { setGroupCheckable(0, false, true) }
                navigationLeft?.run { selectedItemId = R.id.tab_explore_left }
                leftNavigationBar = true
            }
            ItemNavigationEnum.LIBRARY -> {
                cameFromLink = false
                viewPager?.run { currentItem = 2 }
                navigationLeft?.menu?.run { setGroupCheckable(0, false, true) }
                navigationRight?.menu?.run { setGroupCheckable(0, true, true) }
                // The Library id belongs to the right menu, so it is set on the right bar.
                navigationRight?.run { selectedItemId = R.id.tab_library_right }
                leftNavigationBar = false
            }
            ItemNavigationEnum.ACCOUNT -> {
                cameFromLink = false
                viewPager?.run { currentItem = 3 }
                navigationLeft?.menu?.run { setGroupCheckable(0, false, true) }
                navigationRight?.menu?.run { setGroupCheckable(0, true, true) }
                navigationRight?.run { selectedItemId = R.id.tab_account_right }
                leftNavigationBar = false
            }
            else -> Logger.e(
                "[MainFragmentForMaisLeitura : onEventChangeItemNavigation] Item click is unknown"
            )
        }
    }

    /**
     * The tapped id is stored in the activity before dispatch, even for an id that falls through
     * to false.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {

        (activity as BaseActivity).run { menuItemCurrent = item.itemId }

        return when (item.itemId) {

            // Each branch follows the same order: move the pager, make only this bar's group
            // checkable, tell the activity the page index and item id, then set leftNavigationBar
            // to match the bar's side.
            R.id.tab_home_left -> {

                viewPager?.run { currentItem = 0 }

                //Checks correct bottom nav
                navigationLeft?.menu?.run { setGroupCheckable(0, true, true) }
                navigationRight?.menu?.run { setGroupCheckable(0, false, true) }

                // On the home tab, the toolbar is forced visible only when the activity reports
                // that its tab back list holds no home item.
                if (!(activity as BaseActivity).hasTabBackListHomeItem()) {
                    UIUtil.setToolbarVisibility(activity, true)
                }

                (activity as BaseActivity).run {
                    // The page index passed here must match the adapter order set in
                    // createNavigationBottomBar, and the same holds for indices 1, 2 and 3 below.
                    setTabCurrentPageAndAddMenuBackListItem(0, item.itemId)
                }
                leftNavigationBar = true
                true
            }
            R.id.tab_explore_left -> {

                viewPager?.run { currentItem = 1 }

                //Checks correct bottom nav
                navigationLeft?.menu?.run { setGroupCheckable(0, true, true) }
                navigationRight?.menu?.run { setGroupCheckable(0, false, true) }

                (activity as BaseActivity).run {
                    setTabCurrentPageAndAddMenuBackListItem(1, item.itemId)
                }
                leftNavigationBar = true
                true
            }
            R.id.tab_library_right -> {

                viewPager?.run { currentItem = 2 }

                //Checks correct bottom nav
                navigationLeft?.menu?.run { setGroupCheckable(0, false, true) }
                navigationRight?.menu?.run { setGroupCheckable(0, true, true) }

                (activity as BaseActivity).run {
                    setTabCurrentPageAndAddMenuBackListItem(2, item.itemId)
                }
                leftNavigationBar = false
                true
            }
            R.id.tab_account_right -> {

                viewPager?.run { currentItem = 3 }

                //Checks correct bottom nav
                navigationLeft?.menu?.run { setGroupCheckable(0, false, true) }
                navigationRight?.menu?.run { setGroupCheckable(0, true, true) }

                (activity as BaseActivity).run {
                    setTabCurrentPageAndAddMenuBackListItem(3, item.itemId)
                }
                leftNavigationBar = false
                true
            }
            else -> false
        }
    }

    /**
     * Each bar remembers its own last selection, so a tap on it can arrive here as a reselection
     * even after the user has moved to the other bar. For example, after library is chosen on the
     * right, leftNavigationBar is false. Tapping home on the left, which is still that bar's
     * selected item, then fires a reselection, and the flag routes it to onNavigationItemSelected.
     */
    override fun onNavigationItemReselected(item: MenuItem) {

        // A tab reselected from the other bar is handled as a fresh selection
        when (item.itemId) {
            R.id.tab_home_left -> if (!leftNavigationBar) {
                onNavigationItemSelected(item)
                return
            }


            R.id.tab_explore_left -> if (!leftNavigationBar) {
                onNavigationItemSelected(item)
                return
            }

            R.id.tab_library_right -> if (leftNavigationBar) {
                onNavigationItemSelected(item)
                return
            }

            R.id.tab_account_right -> if (leftNavigationBar) {
                onNavigationItemSelected(item)
                return
            }

            else -> return
        }

        // Reaching this point means the tab was tapped again while its own bar was already active.
        // This block asks the adapter for the fragment at the current page and takes the first
        // child of that fragment's child manager. If that child implements FragmentTabDoubleClick,
        // it is given the double-click.
        viewPager?.run {

            val currentItem = getCurrentItem()
            val fragment = this@MainFragmentForMaisLeitura.adapter?.createFragment(currentItem)
            val fragmentManager: FragmentManager? = fragment?.childFragmentManager

            val tabFragment: Fragment? = fragmentManager?.fragments?.get(0)
            if (tabFragment is FragmentTabDoubleClick) {
                (tabFragment as FragmentTabDoubleClick).onTabDoubleClick()
            }
        }
    }

    companion object {
        fun newInstance(): MainFragmentForMaisLeitura {
            val fragment =
                MainFragmentForMaisLeitura()
            // retainInstance keeps this fragment instance across configuration changes, so its
            // fields such as leftNavigationBar and the wired views survive a rotation.
            fragment.retainInstance = true
            return fragment
        }
    }
}
