/*
 * Builds a four-tab bottom navigation split across two bars, with home and explore on the left bar
 * and library and account on the right bar, driving a swipe-disabled view pager. Each tab's screen
 * is wrapped in a ReplaceableBottomBarFragment placeholder, and the placeholders are added to the
 * adapter in a fixed order, so page indices 0 to 3 line up with the tabs. Tab taps
 * (onNavigationItemSelected) and navigation events (changeItemNavigation) both move the pager and
 * toggle which bar's menu group is checkable, so only one bar shows a highlighted item. Both paths
 * record the active side in leftNavigationBar. onNavigationItemReselected reads leftNavigationBar
 * to tell a real reselect from a tap on the inactive bar's remembered item.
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

class MainFragmentForEstudaMais : MainFragment() {

    companion object {
        /**
         * Setting retainInstance to true asks the fragment manager to keep this instance when the
         * host activity is recreated.
         */
        fun newInstance(): MainFragmentForEstudaMais {
            return MainFragmentForEstudaMais().apply {
                retainInstance = true
            }
        }
    }

    /**
     * The order of the addFragment calls fixes the page indices: featured is 0, explore is 1,
     * purchase history is 2 and account is 3. Both navigation handlers below hard-code these
     * numbers, so reordering here means changing them too.
     */
    override fun createNavigationBottomBar(view: View) {
        val activity = activity as BaseActivity
        // Fragments Bottom Navigation
        mainFeaturedPlaceholderFragment = ReplaceableBottomBarFragment.newInstance()
        mainFeaturedFragment = MainFeaturedFragment.newInstance()

        // The placeholder goes into the adapter, and the real screen is handed to it through
        // setFragmentToAttach rather than being added to the adapter directly.
        mainFeaturedPlaceholderFragment?.let { mainFeaturedPlaceholderFragment ->
            adapter?.addFragment(mainFeaturedPlaceholderFragment)
            mainFeaturedPlaceholderFragment.setFragmentToAttach(mainFeaturedFragment)
        }
        explorePlaceholderFragment = ReplaceableBottomBarFragment.newInstance()
        exploreFragment = ExploreFragment.newInstance(false)

        explorePlaceholderFragment?.let { explorePlaceholderFragment ->
            adapter?.addFragment(explorePlaceholderFragment)
            explorePlaceholderFragment.setFragmentToAttach(exploreFragment)
        }

        mainPurchaseHistoryListPlaceholderFragment = ReplaceableBottomBarFragment.newInstance()
        mainPurchaseHistoryListFragment =
            PurchaseHistoryListFragment.newInstance(false)

        mainPurchaseHistoryListPlaceholderFragment?.let { mainPurchaseHistoryListPlaceholderFragment ->
            adapter?.addFragment(mainPurchaseHistoryListPlaceholderFragment)
            mainPurchaseHistoryListPlaceholderFragment.setFragmentToAttach(
                mainPurchaseHistoryListFragment
            )
        }
        accountProfilePlaceholderFragment = ReplaceableBottomBarFragment.newInstance()
        accountProfileFragment = AccountProfileFragment.newInstance()

        accountProfilePlaceholderFragment?.let { accountProfilePlaceholderFragment ->
            adapter?.addFragment(accountProfilePlaceholderFragment)
            accountProfilePlaceholderFragment.setFragmentToAttach(accountProfileFragment)
        }

        // The adapter is assigned only after all four placeholders have been added to it.
        viewPager = view.findViewById(R.id.mainViewPager)
        viewPager?.let { viewPager ->
            // disabled swipe page
            viewPager.isUserInputEnabled = false

            viewPager.adapter = adapter

            // The limit is taken from the adapter's item count, so the pages of the other tabs
            // stay created while one tab is shown.
            viewPager.offscreenPageLimit = UIUtil.getAdapterSafeItemCount(adapter, false)
            // The listener returns true and so consumes every touch. Together with
            // isUserInputEnabled being false, this means pages change only through currentItem set
            // in code.
            viewPager.setOnTouchListener { _, _ -> true }
        }

        // Both bars use this fragment as their listener, so one handler serves all four tab ids.
        navigationLeft = view.findViewById(R.id.bottom_navigation_left)
        navigationLeft?.let { navigationLeft ->
            navigationLeft.setOnItemSelectedListener(this)

            navigationLeft.setOnItemReselectedListener(this)

            // background
            navigationLeft.setBackgroundColor(
                Kite.color.get(
                    Application.instance.appData!!.currentTheme?.bottomBarBackground!!
                )
            )

            // item color: icon, text
            navigationLeft.itemIconTintList = UIUtil.buildColorStateList(
                Application.instance.appData!!.currentTheme?.bottomBarActiveItemColor!!,
                Application.instance.appData!!.currentTheme?.bottomBarDefaultItemColor!!
            )
            navigationLeft.itemTextColor = UIUtil.buildColorStateList(
                Application.instance.appData!!.currentTheme?.bottomBarActiveItemColor!!,
                Application.instance.appData!!.currentTheme?.bottomBarDefaultItemColor!!
            )

            // The menu is inflated after the listeners and colours have been set on the bar.
            navigationLeft.inflateMenu(R.menu.navigation_left_claro)
        }

        navigationRight = view.findViewById(R.id.bottom_navigation_right)
        navigationRight?.let { navigationRight ->
            navigationRight.setOnItemSelectedListener(this)

            navigationRight.setOnItemReselectedListener(this)

            // background
            navigationRight.setBackgroundColor(
                Kite.color.get(
                    Application.instance.appData!!.currentTheme?.bottomBarBackground!!
                )
            )

            // item color: icon, text
            navigationRight.itemIconTintList = UIUtil.buildColorStateList(
                Application.instance.appData!!.currentTheme?.bottomBarActiveItemColor!!,
                Application.instance.appData!!.currentTheme?.bottomBarDefaultItemColor!!
            )
            navigationRight.itemTextColor = UIUtil.buildColorStateList(
                Application.instance.appData!!.currentTheme?.bottomBarActiveItemColor!!,
                Application.instance.appData!!.currentTheme?.bottomBarDefaultItemColor!!
            )

            navigationRight.inflateMenu(R.menu.navigation_right_claro)

            // no item of the right menu is checked on first load app
            navigationRight.menu.setGroupCheckable(0, false, true)
        }
    }

    /** Start Events **/
    override fun changeItemNavigation(event: EventChangeItemNavigation) {
        // Each known case clears cameFromLink and then mirrors a tap: it sets the page, flips
        // checkability and sets selectedItemId on the bar that now owns the selection.
        val item = event.item
        when (item) {
            ItemNavigationEnum.HOME -> {
                cameFromLink = false
                viewPager?.currentItem = 0
                // With the second argument true, the group is checkable, and the third argument
                // makes its items mutually exclusive. Turning the opposite bar's group off keeps
                // the two bars from both showing a highlight.
                navigationLeft?.menu?.setGroupCheckable(0, true, true)
                navigationRight?.menu?.setGroupCheckable(0, false, true)
                navigationLeft?.selectedItemId = R.id.tab_home_left
                leftNavigationBar = true
            }

            ItemNavigationEnum.EXPLORE -> {
                cameFromLink = false
                viewPager?.currentItem = 1
                navigationLeft?.menu?.setGroupCheckable(0, true, true)
                navigationRight?.menu?.setGroupCheckable(0, false, true)
                navigationLeft?.selectedItemId = R.id.tab_explore_left
                leftNavigationBar = true
            }

            // SEARCH lands on the explore page (index 1) and highlights the explore tab. It then
            // opens search with the event's query and an empty second argument.
            ItemNavigationEnum.SEARCH -> {
                cameFromLink = false
                viewPager?.currentItem = 1
                AppUtil.goToSearchFragment(context, event.query, "")
                navigationLeft?.menu?.setGroupCheckable(0, true, true)
                navigationRight?.menu?.setGroupCheckable(0, false, true)
                navigationLeft?.selectedItemId = R.id.tab_explore_left
                leftNavigationBar = true
            }

            ItemNavigationEnum.LIBRARY -> {
                cameFromLink = false
                viewPager?.currentItem = 2
                navigationLeft?.menu?.setGroupCheckable(0, false, true)
                navigationRight?.menu?.setGroupCheckable(0, true, true)
                navigationRight?.selectedItemId = R.id.tab_library_right
                leftNavigationBar = false
            }

            ItemNavigationEnum.ACCOUNT -> {
                cameFromLink = false
                viewPager?.currentItem = 3
                navigationLeft?.menu?.setGroupCheckable(0, false, true)
                navigationRight?.menu?.setGroupCheckable(0, true, true)
                navigationRight?.selectedItemId = R.id.tab_account_right
                leftNavigationBar = false
            }
            else -> {
                // An unknown item is only logged, and the pager and both bars are left unchanged.
                Logger.e("[MainFragmentForEstudaMais : onEventChangeItemNavigation] Item click is unknown")
            }
        }
    }
    /** End Events **/

    /** Bottom Navigation **/

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // This cast throws a ClassCastException if the host activity is not a BaseActivity.
        val activity = activity as BaseActivity

        // The id is stored before the when, so it is recorded even for an unknown id that returns
        // false.
        activity.menuItemCurrent = item.itemId

        return when (item.itemId) {
            R.id.tab_home_left -> {
                viewPager?.currentItem = 0

                navigationLeft?.menu?.setGroupCheckable(0, true, true)

                navigationRight?.menu?.setGroupCheckable(0, false, true)

                // The toolbar is forced visible only when the activity reports that its tab back
                // list has no home entry.
                if (!activity.hasTabBackListHomeItem()) {
                    UIUtil.setToolbarVisibility(activity, true)
                }
                // The activity receives the page index together with the menu id, which the
                // activity uses to track the current page and its tab back list.
                activity.setTabCurrentPageAndAddMenuBackListItem(0, item.itemId)
                leftNavigationBar = true
                true
            }

            R.id.tab_explore_left -> {
                viewPager?.currentItem = 1

                navigationLeft?.menu?.setGroupCheckable(0, true, true)

                navigationRight?.menu?.setGroupCheckable(0, false, true)

                activity.setTabCurrentPageAndAddMenuBackListItem(1, item.itemId)
                leftNavigationBar = true
                true
            }

            R.id.tab_library_right -> {
                viewPager?.currentItem = 2

                navigationLeft?.menu?.setGroupCheckable(0, false, true)

                navigationRight?.menu?.setGroupCheckable(0, true, true)

                activity.setTabCurrentPageAndAddMenuBackListItem(2, item.itemId)
                leftNavigationBar = false
                true
            }

            R.id.tab_account_right -> {
                viewPager?.currentItem = 3

                navigationLeft?.menu?.setGroupCheckable(0, false, true)

                navigationRight?.menu?.setGroupCheckable(0, true, true)

                activity.setTabCurrentPageAndAddMenuBackListItem(3, item.itemId)
                leftNavigationBar = false
                true
            }

            else -> false
        }
    }

    /**
     * Each bar keeps its own selected item even while the other bar is active. For example, after
     * going from home to library, leftNavigationBar is false but the left bar still holds home.
     * Tapping home then arrives here as a reselect, and because the flag says the right side is
     * active, it is handled as a fresh selection.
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

        // The tab was reselected on the active bar. The adapter's createFragment is asked for the
        // fragment at the current page index, and the first fragment in that fragment's child
        // fragment manager is taken. If that fragment implements FragmentTabDoubleClick, its
        // onTabDoubleClick is called.
        viewPager?.apply {
            currentItem.let {
                this@MainFragmentForEstudaMais.adapter?.createFragment(it)
                    ?.let { fragment ->
                        fragment.childFragmentManager.let { childFragmentManager ->
                            childFragmentManager.fragments[0] as? FragmentTabDoubleClick
                        }?.onTabDoubleClick()
                    }
            }
        }
    }
    /** End Bottom Navigation **/
}
