/*
 * Runs the main tabbed screen as four pages split across two bottom navigation bars: home and
 * explore on the left bar, my products and account on the right. createNavigationBottomBar fills
 * the shared pager adapter with four placeholder pages, each wrapping its real content, then wires
 * a ViewPager2 that the user cannot swipe and hooks both bars to this fragment. Tab taps,
 * reselections and navigation events each move the pager and switch which bar's menu group is
 * checkable, so only one bar shows a selection. leftNavigationBar records which bar is active, and
 * createAll opens on the my products page after the base setup.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.view.MenuItem
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.ItemNavigationEnum
import br.com.brisatia.ubookapp.event.EventChangeItemNavigation
import br.com.brisatia.ubookapp.extensions.checkItemById
import br.com.brisatia.ubookapp.interfaces.FragmentTabDoubleClick
import br.com.brisatia.ubookapp.ui.account.profile.views.AccountProfileFragment
import br.com.brisatia.ubookapp.ui.activity.BaseActivity
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import com.cioccarellia.kite.Kite
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.brisatia.util.Logger

class MainFragmentForUreader : MainFragment() {


    companion object {
        /**
         * Marks the new instance with retainInstance so the framework keeps this fragment object
         * across configuration changes.
         */
        fun newInstance(): MainFragmentForUreader {
            return MainFragmentForUreader().apply {
                retainInstance = true
            }
        }
    }


    override fun createAll(view: View) {
        super.createAll(view)

        // Index 2 is the third page added in createNavigationBottomBar, the my products
        // placeholder, which matches the right-bar item checked below.
        viewPager?.currentItem = 2
        // Making group 0 uncheckable on the left clears its visible selection, while the right
        // group stays exclusive-checkable so tab_my_products_right can show as selected.
        navigationLeft?.menu?.setGroupCheckable(0, false, true)
        navigationRight?.menu?.setGroupCheckable(0, true, true)
        navigationRight?.checkItemById(R.id.tab_my_products_right)
        // False marks the right bar as active; onNavigationItemReselected reads this flag to tell
        // a tap that crosses bars from a true reselect.
        leftNavigationBar = false
    }


    override fun createNavigationBottomBar(view: View) {
        // The order of addFragment calls fixes the page indices used throughout this class: 0
        // featured, 1 explore, 2 my products, 3 account. If adapter is null, no pages are added
        // and the pager gets a null adapter.
        adapter?.let { pagerAdapter ->
            mainFeaturedPlaceholderFragment = ReplaceableBottomBarFragment.newInstance()
            mainFeaturedFragment = MainFeaturedFragment.newInstance()
            mainFeaturedPlaceholderFragment?.apply {
                pagerAdapter.addFragment(this)
                // Each page is a ReplaceableBottomBarFragment that is given its content fragment
                // through setFragmentToAttach.
                setFragmentToAttach(mainFeaturedFragment)
            }

            explorePlaceholderFragment = ReplaceableBottomBarFragment.newInstance()
            exploreFragment = ExploreFragment.newInstance(false)
            explorePlaceholderFragment?.apply {
                pagerAdapter.addFragment(this)
                setFragmentToAttach(exploreFragment)
            }

            mainMyProductListPlaceholderFragment = ReplaceableBottomBarFragment.newInstance()
            mainMyProductListFragment = MainMyProductListFragment.newInstance()
            mainMyProductListPlaceholderFragment?.apply {
                pagerAdapter.addFragment(this)
                setFragmentToAttach(mainMyProductListFragment)
            }

            accountProfilePlaceholderFragment = ReplaceableBottomBarFragment.newInstance()
            accountProfileFragment = AccountProfileFragment.newInstance()
            accountProfilePlaceholderFragment?.apply {
                pagerAdapter.addFragment(this)
                setFragmentToAttach(accountProfileFragment)
            }
        }
        viewPager = view.findViewById<ViewPager2>(R.id.mainViewPager)
        viewPager?.apply {
            // Only the bars change pages: user swiping is disabled, and a touch listener that
            // returns true consumes every touch on the pager.
            isUserInputEnabled = false
            adapter = this@MainFragmentForUreader.adapter
            // The offscreen limit is derived from the adapter's page count through UIUtil.
            offscreenPageLimit = UIUtil.getAdapterSafeItemCount(this@MainFragmentForUreader.adapter, false)
            setOnTouchListener { _, _ -> true }
        }

        // Left navigation
        navigationLeft = view.findViewById<BottomNavigationView>(R.id.bottom_navigation_left)
        navigationLeft?.apply {
            // Both bars report to this same fragment, so onNavigationItemSelected and
            // onNavigationItemReselected receive ids from either menu.
            setOnItemSelectedListener(this@MainFragmentForUreader)
            setOnItemReselectedListener(this@MainFragmentForUreader)

            // Colours come from the current theme, and the icon and text tints are built from its
            // active and default bottom-bar colours.
            setBackgroundColor(Kite.color[Application.instance.appData.currentTheme.bottomBarBackground])
            itemIconTintList = UIUtil.buildColorStateList(
                Application.instance.appData.currentTheme.bottomBarActiveItemColor,
                Application.instance.appData.currentTheme.bottomBarDefaultItemColor
            )
            itemTextColor = UIUtil.buildColorStateList(
                Application.instance.appData.currentTheme.bottomBarActiveItemColor,
                Application.instance.appData.currentTheme.bottomBarDefaultItemColor
            )
            inflateMenu(R.menu.navigation_left_1)
        }

        // Right navigation
        navigationRight = view.findViewById<BottomNavigationView>(R.id.bottom_navigation_right)
        navigationRight?.apply {
            setOnItemSelectedListener(this@MainFragmentForUreader)
            setOnItemReselectedListener(this@MainFragmentForUreader)

            setBackgroundColor(Kite.color[Application.instance.appData.currentTheme.bottomBarBackground])
            itemIconTintList = UIUtil.buildColorStateList(
                Application.instance.appData.currentTheme.bottomBarActiveItemColor,
                Application.instance.appData.currentTheme.bottomBarDefaultItemColor
            )
            itemTextColor = UIUtil.buildColorStateList(
                Application.instance.appData.currentTheme.bottomBarActiveItemColor,
                Application.instance.appData.currentTheme.bottomBarDefaultItemColor
            )
            inflateMenu(R.menu.navigation_right_1)
            // The right bar starts with its group uncheckable, so only one bar shows a selection
            // until createAll switches the groups.
            menu.setGroupCheckable(0, false, true)
        }
    }


    /**
     * Maps an app navigation event to a page and a bar selection. Setting selectedItemId passes
     * through the bar's listeners, so onNavigationItemSelected or onNavigationItemReselected runs
     * as well and records the tab with the activity.
     */
    override fun changeItemNavigation(event: EventChangeItemNavigation) {
        when (event.item) {
            ItemNavigationEnum.HOME -> {
                cameFromLink = false
                viewPager?.currentItem = 0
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
            // Search shares the explore page: it shows page 1, opens the search screen through
            // AppUtil with the event's query, and highlights the explore tab.
            ItemNavigationEnum.SEARCH -> {
                cameFromLink = false
                viewPager?.currentItem = 1
                AppUtil.goToSearchFragment(context, event.query, "")
                navigationLeft?.menu?.setGroupCheckable(0, true, true)
                navigationRight?.menu?.setGroupCheckable(0, false, true)
                navigationLeft?.selectedItemId = R.id.tab_explore_left
                leftNavigationBar = true
            }
            ItemNavigationEnum.MY_PRODUCTS -> {
                cameFromLink = false
                viewPager?.currentItem = 2
                navigationLeft?.menu?.setGroupCheckable(0, false, true)
                navigationRight?.menu?.setGroupCheckable(0, true, true)
                navigationRight?.selectedItemId = R.id.tab_my_products_right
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
            else -> Logger.e("[MainFragmentForUreader : onEventChangeItemNavigation] Item click is unknown")
        }
    }


    /**
     * Casts the host to BaseActivity and stores the tapped id before checking it, so an unknown id
     * is still recorded. The four known ids return true so the bar marks the item selected; any
     * other id returns false.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val activity = activity as BaseActivity
        activity.menuItemCurrent = item.itemId

        return when (item.itemId) {
            R.id.tab_home_left -> {
                viewPager?.currentItem = 0
                navigationLeft?.menu?.setGroupCheckable(0, true, true)
                navigationRight?.menu?.setGroupCheckable(0, false, true)

                // The toolbar is forced visible on home only when hasTabBackListHomeItem is false.
                if (!activity.hasTabBackListHomeItem()) {
                    UIUtil.setToolbarVisibility(this.activity, visible = true)
                }

                // Passes the page index together with the item id to the activity for its tab back
                // list.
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
            R.id.tab_my_products_right -> {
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
     * Each bar keeps its last item selected after the other bar is used, so tapping it again
     * arrives here as a reselect. For example, on account (flag false) a tap on home, still
     * selected in the left bar, is treated as a new selection. Only a tap on the active bar's
     * current item goes on to the double-tap handling below.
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
            else -> return
        }

        // A true reselect is passed to the current page: the first fragment in the child manager
        // of the fragment that adapter.createFragment returns for this position.
        val position = viewPager?.currentItem ?: return
        val fragment = adapter?.createFragment(position) ?: return
        val childFragmentManager = fragment.childFragmentManager ?: return
        // The safe cast gives null when that child does not implement FragmentTabDoubleClick, and
        // the method then returns without doing anything.
        val tabDoubleClick =
            childFragmentManager.fragments[0] as? FragmentTabDoubleClick ?: return
        tabDoubleClick.onTabDoubleClick()
    }
}
