/*
 * Hosts a four-page bottom-bar screen in which each page is a ReplaceableBottomBarFragment that
 * wraps one tab screen. The tab screens are featured at index 0, my products at 1, explore at 2
 * and account at 3, and a ViewPager shows them with swiping blocked. Two BottomNavigationViews
 * split the tabs: home and my products sit on the left bar, explore and account on the right. At
 * any moment only one bar has a checkable menu group, so only that bar shows a highlighted item.
 * Taps reach onNavigationItemSelected, while events reach changeItemNavigation; both set the page,
 * the checkable bars and the leftNavigationBar flag, which onNavigationItemReselected then reads.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.view.Menu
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
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationBarView
import com.brisatia.util.Logger

class MainFragmentForAdylBooks : MainFragment() {

    override fun createNavigationBottomBar(view: View) {

        val activity = activity as BaseActivity

        // Each tab follows the same steps: create a placeholder and the real screen, add the
        // placeholder to the adapter, then hand it the screen to attach. The order of the four
        // blocks fixes the page indexes used everywhere else.
        mainFeaturedPlaceholderFragment = ReplaceableBottomBarFragment.newInstance()
        mainFeaturedFragment = MainFeaturedFragment.newInstance()

        mainFeaturedPlaceholderFragment?.let {
            adapter?.addFragment(it)
            it.setFragmentToAttach(mainFeaturedFragment)
        }

        mainMyProductListPlaceholderFragment = ReplaceableBottomBarFragment.newInstance()
        mainMyProductListFragment = MainMyProductListFragment.newInstance()

        mainMyProductListPlaceholderFragment?.let {
            adapter?.addFragment(it)
            it.setFragmentToAttach(mainMyProductListFragment)
        }

        explorePlaceholderFragment = ReplaceableBottomBarFragment.newInstance()
        exploreFragment = ExploreFragment.newInstance(false)

        explorePlaceholderFragment?.let {
            adapter?.addFragment(it)
            it.setFragmentToAttach(exploreFragment)
        }

        accountProfilePlaceholderFragment = ReplaceableBottomBarFragment.newInstance()
        accountProfileFragment = AccountProfileFragment.newInstance()

        accountProfilePlaceholderFragment?.let {
            adapter?.addFragment(it)
            it.setFragmentToAttach(accountProfileFragment)
        }

        // This setup runs after the four addFragment calls, because offscreenPageLimit is computed
        // from the adapter as it stands at this point.
        viewPager = view.findViewById(R.id.mainViewPager)
        viewPager?.apply {
            // Turning off user input and consuming every touch together leave programmatic
            // currentItem changes as the only way to change pages.
            isUserInputEnabled = false
            adapter = this@MainFragmentForAdylBooks.adapter
            offscreenPageLimit = UIUtil.getAdapterSafeItemCount(
                this@MainFragmentForAdylBooks.adapter,
                false
            )

            //prevent the scroll
            setOnTouchListener { _, _ -> true }
        }

        navigationLeft = view.findViewById(R.id.bottom_navigation_left)
        navigationLeft?.let {
            // Both listeners point at this fragment, so both bars share one selection handler and
            // one reselection handler.
            it.setOnItemSelectedListener(this)
            it.setOnItemReselectedListener(this)
            it.setBackgroundColor(
                Kite.color.get(Application.instance.appData.currentTheme.bottomBarBackground)
            )
            it.itemIconTintList = UIUtil.buildColorStateList(
                Application.instance.appData.currentTheme.bottomBarActiveItemColor,
                Application.instance.appData.currentTheme.bottomBarDefaultItemColor
            )

            it.itemTextColor = UIUtil.buildColorStateList(
                Application.instance.appData.currentTheme.bottomBarActiveItemColor,
                Application.instance.appData.currentTheme.bottomBarDefaultItemColor
            )

            it.inflateMenu(R.menu.navigation_left_brisatia_go)
        }

        navigationRight = view.findViewById(R.id.bottom_navigation_right)
        navigationRight?.let {
            it.setOnItemSelectedListener(this)
            it.setOnItemReselectedListener(this)
            it.setBackgroundColor(
                Kite.color.get(Application.instance.appData.currentTheme.bottomBarBackground)
            )
            it.itemIconTintList = UIUtil.buildColorStateList(
                Application.instance.appData.currentTheme.bottomBarActiveItemColor,
                Application.instance.appData.currentTheme.bottomBarDefaultItemColor
            )
            it.itemTextColor = UIUtil.buildColorStateList(
                Application.instance.appData.currentTheme.bottomBarActiveItemColor,
                Application.instance.appData.currentTheme.bottomBarDefaultItemColor
            )
            it.inflateMenu(R.menu.navigation_right_brisatia_go)
            // The right bar starts non-checkable, so only the left bar highlights an item on first
            // display, which matches page 0 (home).
            it.menu?.setGroupCheckable(Menu.NONE, false, true)
        }
    }

    override fun changeItemNavigation(event: EventChangeItemNavigation) {
        // Serves navigation requests that come from events rather than taps. Setting
        // selectedItemId on a BottomNavigationView invokes the listeners registered above, so the
        // tap path also runs.
        when (event.item) {
            ItemNavigationEnum.HOME -> {
                // Each known item clears cameFromLink before switching.
                cameFromLink = false

                viewPager?.currentItem = 0

                // Home is on the left bar, so the left group becomes checkable and the right group
                // is cleared; setGroupCheckable with exclusive=true keeps at most one item
                // checked.
                navigationLeft?.menu?.setGroupCheckable(Menu.NONE, true, true)
                navigationRight?.menu?.setGroupCheckable(Menu.NONE, false, true)

                navigationLeft?.selectedItemId = R.id.tab_home_left
                leftNavigationBar = true
            }
            ItemNavigationEnum.MY_PRODUCTS -> {
                cameFromLink = false

                viewPager?.currentItem = 1

                navigationLeft?.menu?.setGroupCheckable(Menu.NONE, true, true)
                navigationRight?.menu?.setGroupCheckable(Menu.NONE, false, true)

                navigationLeft?.selectedItemId = R.id.tab_my_products_left
                leftNavigationBar = true
            }
            ItemNavigationEnum.EXPLORE -> {
                cameFromLink = false

                viewPager?.currentItem = 2

                navigationLeft?.menu?.setGroupCheckable(Menu.NONE, false, true)
                navigationRight?.menu?.setGroupCheckable(Menu.NONE, true, true)

                navigationRight?.selectedItemId = R.id.tab_explore_right
                leftNavigationBar = false
            }
            // Search reuses the explore page (index 2) and the explore tab highlight, then opens
            // the search screen with the query carried by the event.
            ItemNavigationEnum.SEARCH -> {
                cameFromLink = false

                viewPager?.currentItem = 2

                AppUtil.goToSearchFragment(
                    context = context,
                    query = event.query,
                    contentTypeEnum = ""
                )

                navigationLeft?.menu?.setGroupCheckable(Menu.NONE, false, true)
                navigationRight?.menu?.setGroupCheckable(Menu.NONE, true, true)

                navigationRight?.selectedItemId = R.id.tab_explore_right
                leftNavigationBar = false
            }
            ItemNavigationEnum.ACCOUNT -> {
                cameFromLink = false

                viewPager?.currentItem = 3

                navigationLeft?.menu?.setGroupCheckable(Menu.NONE, false, true)
                navigationRight?.menu?.setGroupCheckable(Menu.NONE, true, true)

                navigationRight?.selectedItemId = R.id.tab_account_right
                leftNavigationBar = false
            }
            else -> {
                // Unknown items change nothing and are only logged.
                Logger.e("[MainFragmentForAdylBooks : onEventChangeItemNavigation] Item click is unknown")
            }
        }
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {

        val activity = activity as BaseActivity

        // The id is stored on the activity before the branch, even for ids that are then rejected
        // with false.
        activity.menuItemCurrent = item.itemId

        return when (item.itemId) {
            R.id.tab_home_left -> {

                viewPager?.currentItem = 0

                navigationLeft?.menu?.setGroupCheckable(Menu.NONE, true, true)
                navigationRight?.menu?.setGroupCheckable(Menu.NONE, false, true)

                // The toolbar is forced visible only when the activity's back list has no home
                // entry yet.
                if (!activity.hasTabBackListHomeItem()) {
                    UIUtil.setToolbarVisibility(activity = activity, visible = true)
                }

                // Records the page index together with the menu id so the activity can replay tab
                // history.
                activity.setTabCurrentPageAndAddMenuBackListItem(
                    tabCurrentViewPager = 0,
                    menuItemId = item.itemId
                )
                leftNavigationBar = true

                // Returning true lets the BottomNavigationView mark the item as selected.
                return true
            }
            R.id.tab_my_products_left -> {

                viewPager?.currentItem = 1

                navigationLeft?.menu?.setGroupCheckable(Menu.NONE, true, true)
                navigationRight?.menu?.setGroupCheckable(Menu.NONE, false, true)

                activity.setTabCurrentPageAndAddMenuBackListItem(
                    tabCurrentViewPager = 1,
                    menuItemId = item.itemId
                )
                leftNavigationBar = true

                return true
            }
            R.id.tab_explore_right -> {

                viewPager?.currentItem = 2

                navigationLeft?.menu?.setGroupCheckable(Menu.NONE, false, true)
                navigationRight?.menu?.setGroupCheckable(Menu.NONE, true, true)

                activity.setTabCurrentPageAndAddMenuBackListItem(
                    tabCurrentViewPager = 2,
                    menuItemId = item.itemId
                )
                leftNavigationBar = false

                return true
            }
            R.id.tab_account_right -> {

                viewPager?.currentItem = 3

                navigationLeft?.menu?.setGroupCheckable(Menu.NONE, false, true)
                navigationRight?.menu?.setGroupCheckable(Menu.NONE, true, true)

                activity.setTabCurrentPageAndAddMenuBackListItem(
                    tabCurrentViewPager = 3,
                    menuItemId = item.itemId
                )
                leftNavigationBar = false

                return true
            }

            else -> false
        }
    }

    /**
     * Tab is clicked when it is already selected.
     */
    override fun onNavigationItemReselected(item: MenuItem) {

        // Each bar keeps its own selected item while the other bar is active, so a tap on that
        // remembered item arrives here as a reselect. The flag tells this case apart from a true
        // reselect. For example, while on account (right bar, flag false), the left bar still
        // holds home, so tapping home lands here and is forwarded as a selection that switches to
        // page 0.
        when (item.itemId) {
            R.id.tab_home_left -> {
                // Left-bar items count as true reselects only while the left bar is active.
                if (!leftNavigationBar) {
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
            R.id.tab_explore_right -> {
                // Right-bar items are forwarded when the left bar is the active one.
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

        // On a true reselect, the first child of the current page's placeholder is looked up. If
        // it implements FragmentTabDoubleClick, it gets onTabDoubleClick; otherwise nothing
        // happens.
        viewPager?.let {
            val position = it.currentItem

            val fragment = adapter?.createFragment(position)
                ?.childFragmentManager?.fragments?.get(0)

            (fragment as? FragmentTabDoubleClick)?.onTabDoubleClick()
        }
    }

    /**
     * Factory.
     */
    companion object {

        /**
         * Creates and initializes a new instance that retains its state.
         *
         * @return New instance to returns.
         */
        fun newInstance(): MainFragmentForAdylBooks = MainFragmentForAdylBooks().apply {
            // retainInstance keeps this fragment instance, and the page fields it holds, across
            // configuration changes.
            retainInstance = true
        }
    }
}
