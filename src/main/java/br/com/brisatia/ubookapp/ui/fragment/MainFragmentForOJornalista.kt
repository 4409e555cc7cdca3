/*
 * Builds a four-page home screen whose tabs are split over two bottom bars: news and newsstand on
 * the left bar, podcast and my products on the right. createNavigationBottomBar fills the adapter
 * with four placeholder fragments and wires the pager and both bars to this fragment's listeners.
 * Tab taps reach onNavigationItemSelected and app events reach changeItemNavigation. Both move the
 * pager and turn group 0 checkable on one bar and uncheckable on the other, so a highlight shows
 * only on the active bar. Both also record the active side in leftNavigationBar, which
 * onNavigationItemReselected reads to tell a real second tap from a switch between bars.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.view.MenuItem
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
import com.brisatia.util.Logger

class MainFragmentForOJornalista : MainFragment() {

    /**
     * Each page is held twice: the placeholder is what the adapter pages, and the inner fragment
     * is handed to it through setFragmentToAttach.
     */
    private var mainFeaturedNewsstandPlaceholderFragment: ReplaceableBottomBarFragment? = null
    private var mainFeaturedNewsstandFragment: MainFeaturedNewsstandFragment? = null

    private var mainFeaturedPodcastPlaceholderFragment: ReplaceableBottomBarFragment? = null
    private var mainFeaturedPodcastFragment: MainFeaturedPodcastFragment? = null

    override fun createNavigationBottomBar(view: View) {
        val baseActivity = activity as BaseActivity

        // The order of the addFragment calls fixes the page indices: news 0, newsstand 1, podcast
        // 2, my products 3. Every currentItem value below relies on that order. If adapter is
        // null, no pages are added at all.
        adapter?.let {
            // Placeholder fragment news
            mainNewsPlaceholderFragment = ReplaceableBottomBarFragment.newInstance()
            mainNewsFragment = MainNewsFragment.newInstance(false)
            mainNewsPlaceholderFragment?.let { placeholderFragment ->
                it.addFragment(placeholderFragment)
                placeholderFragment.setFragmentToAttach(mainNewsFragment)
            }

            // Placeholder fragment featured newsstand
            mainFeaturedNewsstandPlaceholderFragment = ReplaceableBottomBarFragment.newInstance()
            mainFeaturedNewsstandFragment = MainFeaturedNewsstandFragment.newInstance()
            mainFeaturedNewsstandPlaceholderFragment?.let { placeholderFragment ->
                it.addFragment(placeholderFragment)
                placeholderFragment.setFragmentToAttach(mainFeaturedNewsstandFragment)
            }

            // Placeholder fragment featured podcast
            mainFeaturedPodcastPlaceholderFragment = ReplaceableBottomBarFragment.newInstance()
            mainFeaturedPodcastFragment = MainFeaturedPodcastFragment.newInstance()
            mainFeaturedPodcastPlaceholderFragment?.let { placeholderFragment ->
                it.addFragment(placeholderFragment)
                placeholderFragment.setFragmentToAttach(mainFeaturedPodcastFragment)
            }

            // Placeholder fragment my product
            mainMyProductListPlaceholderFragment = ReplaceableBottomBarFragment.newInstance()
            mainMyProductListFragment = MainMyProductListFragment.newInstance()
            mainMyProductListPlaceholderFragment?.let { placeholderFragment ->
                it.addFragment(placeholderFragment)
                placeholderFragment.setFragmentToAttach(mainMyProductListFragment)
            }
        }

        // ViewPager
        viewPager = view.findViewById(R.id.mainViewPager)
        viewPager?.let {
            // With swiping off, pages change only through the bars or changeItemNavigation, which
            // keeps pager and bar selection in step.
            it.isUserInputEnabled = false
            it.adapter = adapter
            // A limit equal to the adapter's item count, as reported by UIUtil, keeps every page
            // alive once created, so switching tabs does not rebuild them.
            it.offscreenPageLimit = UIUtil.getAdapterSafeItemCount(adapter, false)
            // Touches on the pager are forwarded as a click on the root view, and the result of
            // performClick is returned as the touch listener's result.
            it.setOnTouchListener { _, _ -> view.performClick() }
        }

        // bottom_navigation_left
        navigationLeft = view.findViewById(R.id.bottom_navigation_left)
        navigationLeft?.let {
            it.setOnItemSelectedListener(this)
            it.setOnItemReselectedListener(this)
            it.setBackgroundColor(Kite.color.get(Application.instance.appData.currentTheme.bottomBarBackground))
            it.itemIconTintList = UIUtil.buildColorStateList(Application.instance.appData.currentTheme.bottomBarActiveItemColor, Application.instance.appData.currentTheme.bottomBarDefaultItemColor)
            it.itemTextColor = UIUtil.buildColorStateList(Application.instance.appData.currentTheme.bottomBarActiveItemColor, Application.instance.appData.currentTheme.bottomBarDefaultItemColor)
            // The left bar's group stays checkable, so at start it is the one showing a selected
            // item.
            it.inflateMenu(R.menu.navigation_left_news)
        }

        // bottom_navigation_right
        navigationRight = view.findViewById(R.id.bottom_navigation_right)
        navigationRight?.let {
            it.setOnItemSelectedListener(this)
            it.setOnItemReselectedListener(this)
            it.setBackgroundColor(Kite.color.get(Application.instance.appData.currentTheme.bottomBarBackground))
            it.itemIconTintList = UIUtil.buildColorStateList(Application.instance.appData.currentTheme.bottomBarActiveItemColor, Application.instance.appData.currentTheme.bottomBarDefaultItemColor)
            it.itemTextColor = UIUtil.buildColorStateList(Application.instance.appData.currentTheme.bottomBarActiveItemColor, Application.instance.appData.currentTheme.bottomBarDefaultItemColor)
            it.inflateMenu(R.menu.navigation_right_news)
            // The right bar starts with group 0 uncheckable, which matches leftNavigationBar
            // starting on the left side.
            it.menu.setGroupCheckable(0, false, true)
        }
    }

    /**
     * Each branch makes only the bar owning the target tab checkable before selecting the item,
     * then sets leftNavigationBar to that bar.
     */
    override fun changeItemNavigation(event: EventChangeItemNavigation) {
        when (event.item) {
            ItemNavigationEnum.NEWS -> {
                // Every branch clears the base-class cameFromLink flag before moving, so a
                // navigation driven by an event is not treated as coming from a link.
                cameFromLink = false
                viewPager?.currentItem = 0
                navigationLeft?.menu?.setGroupCheckable(0, true, true)
                navigationRight?.menu?.setGroupCheckable(0, false, true)
                navigationLeft?.selectedItemId = R.id.tab_news_left
                leftNavigationBar = true
            }
            ItemNavigationEnum.NEWSSTAND -> {
                cameFromLink = false
                viewPager?.currentItem = 1
                navigationLeft?.menu?.setGroupCheckable(0, true, true)
                navigationRight?.menu?.setGroupCheckable(0, false, true)
                navigationLeft?.selectedItemId = R.id.tab_newsstand_left
                leftNavigationBar = true
            }
            ItemNavigationEnum.PODCAST -> {
                cameFromLink = false
                viewPager?.currentItem = 2
                navigationLeft?.menu?.setGroupCheckable(0, false, true)
                navigationRight?.menu?.setGroupCheckable(0, true, true)
                navigationRight?.selectedItemId = R.id.tab_podcast_right
                leftNavigationBar = false
            }
            ItemNavigationEnum.MY_PRODUCTS -> {
                cameFromLink = false
                viewPager?.currentItem = 3
                navigationLeft?.menu?.setGroupCheckable(0, false, true)
                navigationRight?.menu?.setGroupCheckable(0, true, true)
                navigationRight?.selectedItemId = R.id.tab_my_products_right
                leftNavigationBar = false
            }
            else -> Logger.e("[MainFragmentForOJornalista : onEventChangeItemNavigation] Item click is unknown")
        }
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // The cast throws if the fragment is not attached to a BaseActivity.
        val baseActivity = activity as BaseActivity
        // The id is stored before branching, so even an unknown id, which returns false and is not
        // selected, becomes menuItemCurrent.
        baseActivity.menuItemCurrent = item.itemId
        return when (item.itemId) {
            R.id.tab_news_left -> {
                viewPager?.currentItem = 0
                navigationLeft?.menu?.setGroupCheckable(0, true, true)
                navigationRight?.menu?.setGroupCheckable(0, false, true)
                // Only the news tab may show the toolbar, and only while the activity's back list
                // holds no home item.
                if (!baseActivity.hasTabBackListHomeItem()) {
                    UIUtil.setToolbarVisibility(activity, true)
                }
                // Hands the page index and item id to the activity, which records them for back
                // navigation.
                baseActivity.setTabCurrentPageAndAddMenuBackListItem(0, item.itemId)
                leftNavigationBar = true
                true
            }
            R.id.tab_newsstand_left -> {
                viewPager?.currentItem = 1
                navigationLeft?.menu?.setGroupCheckable(0, true, true)
                navigationRight?.menu?.setGroupCheckable(0, false, true)
                baseActivity.setTabCurrentPageAndAddMenuBackListItem(1, item.itemId)
                leftNavigationBar = true
                true
            }
            R.id.tab_podcast_right -> {
                viewPager?.currentItem = 2
                navigationLeft?.menu?.setGroupCheckable(0, false, true)
                navigationRight?.menu?.setGroupCheckable(0, true, true)
                baseActivity.setTabCurrentPageAndAddMenuBackListItem(2, item.itemId)
                leftNavigationBar = false
                true
            }
            R.id.tab_my_products_right -> {
                viewPager?.currentItem = 3
                navigationLeft?.menu?.setGroupCheckable(0, false, true)
                navigationRight?.menu?.setGroupCheckable(0, true, true)
                baseActivity.setTabCurrentPageAndAddMenuBackListItem(3, item.itemId)
                leftNavigationBar = false
                true
            }
            else -> false
        }
    }

    /**
     * Each bar keeps its own last selection. After switching to the other bar, tapping an item the
     * first bar still has selected arrives here as a reselect rather than a selection. For
     * example, on podcast (leftNavigationBar false), tapping news reaches the news case with
     * leftNavigationBar false, so it is routed to onNavigationItemSelected and returns. Only a tap
     * on the side already active falls through to the double-tap handling.
     */
    override fun onNavigationItemReselected(item: MenuItem) {
        when (item.itemId) {
            R.id.tab_news_left -> if (!leftNavigationBar) {
                onNavigationItemSelected(item)
                return
            }
            R.id.tab_newsstand_left -> if (!leftNavigationBar) {
                onNavigationItemSelected(item)
                return
            }
            R.id.tab_podcast_right -> if (leftNavigationBar) {
                onNavigationItemSelected(item)
                return
            }
            R.id.tab_my_products_right -> if (leftNavigationBar) {
                onNavigationItemSelected(item)
                return
            }
            else -> return
        }

        viewPager?.let {
            // Asks the adapter for the fragment at the current page and reads its children. With
            // placeholder pages, the attached inner fragment is expected as the first child. Only
            // a child implementing FragmentTabDoubleClick is notified; any other is ignored.
            val fragment = adapter?.createFragment(it.currentItem)
            val childFragment = fragment?.childFragmentManager?.fragments?.get(0)
            (childFragment as? FragmentTabDoubleClick)?.onTabDoubleClick()
        }
    }

    companion object {
        fun newInstance(): MainFragmentForOJornalista {
            val fragment = MainFragmentForOJornalista()
            // retainInstance keeps this fragment instance, along with its page and bar fields,
            // across configuration changes of the activity.
            fragment.retainInstance = true
            return fragment
        }
    }
}
