/*
 * Builds the news variant of the main screen: a pager of four tab pages driven by two bottom
 * navigation bars, one on the left and one on the right. createNavigationBottomBar fills the
 * inherited adapter with placeholder pages in a fixed order: news, newsstand, podcast, my
 * products. The page indices 0 to 3 used by the other methods depend on that order. Taps arrive in
 * onNavigationItemSelected and onNavigationItemReselected, while changeItemNavigation moves to a
 * tab from an event. All three keep the shared leftNavigationBar flag and both menus' checkable
 * state in step, so only the bar holding the current tab shows a checked item.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.ItemNavigationEnum
import br.com.brisatia.ubookapp.event.EventChangeItemNavigation
import br.com.brisatia.ubookapp.interfaces.FragmentTabDoubleClick
import br.com.brisatia.ubookapp.ui.activity.BaseActivity
import br.com.brisatia.ubookapp.ui.fragment.news.MainNewsFragment
import br.com.brisatia.ubookapp.utils.UIUtil
import com.cioccarellia.kite.Kite
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.brisatia.util.Logger

/**
 * Supplies the news-specific tabs on top of MainFragment, which owns adapter, viewPager,
 * navigationLeft, navigationRight, leftNavigationBar and cameFromLink.
 */
class MainFragmentForBrisatiaNews : MainFragment() {
    /**
     * Content fragments and the placeholder pages hosting them for the newsstand and podcast tabs;
     * the news and my-products pairs are inherited fields.
     */
    private var mainFeaturedNewsstandFragment: MainFeaturedNewsstandFragment? = null
    private var mainFeaturedNewsstandPlaceholderFragment: ReplaceableBottomBarFragment? = null
    private var mainFeaturedPodcastFragment: MainFeaturedPodcastFragment? = null
    private var mainFeaturedPodcastPlaceholderFragment: ReplaceableBottomBarFragment? = null

    /**
     * Must run before any navigation call, since it creates the pages, the pager and both bars
     * that the other methods reach through nullable fields. Each page is a
     * ReplaceableBottomBarFragment told which content fragment to attach, and the addFragment
     * order fixes its pager index.
     */
    override fun createNavigationBottomBar(view: View) {
        val uiParent = activity as BaseActivity

        adapter?.run {
            // Page 0, news.
            mainNewsPlaceholderFragment = ReplaceableBottomBarFragment.newInstance()
            mainNewsFragment = MainNewsFragment.newInstance(false)
            mainNewsPlaceholderFragment?.let {
                addFragment(it)
                it.setFragmentToAttach(mainNewsFragment)
            }

            // Page 1, newsstand.
            mainFeaturedNewsstandPlaceholderFragment = ReplaceableBottomBarFragment.newInstance()
            mainFeaturedNewsstandFragment = MainFeaturedNewsstandFragment.newInstance()
            mainFeaturedNewsstandPlaceholderFragment?.let {
                addFragment(it)
                it.setFragmentToAttach(mainFeaturedNewsstandFragment)
            }

            // Page 2, podcast.
            mainFeaturedPodcastPlaceholderFragment = ReplaceableBottomBarFragment.newInstance()
            mainFeaturedPodcastFragment = MainFeaturedPodcastFragment.newInstance()
            mainFeaturedPodcastPlaceholderFragment?.let {
                addFragment(it)
                it.setFragmentToAttach(mainFeaturedPodcastFragment)
            }

            // Page 3, my products.
            mainMyProductListPlaceholderFragment = ReplaceableBottomBarFragment.newInstance()
            mainMyProductListFragment = MainMyProductListFragment.newInstance()
            mainMyProductListPlaceholderFragment?.let {
                addFragment(it)
                it.setFragmentToAttach(mainMyProductListFragment)
            }
        }

        viewPager = view.findViewById(R.id.mainViewPager)
        viewPager?.run {
            // Pages change only through the bars or events, never by the user dragging the pager.
            isUserInputEnabled = false

            adapter = this@MainFragmentForBrisatiaNews.adapter

            // The off-screen limit is taken from the adapter through UIUtil rather than a fixed
            // number, so it follows however many pages were added above.
            offscreenPageLimit =
                UIUtil.getAdapterSafeItemCount(this@MainFragmentForBrisatiaNews.adapter, false)

            // Disable swipe pages
            setOnTouchListener { _: View?, _: MotionEvent? -> view.performClick() }
        }

        navigationLeft = view.findViewById(R.id.bottom_navigation_left)
        navigationLeft?.run {
            // This fragment is the selection and reselection listener for both bars, so the
            // handlers tell the bars apart only by menu item id and leftNavigationBar.
            setOnItemSelectedListener(this@MainFragmentForBrisatiaNews)
            setOnItemReselectedListener(this@MainFragmentForBrisatiaNews)
            // Background and item tints are read from the current theme at the time the bar is
            // built.
            setBackgroundColor(Kite.color.get(Application.instance.appData.currentTheme.bottomBarBackground))
            // Icons and labels use the active color when pressed and the default color otherwise.
            itemIconTintList = UIUtil.buildColorStateList(
                pressedColor = Application.instance.appData.currentTheme.bottomBarActiveItemColor,
                defaultColor = Application.instance.appData.currentTheme.bottomBarDefaultItemColor
            )
            itemTextColor = UIUtil.buildColorStateList(
                pressedColor = Application.instance.appData.currentTheme.bottomBarActiveItemColor,
                defaultColor = Application.instance.appData.currentTheme.bottomBarDefaultItemColor
            )
            inflateMenu(R.menu.navigation_left_news)
        }

        navigationRight = view.findViewById(R.id.bottom_navigation_right)
        navigationRight?.run {
            setOnItemSelectedListener(this@MainFragmentForBrisatiaNews)
            setOnItemReselectedListener(this@MainFragmentForBrisatiaNews)
            setBackgroundColor(Kite.color.get(Application.instance.appData.currentTheme.bottomBarBackground))
            itemIconTintList = UIUtil.buildColorStateList(
                pressedColor = Application.instance.appData.currentTheme.bottomBarActiveItemColor,
                defaultColor = Application.instance.appData.currentTheme.bottomBarDefaultItemColor
            )
            itemTextColor = UIUtil.buildColorStateList(
                pressedColor = Application.instance.appData.currentTheme.bottomBarActiveItemColor,
                defaultColor = Application.instance.appData.currentTheme.bottomBarDefaultItemColor
            )
            inflateMenu(R.menu.navigation_right_news)
            // Only the left bar starts with a checkable group, so at start a checked tab can
            // appear on the left only.
            menu.setGroupCheckable(0, false, true)
        }
    }

