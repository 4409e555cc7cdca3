/*
 * Builds the Claro variant of the main screen: four tab pages held in a ViewPager2 and driven by
 * two bottom navigation bars, home and explore on the left and library and account on the right.
 * createNavigationBottomBar must run first, because it fills the adapter and finds the pager and
 * both bars that every other method touches through nullable fields. Page changes arrive either as
 * menu taps through onNavigationItemSelected or as EventChangeItemNavigation events through
 * changeItemNavigation. Both paths keep one shared flag, leftNavigationBar, which
 * onNavigationItemReselected reads to tell a true reselect from a tap that moves across bars.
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

class MainFragmentForClaro : MainFragment() {
    override fun createNavigationBottomBar(view: View) {
        val baseActivity = activity as BaseActivity

        // Each tab is a ReplaceableBottomBarFragment placeholder that is given the real fragment
        // to attach. The order of the addFragment calls fixes the page indexes used below: 0
        // featured, 1 explore, 2 purchase history, 3 account profile.
        mainFeaturedPlaceholderFragment = ReplaceableBottomBarFragment.newInstance()
        mainFeaturedFragment = MainFeaturedFragment.newInstance()
        mainFeaturedPlaceholderFragment?.let {
            adapter?.addFragment(it)
            it.setFragmentToAttach(mainFeaturedFragment)
        }

        explorePlaceholderFragment = ReplaceableBottomBarFragment.newInstance()
        // The false passed here and to PurchaseHistoryListFragment.newInstance is used as it
        // stands; its meaning is set inside those factories.
        exploreFragment = ExploreFragment.newInstance(false)
        explorePlaceholderFragment?.let {
            adapter?.addFragment(it)
            it.setFragmentToAttach(exploreFragment)
        }

        mainPurchaseHistoryListPlaceholderFragment = ReplaceableBottomBarFragment.newInstance()
        mainPurchaseHistoryListFragment = PurchaseHistoryListFragment.newInstance(false)
        mainPurchaseHistoryListPlaceholderFragment?.let {
            adapter?.addFragment(it)
            it.setFragmentToAttach(mainPurchaseHistoryListFragment)
        }

        // Account fragment settings
        accountProfilePlaceholderFragment = ReplaceableBottomBarFragment.newInstance()
        accountProfileFragment = AccountProfileFragment.newInstance()
        accountProfilePlaceholderFragment?.let {
            adapter?.addFragment(it)
            it.setFragmentToAttach(accountProfileFragment)
        }

        // Main viewPager settings
        viewPager = view.findViewById(R.id.mainViewPager)
        viewPager?.let {
            // Swiping is turned off, and the touch listener below consumes every touch, so pages
            // change only through setCurrentItem calls in this class.
            it.isUserInputEnabled = false
            it.adapter = adapter
            // The off-screen limit comes from the adapter's item count through UIUtil. When
            // adapter is null, the false argument decides what UIUtil returns.
            it.offscreenPageLimit = UIUtil.getAdapterSafeItemCount(adapter, false)
            it.setOnTouchListener { v, event ->
                return@setOnTouchListener true
            }
        }

        // Left navigation settings
        navigationLeft = view.findViewById(R.id.bottom_navigation_left)
        navigationLeft?.let {
            it.setOnItemSelectedListener(this)
            it.setOnItemReselectedListener(this)

            // Both bars take their background, icon tint and text tint from the current theme. The
            // tint lists pair the active colour with the default colour, so the checked item
            // stands out from the rest.
            it.setBackgroundColor(Kite.color.get(Application.instance.appData.currentTheme.bottomBarBackground))
            it.itemIconTintList =
                UIUtil.buildColorStateList(
                    Application.instance.appData.currentTheme.bottomBarActiveItemColor,
                    Application.instance.appData.currentTheme.bottomBarDefaultItemColor
                )
            it.itemTextColor =
                UIUtil.buildColorStateList(
                    Application.instance.appData.currentTheme.bottomBarActiveItemColor,
                    Application.instance.appData.currentTheme.bottomBarDefaultItemColor
                )
            it.inflateMenu(R.menu.navigation_left_claro)
        }

        // Right navigation settings
        navigationRight = view.findViewById(R.id.bottom_navigation_right)
        navigationRight?.let {
            it.setOnItemSelectedListener(this)
            it.setOnItemReselectedListener(this)

            it.setBackgroundColor(Kite.color.get(Application.instance.appData.currentTheme.bottomBarBackground))
            it.itemIconTintList =
                UIUtil.buildColorStateList(
                    Application.instance.appData.currentTheme.bottomBarActiveItemColor,
                    Application.instance.appData.currentTheme.bottomBarDefaultItemColor
                )
            it.itemTextColor =
                UIUtil.buildColorStateList(
                    Application.instance.appData.currentTheme.bottomBarActiveItemColor,
                    Application.instance.appData.currentTheme.bottomBarDefaultItemColor
                )
            it.inflateMenu(R.menu.navigation_right_claro)

            // The left bar's home tab is shown as the starting page. Making the right bar's group
            // 0 uncheckable means neither right item appears selected at the same time.
            it.menu.setGroupCheckable(0, false, true)
        }
    }

    /**
     * Handles navigation requested by events rather than by taps. Each case clears cameFromLink,
     * moves the pager and makes only the target bar's group checkable. It then sets that bar's
     * selectedItemId and records which bar is active in leftNavigationBar.
     */
    override fun changeItemNavigation(event: EventChangeItemNavigation) {
        when (event.item) {
            ItemNavigationEnum.HOME -> {
                cameFromLink = false
                viewPager?.setCurrentItem(0)
                navigationLeft?.menu?.setGroupCheckable(0, true, true)
                navigationRight?.menu?.setGroupCheckable(0, false, true)
                navigationLeft?.selectedItemId = R.id.tab_home_left
                leftNavigationBar = true
            }
            ItemNavigationEnum.EXPLORE -> {
                cameFromLink = false
                viewPager?.setCurrentItem(1)
                navigationLeft?.menu?.setGroupCheckable(0, true, true)
                navigationRight?.menu?.setGroupCheckable(0, false, true)
                navigationLeft?.selectedItemId = R.id.tab_explore_left
                leftNavigationBar = true
            }
            // SEARCH shows the explore page (index 1) and then opens the search screen through
            // AppUtil with the event's query and an empty second argument. The explore tab stays
            // highlighted.
            ItemNavigationEnum.SEARCH -> {
                cameFromLink = false
                viewPager?.setCurrentItem(1)
                AppUtil.goToSearchFragment(context, event.query, "")
                navigationLeft?.menu?.setGroupCheckable(0, true, true)
                navigationRight?.menu?.setGroupCheckable(0, false, true)
                navigationLeft?.selectedItemId = R.id.tab_explore_left
                leftNavigationBar = true
            }
            ItemNavigationEnum.LIBRARY -> {
                cameFromLink = false
                viewPager?.setCurrentItem(2)
                navigationLeft?.menu?.setGroupCheckable(0, false, true)
                navigationRight?.menu?.setGroupCheckable(0, true, true)
                navigationRight?.selectedItemId = R.id.tab_library_right
                leftNavigationBar = false
            }
            ItemNavigationEnum.ACCOUNT -> {
                cameFromLink = false
                viewPager?.setCurrentItem(3)
                navigationLeft?.menu?.setGroupCheckable(0, false, true)
                navigationRight?.menu?.setGroupCheckable(0, true, true)
                navigationRight?.selectedItemId = R.id.tab_account_right
                leftNavigationBar = false
            }
            else -> Logger.e("[MainFragmentForClaro : onEventChangeItemNavigation] Item click is unknown")
        }
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val baseActivity = activity as BaseActivity
        // The tapped id is stored on the activity before the page switch, for use by code in
        // BaseActivity.
        baseActivity.menuItemCurrent = item.itemId

        when(item.itemId) {
            R.id.tab_home_left -> {
                viewPager?.setCurrentItem(0)
                navigationLeft?.menu?.setGroupCheckable(0, true, true)
                navigationRight?.menu?.setGroupCheckable(0, false, true)

                // The toolbar is shown again on home only when the activity has no home entry in
                // its tab back list.
                if(!baseActivity.hasTabBackListHomeItem()) {
                    UIUtil.setToolbarVisibility(activity, true)
                }
                // Passes the page index and menu id to the activity so it can record them as the
                // current tab and add them to its back list.
                baseActivity.setTabCurrentPageAndAddMenuBackListItem(0, item.itemId)
                leftNavigationBar = true
                // Returning true lets the bar mark the tapped item as selected. Ids not listed
                // fall through to return false, and the bar leaves its selection unchanged.
                return true
            }
            R.id.tab_explore_left -> {
                viewPager?.setCurrentItem(1)
                navigationLeft?.menu?.setGroupCheckable(0, true, true)
                navigationRight?.menu?.setGroupCheckable(0, false, true)
                baseActivity.setTabCurrentPageAndAddMenuBackListItem(1, item.itemId)
                leftNavigationBar = true
                return true
            }
            R.id.tab_library_right -> {
                viewPager?.setCurrentItem(2)
                navigationLeft?.menu?.setGroupCheckable(0, false, true)
                navigationRight?.menu?.setGroupCheckable(0, true, true)
                baseActivity.setTabCurrentPageAndAddMenuBackListItem(2, item.itemId)
                leftNavigationBar = false
                return true
            }
            // Account item menu
            // Account personal profile fragment
            R.id.tab_account_right -> {
                viewPager?.setCurrentItem(3)
                navigationLeft?.menu?.setGroupCheckable(0, false, true)
                navigationRight?.menu?.setGroupCheckable(0, true, true)
                baseActivity.setTabCurrentPageAndAddMenuBackListItem(3, item.itemId)
                leftNavigationBar = false
                return true
            }
        }

        return false
    }

    /**
     * A bar whose group was made uncheckable still keeps its last selected id. Tapping that item
     * again after using the other bar therefore arrives here as a reselect. The leftNavigationBar
     * check turns such a tap into a normal selection. For example, after visiting library (flag
     * false), tapping home calls onNavigationItemSelected and returns.
     */
    override fun onNavigationItemReselected(item: MenuItem) {
        when(item.itemId) {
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

        // For a real reselect, the current page index is used to get a fragment from the adapter.
        // The first child fragment of that fragment is asked to react through
        // FragmentTabDoubleClick when it implements it. Nothing happens if any step along the
        // chain is null.
        val position = viewPager?.currentItem ?: return
        adapter?.createFragment(position)?.childFragmentManager?.fragments?.get(0)?.let {
            (it as? FragmentTabDoubleClick)?.onTabDoubleClick()
        }
    }

    companion object {
        /**
         * Returns a new instance of this fragment.
         *
         * @return [MainFragmentForClaro]
         */
        fun newInstance(): MainFragmentForClaro {
            return MainFragmentForClaro().apply {
                retainInstance = true // keep it maintained on memory
            }
        }
    }
}
