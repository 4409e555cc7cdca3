/*
 * Builds a four-page main screen whose tabs are split across two bottom navigation bars: home and
 * my products on the left, explore and account on the right. Each page is a placeholder fragment
 * that wraps the real content fragment, and the pages are added to the adapter in the order 0 to
 * 3, which the navigation handlers below hardcode. Bar taps and navigation events both move the
 * view pager and toggle which bar's menu group is checkable, so only one bar shows a checked item.
 * The leftNavigationBar flag records the active bar, and reselection handling depends on it to
 * tell a real tab switch from a second tap on the current tab.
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
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.UIUtil

import com.cioccarellia.kite.Kite
import com.brisatia.util.Logger

class MainFragmentForBrisatiaGo : MainFragment() {

    companion object {
        /**
         * Sets retainInstance before returning, so the fragment instance is kept across
         * configuration changes of its activity.
         */
        fun newInstance(): MainFragmentForBrisatiaGo {
            val fragment = MainFragmentForBrisatiaGo()
            fragment.retainInstance = true
            return fragment
        }
    }

    /**
     * The addFragment calls must stay in this order, since page 0 is featured, 1 is my products, 2
     * is explore and 3 is account profile in every handler below.
     */
    override fun createNavigationBottomBar(view: View) {
        val baseActivity = activity as BaseActivity
        mainFeaturedPlaceholderFragment = ReplaceableBottomBarFragment.newInstance()
        mainFeaturedFragment = MainFeaturedFragment.newInstance()
        mainFeaturedPlaceholderFragment?.also {
            adapter?.addFragment(it)
            it.setFragmentToAttach(mainFeaturedFragment)
        }
        mainMyProductListPlaceholderFragment = ReplaceableBottomBarFragment.newInstance()
        mainMyProductListFragment = MainMyProductListFragment.newInstance()
        mainMyProductListPlaceholderFragment?.also {
            adapter?.addFragment(it)
            it.setFragmentToAttach(mainMyProductListFragment)
        }

        explorePlaceholderFragment = ReplaceableBottomBarFragment.newInstance()
        // The explore page is created with false; the other tab fragments take no arguments.
        exploreFragment = ExploreFragment.newInstance(false)
        explorePlaceholderFragment?.also {
            adapter?.addFragment(it)
            it.setFragmentToAttach(exploreFragment)
        }

        accountProfilePlaceholderFragment = ReplaceableBottomBarFragment.newInstance()
        accountProfileFragment = AccountProfileFragment.newInstance()
        accountProfilePlaceholderFragment?.also {
            adapter?.addFragment(it)
            it.setFragmentToAttach(accountProfileFragment)
        }

        // Paging is driven only by setCurrentItem: swiping is disabled and the touch listener
        // returns true so it consumes every touch on the pager.
        viewPager = view.findViewById(R.id.mainViewPager)
        viewPager?.also {
            it.isUserInputEnabled = false
            it.adapter = adapter
            // The offscreen limit is set from the adapter's item count, so all pages are kept
            // around instead of being rebuilt when the user switches tabs.
            it.offscreenPageLimit = UIUtil.getAdapterSafeItemCount(adapter, false)
            it.setOnTouchListener { _, _ -> true }
        }

        navigationLeft = view.findViewById(R.id.bottom_navigation_left)
        navigationLeft?.also {
            it.setOnItemSelectedListener(this)
            it.setOnItemReselectedListener(this)
            // Both bars take their background, icon and text colors from the current theme, using
            // the active color for the checked state and the default color otherwise.
            it.setBackgroundColor(
                Kite.color.get(
                    Application.getInstance().appData.currentTheme.bottomBarBackground
                )
            )
            it.itemIconTintList = UIUtil.buildColorStateList(
                Application.getInstance()
                    .appData.currentTheme.bottomBarActiveItemColor,
                Application.getInstance()
                    .appData.currentTheme.bottomBarDefaultItemColor
            )
            it.itemTextColor = UIUtil.buildColorStateList(
                Application.getInstance()
                    .appData.currentTheme.bottomBarActiveItemColor,
                Application.getInstance()
                    .appData.currentTheme.bottomBarDefaultItemColor
            )
            it.inflateMenu(R.menu.navigation_left_brisatia_go)
        }

        navigationRight = view.findViewById(R.id.bottom_navigation_right)
        navigationRight?.also {
            it.setOnItemSelectedListener(this)
            it.setOnItemReselectedListener(this)
            it.setBackgroundColor(
                Kite.color.get(
                    Application.getInstance().appData.currentTheme.bottomBarBackground
                )
            )
            it.itemIconTintList = UIUtil.buildColorStateList(
                Application.getInstance()
                    .appData.currentTheme.bottomBarActiveItemColor,
                Application.getInstance()
                    .appData.currentTheme.bottomBarDefaultItemColor
            )
            it.itemTextColor = UIUtil.buildColorStateList(
                Application.getInstance()
                    .appData.currentTheme.bottomBarActiveItemColor,
                Application.getInstance()
                    .appData.currentTheme.bottomBarDefaultItemColor
            )
            it.inflateMenu(R.menu.navigation_right_brisatia_go)
            // The right bar starts with its group not checkable, so at startup only the left bar
            // can show a selected item.
            it.menu.setGroupCheckable(0, false, true)
        }
    }

    /**
     * Maps a navigation event to a page and bar; the checkable toggles run before selectedItemId
     * is set, so the newly selected item can show as checked. Setting selectedItemId goes through
     * the bar's listeners, so the selection or reselection handler below also runs.
     */
    override fun changeItemNavigation(event: EventChangeItemNavigation) {
        when (event.item) {
            ItemNavigationEnum.HOME -> {
                cameFromLink = false
                viewPager?.setCurrentItem(0)
                navigationLeft?.also {
                    it.menu?.setGroupCheckable(0, true, true)
                }
                navigationRight?.also {
                    it.menu?.setGroupCheckable(0, false, true)
                }
                navigationLeft?.selectedItemId = R.id.tab_home_left
                leftNavigationBar = true
            }
            ItemNavigationEnum.MY_PRODUCTS -> {
                cameFromLink = false
                viewPager?.setCurrentItem(1)
                navigationLeft?.also {
                    it.menu?.setGroupCheckable(0, true, true)
                }
                navigationRight?.also {
                    it.menu?.setGroupCheckable(0, false, true)
                }
                navigationLeft?.selectedItemId = R.id.tab_my_products_left
                leftNavigationBar = true
            }
            ItemNavigationEnum.EXPLORE -> {
                cameFromLink = false
                viewPager?.setCurrentItem(2)
                navigationLeft?.also {
                    it.menu?.setGroupCheckable(0, false, true)
                }
                navigationRight?.also {
                    it.menu?.setGroupCheckable(0, true, true)
                }
                navigationRight?.selectedItemId = R.id.tab_explore_right
                leftNavigationBar = false
            }
            // Search reuses the explore page (index 2) and the right bar's explore item, then
            // opens the search screen with the event's query.
            ItemNavigationEnum.SEARCH -> {
                cameFromLink = false
                viewPager?.setCurrentItem(2)
                AppUtil.goToSearchFragment(context, event.query, "")
                navigationLeft?.also {
                    it.menu?.setGroupCheckable(0, false, true)
                }
                navigationRight?.also {
                    it.menu?.setGroupCheckable(0, true, true)
                }
                navigationRight?.selectedItemId = R.id.tab_explore_right
                leftNavigationBar = false
            }
            ItemNavigationEnum.ACCOUNT -> {
                cameFromLink = false
                viewPager?.setCurrentItem(3)
                navigationLeft?.also {
                    it.menu?.setGroupCheckable(0, false, true)
                }
                navigationRight?.also {
                    it.menu?.setGroupCheckable(0, true, true)
                }
                navigationRight?.selectedItemId = R.id.tab_account_right
                leftNavigationBar = false
            }
            else -> Logger.e("[MainFragmentForBrisatiaGo : onEventChangeItemNavigation] Item click is unknown")
        }
    }

    /**
     * Stores the tapped item id on the activity before branching, so even an unknown id, which
     * returns false, is recorded.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val baseActivity = activity as BaseActivity
        baseActivity.menuItemCurrent = item.itemId

        when (item.itemId) {
            R.id.tab_home_left -> {
                viewPager?.setCurrentItem(0)
                navigationLeft?.also {
                    it.menu?.setGroupCheckable(0, true, true)
                }
                navigationRight?.also {
                    it.menu?.setGroupCheckable(0, false, true)
                }
                // The toolbar is made visible only when the activity has no home entry in its tab
                // back list.
                if (!baseActivity.hasTabBackListHomeItem()) {
                    UIUtil.setToolbarVisibility(activity, true)
                }
                // Each branch passes its page index and item id to the activity, which records the
                // tab for back navigation.
                baseActivity.setTabCurrentPageAndAddMenuBackListItem(0, item.itemId)
                leftNavigationBar = true
            }
            R.id.tab_my_products_left -> {
                viewPager?.setCurrentItem(1)
                navigationLeft?.also {
                    it.menu?.setGroupCheckable(0, true, true)
                }
                navigationRight?.also {
                    it.menu?.setGroupCheckable(0, false, true)
                }
                baseActivity.setTabCurrentPageAndAddMenuBackListItem(1, item.itemId)
                leftNavigationBar = true
            }
            R.id.tab_explore_right -> {
                viewPager?.setCurrentItem(2)
                navigationLeft?.also {
                    it.menu?.setGroupCheckable(0, false, true)
                }
                navigationRight?.also {
                    it.menu?.setGroupCheckable(0, true, true)
                }
                baseActivity.setTabCurrentPageAndAddMenuBackListItem(2, item.itemId)
                leftNavigationBar = false
            }
            R.id.tab_account_right -> {
                viewPager?.setCurrentItem(3)
                navigationLeft?.also {
                    it.menu?.setGroupCheckable(0, false, true)
                }
                navigationRight?.also {
                    it.menu?.setGroupCheckable(0, true, true)
                }
                baseActivity.setTabCurrentPageAndAddMenuBackListItem(3, item.itemId)
                leftNavigationBar = false
            }
            else -> return false
        }

        // Returning true lets the bar show the item as selected; the else branch returns false so
        // unknown items are not selected.
        return true
    }

    /**
     * Each bar keeps its own last selected item, so tapping the item still marked on the inactive
     * bar arrives here as a reselection. For example, with the left bar active (leftNavigationBar
     * true), tapping explore, last used before switching to home, counts as a fresh selection and
     * moves the pager to page 2.
     */
    override fun onNavigationItemReselected(item: MenuItem) {
        when (item.itemId) {
            R.id.tab_home_left -> if (!leftNavigationBar) {
                onNavigationItemSelected(item)
                return
            }
            R.id.tab_my_products_left -> if (!leftNavigationBar) {
                onNavigationItemSelected(item)
                return
            }
            // Right-bar items are forwarded as selections only when the left bar is active;
            // left-bar items above use the opposite test.
            R.id.tab_explore_right -> if (leftNavigationBar) {
                onNavigationItemSelected(item)
                return
            }
            R.id.tab_account_right -> if (leftNavigationBar) {
                onNavigationItemSelected(item)
                return
            }
            else -> return
        }

        // Reached only for a real second tap on the active tab: it takes the first fragment in the
        // current page's child fragment manager and, if that fragment implements
        // FragmentTabDoubleClick, calls its onTabDoubleClick.
        viewPager?.also { viewPager ->
            val currentFragment = adapter?.createFragment(viewPager.currentItem)
            val childFragment = currentFragment?.childFragmentManager?.fragments?.get(0)
            if (childFragment is FragmentTabDoubleClick) {
                childFragment.onTabDoubleClick()
            }
        }
    }
}