    /**
     * Switches tabs from an EventChangeItemNavigation instead of a tap. Each case sets the page,
     * makes only the target bar's group checkable, selects the item in that bar and records which
     * bar is active.
     */
    override fun changeItemNavigation(event: EventChangeItemNavigation) {
        when (event.item) {
            ItemNavigationEnum.NEWS -> {
                // Clears the parent's cameFromLink flag for every handled item.
                cameFromLink = false
                viewPager?.run {
                    setCurrentItem(0)
                }
                navigationLeft?.menu?.setGroupCheckable(0, true, true)
                navigationRight?.menu?.setGroupCheckable(0, false, true)
                // Setting selectedItemId behaves like tapping the item, so the listeners
                // registered in createNavigationBottomBar also run for it.
                navigationLeft?.selectedItemId = R.id.tab_news_left
                leftNavigationBar = true
            }
            ItemNavigationEnum.NEWSSTAND -> {
                cameFromLink = false
                viewPager?.run {
                    setCurrentItem(1)
                }
                navigationLeft?.menu?.setGroupCheckable(0, true, true)
                navigationRight?.menu?.setGroupCheckable(0, false, true)
                navigationLeft?.selectedItemId = R.id.tab_newsstand_left
                leftNavigationBar = true
            }
            // Podcast and my products live on the right bar, so the left group is made
            // non-checkable to clear its highlight.
            ItemNavigationEnum.PODCAST -> {
                cameFromLink = false
                viewPager?.run {
                    setCurrentItem(2)
                }
                navigationLeft?.menu?.setGroupCheckable(0, false, true)
                navigationRight?.menu?.setGroupCheckable(0, true, true)
                navigationRight?.selectedItemId = R.id.tab_podcast_right
                leftNavigationBar = false
            }
            ItemNavigationEnum.MY_PRODUCTS -> {
                cameFromLink = false
                viewPager?.run {
                    setCurrentItem(3)
                }
                navigationLeft?.menu?.setGroupCheckable(0, false, true)
                navigationRight?.menu?.setGroupCheckable(0, true, true)
                navigationRight?.selectedItemId = R.id.tab_my_products_right
                leftNavigationBar = false
            }
            else -> {
                // Other enum values, for which this variant has no tab, are only logged.
                Logger.e("[MainFragmentForBrisatiaNews : onEventChangeItemNavigation] Item click is unknown")
            }
        }
    }

