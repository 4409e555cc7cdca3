/*
 * Builds a four-page main screen whose pages are split across two bottom navigation bars: the left
 * bar drives home and explore, the right bar drives my products and account. Each page fragment is
 * wrapped in a ReplaceableBottomBarFragment placeholder and added to the shared adapter, in the
 * order that gives the page indexes 0 to 3 used in every handler. Menu taps
 * (onNavigationItemSelected) and navigation events (changeItemNavigation) both move the view pager
 * and switch which bar's menu group is checkable, so only the active bar shows a checked item. The
 * leftNavigationBar flag records the active bar, and onNavigationItemReselected reads it to tell a
 * switch between bars from a repeated tap.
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

class MainFragmentForLeitura360 : MainFragment() {

    companion object {
        /**
         * retainInstance asks the framework to keep this fragment instance across configuration
         * changes such as rotation instead of recreating it.
         */
        fun newInstance() = MainFragmentForLeitura360().apply { retainInstance = true }
    }

    override fun createNavigationBottomBar(view: View) {
        val mainActivity = activity as BaseActivity
        // Each of the four blocks creates a placeholder, adds it to the adapter, then hands it the
        // real page fragment to attach, so featured is page 0, explore 1, my products 2 and
        // account 3.
        mainFeaturedPlaceholderFragment = ReplaceableBottomBarFragment.newInstance()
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
        mainMyProductListPlaceholderFragment = ReplaceableBottomBarFragment.newInstance()
        mainMyProductListFragment = MainMyProductListFragment.newInstance()
        mainMyProductListPlaceholderFragment?.apply {
            adapter?.addFragment(this)
            setFragmentToAttach(mainMyProductListFragment)
        }
        accountProfilePlaceholderFragment = ReplaceableBottomBarFragment.newInstance()
        accountProfileFragment = AccountProfileFragment.newInstance()
        accountProfilePlaceholderFragment?.apply {
            adapter?.addFragment(this)
            setFragmentToAttach(accountProfileFragment)
        }
        // Swiping is turned off here, so pages change only through the two navigation bars.
        viewPager = view.findViewById(R.id.mainViewPager)
        viewPager?.apply {
            isUserInputEnabled = false
            adapter = this@MainFragmentForLeitura360.adapter
            // The limit is taken from the adapter's count after all four placeholders are added,
            // so pages already built can stay alive off screen instead of being rebuilt on each
            // tab switch.
            offscreenPageLimit = UIUtil.getAdapterSafeItemCount(this@MainFragmentForLeitura360.adapter, false)
            // Returning true consumes every touch that reaches the pager itself, which backs up
            // the disabled user input.
            setOnTouchListener { v, event -> return@setOnTouchListener true }
        }
        navigationLeft = view.findViewById(R.id.bottom_navigation_left)
        navigationLeft?.apply {
            setOnItemSelectedListener(this@MainFragmentForLeitura360)
            setOnItemReselectedListener(this@MainFragmentForLeitura360)
            // Both bars are coloured from the same current theme, with active and default item
            // colours for icons and labels.
            setBackgroundColor(Kite.color.get(Application.instance.appData.currentTheme.bottomBarBackground))
            itemIconTintList = UIUtil.buildColorStateList(
                    Application.instance.appData.currentTheme.bottomBarActiveItemColor,
                    Application.instance.appData.currentTheme.bottomBarDefaultItemColor)
            itemTextColor = UIUtil.buildColorStateList(
                    Application.instance.appData.currentTheme.bottomBarActiveItemColor,
                    Application.instance.appData.currentTheme.bottomBarDefaultItemColor)
            inflateMenu(R.menu.navigation_left_claro)
        }
        navigationRight = view.findViewById(R.id.bottom_navigation_right)
        navigationRight?.apply {
            setOnItemSelectedListener(this@MainFragmentForLeitura360)
            setOnItemReselectedListener(this@MainFragmentForLeitura360)
            setBackgroundColor(Kite.color.get(Application.instance.appData.currentTheme.bottomBarBackground))
            itemIconTintList = UIUtil.buildColorStateList(
                    Application.instance.appData.currentTheme.bottomBarActiveItemColor,
                    Application.instance.appData.currentTheme.bottomBarDefaultItemColor)
            itemTextColor = UIUtil.buildColorStateList(
                    Application.instance.appData.currentTheme.bottomBarActiveItemColor,
                    Application.instance.appData.currentTheme.bottomBarDefaultItemColor)
            inflateMenu(R.menu.navigation_right_1)
            // The right bar starts with its group not checkable, so at startup only the left bar
            // shows a selected item.
            menu.setGroupCheckable(0, false, true)
        }
    }

    /**
     * Handles navigation requested through events rather than taps. Each branch clears
     * cameFromLink, moves to the page index, makes only the target bar checkable, sets that bar's
     * selected item and records which bar is active.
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
            // SEARCH shows the explore page, opens the search screen with the event's query, and
            // then marks the explore tab as selected as if explore had been chosen.
            ItemNavigationEnum.SEARCH ->{
                cameFromLink = false
                viewPager?.setCurrentItem(1)
                AppUtil.goToSearchFragment(
                    context,
                    event.query,
                    ""
                )
                navigationLeft?.menu?.setGroupCheckable(0, true, true)
                navigationRight?.menu?.setGroupCheckable(0, false, true)
                navigationLeft?.selectedItemId = R.id.tab_explore_left
                leftNavigationBar = true
            }
            ItemNavigationEnum.MY_PRODUCTS -> {
                cameFromLink = false
                viewPager?.setCurrentItem(2)
                navigationLeft?.menu?.setGroupCheckable(0, false, true)
                navigationRight?.menu?.setGroupCheckable(0, true, true)
                navigationRight?.selectedItemId = R.id.tab_my_products_right
                leftNavigationBar = false
            }
            // Items other than these five are only logged and change nothing.
            ItemNavigationEnum.ACCOUNT -> {
                cameFromLink = false
                viewPager?.setCurrentItem(3)
                navigationLeft?.menu?.setGroupCheckable(0, false, true)
                navigationRight?.menu?.setGroupCheckable(0, true, true)
                navigationRight?.selectedItemId = R.id.tab_account_right
                leftNavigationBar = false

            }
            else -> Logger.e("[MainFragmentForLeitura360 : onEventChangeItemNavigation] Item click is unknown")
        }
    }

    /**
     * Records the tapped item on the activity before the switch, so even an unknown item id is
     * stored. The method returns true for the four known tabs, which lets the bar show the item as
     * selected, and false otherwise.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val mainActivity = activity as BaseActivity
        mainActivity.menuItemCurrent = item.itemId
        when (item.itemId) {
            R.id.tab_home_left -> {
                viewPager?.setCurrentItem(0)
                navigationLeft?.menu?.setGroupCheckable(0, true, true)
                navigationRight?.menu?.setGroupCheckable(0, false, true)
                // On home, the toolbar is shown only when the activity's tab back list has no home
                // entry yet.
                if(!mainActivity.hasTabBackListHomeItem()){
                    UIUtil.setToolbarVisibility(activity!!, true)
                }
                // Each branch passes its page index and item id to the activity, which sets the
                // current tab page and adds an entry to its back list.
                mainActivity.setTabCurrentPageAndAddMenuBackListItem(0, item.itemId)
                leftNavigationBar = true
                return true
            }
            R.id.tab_explore_left -> {
                viewPager?.setCurrentItem(1)
                navigationLeft?.menu?.setGroupCheckable(0, true, true)
                navigationRight?.menu?.setGroupCheckable(0, false, true)
                mainActivity.setTabCurrentPageAndAddMenuBackListItem(1, item.itemId)
                leftNavigationBar = true
                return true
            }
            R.id.tab_my_products_right -> {
                viewPager?.setCurrentItem(2)
                navigationLeft?.menu?.setGroupCheckable(0, false, true)
                navigationRight?.menu?.setGroupCheckable(0, true, true)
                mainActivity.setTabCurrentPageAndAddMenuBackListItem(2, item.itemId)
                leftNavigationBar = false
                return true
            }
            R.id.tab_account_right -> {
                viewPager?.setCurrentItem(3)
                navigationLeft?.menu?.setGroupCheckable(0, false, true)
                navigationRight?.menu?.setGroupCheckable(0, true, true)
                mainActivity.setTabCurrentPageAndAddMenuBackListItem(3, item.itemId)
                leftNavigationBar = false
                return true
            }
        }

        return false
    }

    override fun onNavigationItemReselected(item: MenuItem) {
        // A tab reselected while the other bar is active is treated as a fresh selection
        when (item.itemId) {
            // Example: home is chosen on the left, then account on the right, so leftNavigationBar
            // is false. Tapping home again arrives as a reselect because the left bar still holds
            // home as its selection, and this branch runs it as a full selection.
            R.id.tab_home_left -> if (!leftNavigationBar) {
                onNavigationItemSelected(item)
                return
            }
            R.id.tab_explore_left -> if (!leftNavigationBar) {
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
            else -> return
        }
        // Otherwise the current page receives a double click on its tab
        val currentItem = viewPager?.currentItem ?: return
        // The fragment for the current page comes from the adapter, and the first fragment in its
        // child fragment manager is taken as the one that gets the double click.
        val fragment = adapter?.createFragment(currentItem)
        if (fragment != null && fragment.getChildFragmentManager() != null) {
            val scrolledFragment = fragment
                .getChildFragmentManager()
                .getFragments()[0]
            // Only child fragments that implement FragmentTabDoubleClick react to the double
            // click. Any other fragment ignores it.
            if (scrolledFragment is FragmentTabDoubleClick) {
                (scrolledFragment as FragmentTabDoubleClick).onTabDoubleClick()
            }
        }
    }
}