    /**
     * Handles a tap that selects a new item in either bar. Each case records the item on the
     * activity, moves the pager, makes only the tapped bar checkable and passes the page index and
     * item id to the activity's tab back list. Returning true lets the bar mark the item checked.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val uiParent = activity as BaseActivity

        // Stored for every id, including ones that fall through to false.
        uiParent.menuItemCurrent = item.itemId
        when (item.itemId) {
            R.id.tab_news_left -> {
                viewPager?.setCurrentItem(0)
                navigationLeft?.menu?.setGroupCheckable(0, true, true)
                navigationRight?.menu?.setGroupCheckable(0, false, true)
                // Only the news tab touches the toolbar, showing it unless hasTabBackListHomeItem
                // is true.
                if (!uiParent.hasTabBackListHomeItem()) {
                    UIUtil.setToolbarVisibility(activity, true)
                }

                uiParent.setTabCurrentPageAndAddMenuBackListItem(0, item.itemId)

                // Lets a later tap on the other bar's still-selected item be recognized as a
                // switch in onNavigationItemReselected.
                leftNavigationBar = true

                return true
            }
            R.id.tab_newsstand_left -> {
                viewPager?.setCurrentItem(1)
                navigationLeft?.menu?.setGroupCheckable(0, true, true)
                navigationRight?.menu?.setGroupCheckable(0, false, true)

                uiParent.setTabCurrentPageAndAddMenuBackListItem(1, item.itemId)

                leftNavigationBar = true

                return true
            }
            R.id.tab_podcast_right -> {
                viewPager?.setCurrentItem(2)
                navigationLeft?.menu?.setGroupCheckable(0, false, true)
                navigationRight?.menu?.setGroupCheckable(0, true, true)

                uiParent.setTabCurrentPageAndAddMenuBackListItem(2, item.itemId)

                leftNavigationBar = false

                return true
            }
            R.id.tab_my_products_right -> {
                viewPager?.setCurrentItem(3)
                navigationLeft?.menu?.setGroupCheckable(0, false, true)
                navigationRight?.menu?.setGroupCheckable(0, true, true)

                uiParent.setTabCurrentPageAndAddMenuBackListItem(3, item.itemId)

                leftNavigationBar = false

                return true
            }
        }

        // Unknown ids are not marked selected by the bar.
        return false
    }

    /**
     * Each bar keeps its own selected item, so tapping a tab still selected in the inactive bar
     * reaches here as a reselect. Example: news is checked on the left, the user picks podcast on
     * the right (leftNavigationBar becomes false), then taps news again. The left bar reports a
     * reselect and the check below routes it to onNavigationItemSelected.
     */
    override fun onNavigationItemReselected(item: MenuItem) {
        // Ids of other items leave without any action.
        when (item.itemId) {
            R.id.tab_news_left -> {
                if (!leftNavigationBar) {
                    onNavigationItemSelected(item)
                    return
                }
            }
            R.id.tab_newsstand_left -> {
                if (!leftNavigationBar) {
                    onNavigationItemSelected(item)
                    return
                }
            }
            R.id.tab_podcast_right -> {
                if (leftNavigationBar) {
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
            else -> return
        }

        // A true reselect on the active bar: the adapter fragment for the current index is
        // fetched, and its first child fragment, when it implements FragmentTabDoubleClick, gets
        // onTabDoubleClick.
        viewPager?.run {
            val fragment = this@MainFragmentForBrisatiaNews.adapter?.createFragment(currentItem)
            ((fragment?.childFragmentManager?.fragments?.get(0) as? FragmentTabDoubleClick))?.onTabDoubleClick()
        }
    }

    companion object {
        fun newInstance(): MainFragmentForBrisatiaNews {
            return MainFragmentForBrisatiaNews().apply {
                // Asks the framework to keep this fragment instance across configuration changes
                // such as rotation.
                retainInstance = true
            }
        }
    }
}
