/*
 * Shows the user's owned content as a row of tabs over a ViewPager2, with one page for each
 * content kind the current marketplace offers. setupTabs counts the enabled kinds into tabQuantity
 * and then fills MyProductFragmentTabsAdapter in an order chosen by flavour. onViewCreated must
 * run it before attaching the adapter, because hiding a lone tab, the offscreen page limit and the
 * TabLayoutMediator titles all read that state. tabQuantity also decides fixed or scrollable tab
 * mode, both at creation and on each configuration change. When isBrisatia() is true, tabPosition
 * remembers the selected tab for the bold-title styling, and a double click reported through
 * FragmentTabDoubleClick pops the back stack and returns to the first page.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.content.res.Configuration
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.viewpager2.widget.ViewPager2

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.adapter.MyProductFragmentTabsAdapter
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.interfaces.FragmentTabDoubleClick
import br.com.brisatia.ubookapp.ui.fragment.news.MyNewsListFragment
import br.com.brisatia.ubookapp.utils.UIUtil

import com.cioccarellia.kite.Kite
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.rahimlis.badgedtablayout.BadgedTabLayout
import com.brisatia.core.ApplicationCore
import com.brisatia.helper.EnvironmentHelper

/**
 * The view fields below stay null until onViewCreated looks them up, so every method reaches them
 * through safe calls or explicit null checks.
 */
class MainMyProductListFragment : BackStackFragment(), FragmentTabDoubleClick {
    private var tabLayout: BadgedTabLayout? = null
    private var viewPager: ViewPager2? = null
    private var adapter: MyProductFragmentTabsAdapter? = null
    /**
     * Number of enabled content kinds, counted by setupTabs from the same marketplace flags that
     * the matching create*Tabs method tests. It therefore equals the number of pages added, and it
     * drives tab visibility and tab mode.
     */
    private var tabQuantity = 0
    /**
     * Index of the last selected tab, written only by the onTabSelected listener. It starts at 0,
     * so setupTabLayout initially enlarges the first tab.
     */
    private var tabPosition = 0
    override val shouldSendPlayerBarEvent: Boolean
        get() = false
    override fun getFragmentLayout(): Int = R.layout.fragment_main_my_product_list

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // When isBrisatia() is true the toolbar is hidden instead of titled, and the tab titles
        // act as the screen heading.
        if (EnvironmentHelper.isBrisatia()) {
            toolbar?.visibility = View.GONE
        } else {
            setupToolbar(R.string.tab_my_product_list)
        }
        // The adapter is created with this fragment as host before setupTabs fills it. Each
        // create*Tabs method adds pages only when the adapter is non-null.
        adapter = MyProductFragmentTabsAdapter(this)
        tabLayout = view.findViewById(R.id.tabs)
        // Passes Int.MAX_VALUE as the text width limit, so tab titles are never cut to a fixed
        // width.
        tabLayout?.setMaxWidthText(Int.MAX_VALUE)
        viewPager = view.findViewById(R.id.viewPager)
        if (viewPager != null) {
            // Swiping is turned off, so pages change only through the tabs or through
            // setCurrentItem in onTabDoubleClick.
            viewPager!!.isUserInputEnabled = false
        }
        // Must run before the tab checks below, because tabQuantity is still 0 until setupTabs
        // counts the tabs.
        setupTabs()
        if (tabLayout != null) {
            // Only exactly one tab hides the strip. With zero enabled kinds the else branch still
            // colours the strip and sizes its tabs.
            if (tabQuantity == 1) {
                tabLayout?.visibility = View.GONE
            } else {
                // On Brisatia the indicator gets the tab background colour, so it blends into the
                // strip. The selected tab is instead marked by the larger bold title from
                // setupTabLayout.
                tabLayout?.setSelectedTabIndicatorColor(Kite.color[if (EnvironmentHelper.isBrisatia()) Application.instance.appData.currentTheme.tabBackgroundColor else Application.instance.appData.currentTheme.tabIndicatorColor])
                tabLayout?.setBackgroundColor(Kite.color[Application.instance.appData.currentTheme.tabBackgroundColor])
                tabLayout?.setTabTextColors(Kite.color[Application.instance.appData.currentTheme.tabTextColor], Kite.color[Application.instance.appData.currentTheme.tabTextColor])
                // Picks fixed or scrollable mode from tabQuantity and the screen width.
                // onConfigurationChanged repeats the same decision after rotation.
                adjustTabLayoutWidth()
            }
            if (viewPager != null) {
                viewPager?.adapter = adapter
                // The number of pages kept alive offscreen comes from the adapter's item count
                // through UIUtil, which is also told whether the device is low on RAM.
                viewPager!!.offscreenPageLimit =
                    UIUtil.getAdapterSafeItemCount(adapter, isLowRamDevice())
                // The mediator sets each tab's text to the title the adapter stored for that
                // position. Tabs exist only after attach, so setupTabLayout and
                // setupTabLayoutAccessibility must run after it.
                val mediator = TabLayoutMediator(
                    tabLayout!!, viewPager!!
                ) { tab: TabLayout.Tab, position: Int -> tab.text = adapter?.getTitle(position) }
                mediator.attach()
                if (EnvironmentHelper.isBrisatia()) {
                    // setupTabLayout styles the initial state, and the listener below then keeps
                    // the styling in step with selection. Tabs whose customView is null are left
                    // unstyled in both places.
                    setupTabLayout()
                    tabLayout?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                        override fun onTabSelected(tab: TabLayout.Tab?) {
                            if (tab != null) {
                                val customView = tab.customView
                                // The position is saved before the null check on customView, so
                                // tabPosition follows the selection even for tabs without a custom
                                // view.
                                tabPosition = tab.position
                                if (customView != null) {
                                    val title = customView.findViewById<TextView>(R.id.textview_tab_title)
                                    // Selected tabs use a 25 sp bold title in the theme text
                                    // colour. setupTabLayout uses the same sizes, so change both
                                    // places together.
                                    title.textSize = 25f
                                    title.setTypeface(title.typeface, Typeface.BOLD)
                                    title.setTextColor(Kite.color[Application.instance.appData.currentTheme.tabTextColor])
                                }
                            }
                        }

                        override fun onTabUnselected(tab: TabLayout.Tab?) {
                            if (tab != null) {
                                val customView = tab.customView
                                if (customView != null) {
                                    val title = customView.findViewById<TextView>(R.id.textview_tab_title)
                                    title.textSize = 18f
                                    // Passing null as the typeface drops back to the default
                                    // family, which clears the bold set by onTabSelected.
                                    title.setTypeface(null, Typeface.NORMAL)
                                    title.setTextColor(Kite.color[R.color.grey_500])
                                }
                            }
                        }

                        override fun onTabReselected(tab: TabLayout.Tab?) {}
                    })
                }
            }
        }
        // setupTabLayoutAccessibility reads the tab texts set by the mediator. If viewPager was
        // null no tabs were created, and its loop does nothing.
        showCompanyLogoOnToolbar()
        setupTabLayoutAccessibility()
    }

    /** Cria as abas  */
    private fun setupTabs() {
        // The count is reset so that another call to setupTabs starts from zero instead of adding
        // to the earlier total.
        tabQuantity = 0
        // For example, an isUreader() marketplace with only ebook, audiobook and news content
        // gives tabQuantity 3. createUreaderTabs then adds the ebook, audiobook and news pages at
        // indices 0, 1 and 2.
        if (EnvironmentHelper.isUreader()) {
            if (ApplicationCore.shared().marketplace.hasEbookContent) tabQuantity++
            if (ApplicationCore.shared().marketplace.hasAudiobookContent) tabQuantity++
            if (ApplicationCore.shared().marketplace.hasUplayContent) tabQuantity++
            if (ApplicationCore.shared().marketplace.hasPodcastContent) tabQuantity++
            if (ApplicationCore.shared().marketplace.hasAbridgmentContent) tabQuantity++
            if (ApplicationCore.shared().marketplace.hasNewsstandContent) tabQuantity++
            if (ApplicationCore.shared().marketplace.hasNewsContent) tabQuantity++
        } else if (EnvironmentHelper.isBrisatiaNews()) {
            if (ApplicationCore.shared().marketplace.hasNewsContent) tabQuantity++
            if (ApplicationCore.shared().marketplace.hasNewsstandContent) tabQuantity++
            if (ApplicationCore.shared().marketplace.hasPodcastContent) tabQuantity++
            if (ApplicationCore.shared().marketplace.hasAudiobookContent) tabQuantity++
            if (ApplicationCore.shared().marketplace.hasUplayContent) tabQuantity++
            if (ApplicationCore.shared().marketplace.hasAbridgmentContent) tabQuantity++
            if (ApplicationCore.shared().marketplace.hasEbookContent) tabQuantity++
        } else if (EnvironmentHelper.isBrisatiaJornais()) {
            if (ApplicationCore.shared().marketplace.hasNewsstandContent) tabQuantity++
            if (ApplicationCore.shared().marketplace.hasNewsContent) tabQuantity++
        } else {
            // The default branch counts hasBookContent, where the isUreader() and isBrisatiaNews()
            // branches count hasEbookContent.
            if (ApplicationCore.shared().marketplace.hasBookContent) tabQuantity++
            if (ApplicationCore.shared().marketplace.hasPodcastContent) tabQuantity++
            if (ApplicationCore.shared().marketplace.hasAudiobookContent) tabQuantity++
            if (ApplicationCore.shared().marketplace.hasUplayContent) tabQuantity++
            if (ApplicationCore.shared().marketplace.hasAbridgmentContent) tabQuantity++
            if (ApplicationCore.shared().marketplace.hasNewsContent) tabQuantity++
            if (ApplicationCore.shared().marketplace.hasNewsstandContent) tabQuantity++
        }
        // The flavour checks are made in the same order as in the counting block above, so the
        // count and the pages added come from the same branch.
        if (EnvironmentHelper.isUreader()) {
            createUreaderTabs()
        } else if (EnvironmentHelper.isBrisatiaNews()) {
            createBrisatiaNewsTabs()
        } else if (EnvironmentHelper.isBrisatiaJornais()) {
            createBrisatiaJornaisTabs()
        } else {
            createDefaultTabs()
        }
    }

    private fun setupTabLayout() {
        // Walks the indices up to tabQuantity. getTabAt returns null for an index beyond the real
        // tab count, and the tab != null check then skips it.
        for (i in 0 until tabQuantity) {
            if (tabLayout != null || tabQuantity > 1) {
                var view: View?
                var title: TextView
                val tab =
                    tabLayout?.getTabAt(i)
                if (tab != null) {
                    view = tab.customView
                    if (view != null) {
                        title = view.findViewById(R.id.textview_tab_title)
                        title.isAllCaps = false
                        // Wrap-content width with no maximum lets the title grow to fit the larger
                        // 25 sp selected size.
                        title.width = ViewGroup.LayoutParams.WRAP_CONTENT
                        title.maxWidth = Int.MAX_VALUE
                        // On first display tabPosition is 0, so the first tab gets the bold
                        // selected style and the others get grey 18 sp titles.
                        if (i == tabPosition) {
                            title.textSize = 25f
                            title.setTypeface(title.typeface, Typeface.BOLD)
                            Kite.color[Application.instance.appData.currentTheme.tabTextColor]
                        } else {
                            title.textSize = 18f
                            title.setTypeface(null, Typeface.NORMAL)
                            title.setTextColor(Kite.color[R.color.grey_500])
                        }
                    }
                }
            }
        }
    }

    /**
     * Gives each tab a spoken label by comparing its visible title with the same string resources
     * that create*Tabs used. Titles that match none of the five checked labels, such as
     * abridgments, newsstand, newspapers or news, use the title itself as the description.
     */
    private fun setupTabLayoutAccessibility() {
        if (tabLayout != null) {
            val tabCount = tabLayout!!.tabCount
            for (i in 0 until tabCount) {
                val tabAt = tabLayout!!.getTabAt(i)
                // text is null only when getTabAt returns null, and the safe-call assignments then
                // do nothing for that index.
                val text = tabAt?.text?.toString()
                //ACCESSIBILITY
                if (text == Kite.string[R.string.tab_label_audiobook_view]) tabAt?.contentDescription = Kite
                    .string[R.string.accessibility_tab_label_audiobook_view] else if (text == Kite
                        .string[R.string.tab_label_ebook_view]
                ) tabAt?.contentDescription = Kite.string[R.string.accessibility_tab_label_ebook_view] else if (text == Kite
                        .string[R.string.tab_label_uplay_view]
                ) tabAt?.contentDescription = Kite.string[R.string.accessibility_tab_label_uplay_view] else if (text ==
                    Kite.string[R.string.tab_label_podcasts_view]
                ) tabAt?.contentDescription = Kite.string[R.string.accessibility_tab_label_podcasts_view] else if (text ==
                    Kite.string[R.string.tab_label_book_view]
                ) tabAt?.contentDescription = Kite.string[R.string.accessibility_tab_label_book_view] else tabAt?.contentDescription =
                    text
            }
        }
    }

    /**
     * Fill gravity is always set. Tab mode is chosen by flavour, device type and current width in
     * dp. On Brisatia Plus, tab mode is changed only for marketplace "ec"; elsewhere the layout
     * default stays.
     */
    private fun adjustTabLayoutWidth() {
        if (tabLayout != null) {
            tabLayout!!.tabGravity = TabLayout.GRAVITY_FILL
        }
        // For isBrisatiaPlus() with any marketplace other than "ec", only the fill gravity is set
        // and the tab mode keeps the layout default.
        if (EnvironmentHelper.isBrisatiaPlus()) {
            if (ApplicationCore.shared().marketplace.marketplaceId == "ec") {
                if (tabLayout != null) {
                    tabLayout!!.tabMode = TabLayout.MODE_FIXED
                }
            }
        } else {
            val isTabletDevice = Application.instance.appData.isTablet
            if (isTabletDevice) {
                // Worked case for a phone: with 5 tabs at 411 dp wide, 5 > 3 and 411 ≤ 480, so the
                // mode is scrollable. At 731 dp in landscape, 731 > 480 gives fixed mode.
                if (tabQuantity <= 4) {
                    if (tabLayout != null) {
                        tabLayout!!.tabMode = TabLayout.MODE_FIXED
                    }
                } else {
                    val orientation = resources.configuration
                    // A tablet with 6 tabs at exactly 800 dp wide is scrollable, because the test
                    // needs more than 800 dp.
                    if (orientation.screenWidthDp > 800) {
                        if (tabLayout != null) {
                            tabLayout!!.tabMode = TabLayout.MODE_FIXED
                        }
                    } else {
                        if (tabLayout != null) {
                            tabLayout!!.tabMode = TabLayout.MODE_SCROLLABLE
                        }
                    }
                }
            } else {
                if (tabQuantity <= 3) {
                    if (tabLayout != null) {
                        tabLayout!!.tabMode = TabLayout.MODE_FIXED
                    }
                } else {
                    val orientation = resources.configuration
                    if (orientation.screenWidthDp > 480) {
                        if (tabLayout != null) {
                            tabLayout!!.tabMode = TabLayout.MODE_FIXED
                        }
                    } else {
                        if (tabLayout != null) {
                            tabLayout!!.tabMode = TabLayout.MODE_SCROLLABLE
                        }
                    }
                }
            }
        }
    }

    override fun onTabDoubleClick() {
        // While isLoading() is true, the double click is ignored entirely.
        if (!isLoading()) {
            // The entry count is read once before popping. Each popBackStack call queues one pop
            // on the parent FragmentManager, so itemCount calls clear every entry present at the
            // start.
            val itemCount = parentFragmentManager.backStackEntryCount
            var i = 1
            while (i <= itemCount) {
                parentFragmentManager.popBackStack()
                i++
            }
            // Index 0 is the first tab added by the flavour's create*Tabs method, for example
            // ebooks on Ureader and news on Brisatia News.
            viewPager?.setCurrentItem(0)
        }
    }

    /**
     * Repeats the decision in adjustTabLayoutWidth so the tab mode follows the new screen width
     * after rotation. Edit both methods together, since they share the same thresholds of 3 and 4
     * tabs and 480 and 800 dp.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (tabLayout != null) {
            tabLayout!!.tabGravity = TabLayout.GRAVITY_FILL
        }
        if (EnvironmentHelper.isBrisatiaPlus()) {
            if (ApplicationCore.shared().marketplace.marketplaceId == "ec") {
                if (tabLayout != null) {
                    tabLayout!!.tabMode = TabLayout.MODE_FIXED
                }
            }
        } else {
            val isTabletDevice = Application.instance.appData.isTablet
            if (isTabletDevice) {
                if (tabQuantity <= 4) {
                    if (tabLayout != null) {
                        tabLayout!!.tabMode = TabLayout.MODE_FIXED
                    }
                } else {
                    val orientation = resources.configuration
                    if (orientation.screenWidthDp > 800) {
                        if (tabLayout != null) {
                            tabLayout!!.tabMode = TabLayout.MODE_FIXED
                        }
                    } else {
                        if (tabLayout != null) {
                            tabLayout!!.tabMode = TabLayout.MODE_SCROLLABLE
                        }
                    }
                }
            } else {
                if (tabQuantity <= 3) {
                    if (tabLayout != null) {
                        tabLayout!!.tabMode = TabLayout.MODE_FIXED
                    }
                } else {
                    val orientation = resources.configuration
                    if (orientation.screenWidthDp > 480) {
                        if (tabLayout != null) {
                            tabLayout!!.tabMode = TabLayout.MODE_FIXED
                        }
                    } else {
                        if (tabLayout != null) {
                            tabLayout!!.tabMode = TabLayout.MODE_SCROLLABLE
                        }
                    }
                }
            }
        }
    }

    /**
     * Each page is a MyProductListFragment keyed by a type string, except news, which uses
     * MyNewsListFragment. The order of these blocks becomes the tab order, and index 0 is the
     * target of onTabDoubleClick.
     */
    private fun createUreaderTabs() {
        //ORDEM: EBOOKS, AUDIOBOOKS, UPLAY, PODCASTS, ABRIDGMENTS, REVISTAS, NOTICIAS
        if (ApplicationCore.shared().marketplace.hasEbookContent) {
            if (adapter != null) adapter!!.add(
                MyProductListFragment.newInstance("ebook"),
                Kite.string[R.string.tab_label_ebook_view]
            )
        }
        if (ApplicationCore.shared().marketplace.hasAudiobookContent) {
            if (adapter != null) adapter!!.add(
                MyProductListFragment.newInstance("audiobook"),
                Kite.string[R.string.tab_label_audiobook_view]
            )
        }
        if (ApplicationCore.shared().marketplace.hasUplayContent) {
            if (adapter != null) adapter!!.add(
                MyProductListFragment.newInstance("uplay"),
                Kite.string[R.string.tab_label_uplay_view]
            )
        }
        if (ApplicationCore.shared().marketplace.hasPodcastContent) {
            if (adapter != null) adapter!!.add(
                MyProductListFragment.newInstance("podcast"),
                Kite.string[R.string.tab_label_podcasts_view]
            )
        }
        if (ApplicationCore.shared().marketplace.hasAbridgmentContent) {
            if (adapter != null) adapter!!.add(
                MyProductListFragment.newInstance("abridgment"),
                Kite.string[R.string.tab_label_abridgments_view]
            )
        }
        if (ApplicationCore.shared().marketplace.hasNewsstandContent) {
            if (adapter != null) adapter!!.add(
                MyProductListFragment.newInstance(
                    "newsstand"
                ),
                Kite.string[R.string.tab_label_newsstand_view]
            )
        }
        if (ApplicationCore.shared().marketplace.hasNewsContent) {
            if (adapter != null) adapter!!.add(
                MyNewsListFragment.newInstance(), Kite.string[R.string.tab_news]
            )
        }
    }

    /**
     * This order puts news first, so for isBrisatiaNews() the double click returns to the news
     * page when that content is enabled.
     */
    private fun createBrisatiaNewsTabs() {
        //ORDEM: Noticias, Revistas, Podcasts, AudioBooks, Uplay, Abridgments, ebooks
        if (ApplicationCore.shared().marketplace.hasNewsContent) {
            if (adapter != null) adapter!!.add(
                MyNewsListFragment.newInstance(), Kite.string[R.string.tab_news]
            )
        }
        if (ApplicationCore.shared().marketplace.hasNewsstandContent) {
            if (adapter != null) adapter!!.add(
                MyProductListFragment.newInstance(
                    "newsstand"
                ),
                Kite.string[R.string.tab_label_newsstand_view]
            )
        }
        if (ApplicationCore.shared().marketplace.hasPodcastContent) {
            if (adapter != null) adapter!!.add(
                MyProductListFragment.newInstance("podcast"),
                Kite.string[R.string.tab_label_podcasts_view]
            )
        }
        if (ApplicationCore.shared().marketplace.hasAudiobookContent) {
            if (adapter != null) adapter!!.add(
                MyProductListFragment.newInstance("audiobook"),
                Kite.string[R.string.tab_label_audiobook_view]
            )
        }
        if (ApplicationCore.shared().marketplace.hasUplayContent) {
            if (adapter != null) adapter!!.add(
                MyProductListFragment.newInstance("uplay"),
                Kite.string[R.string.tab_label_uplay_view]
            )
        }
        if (ApplicationCore.shared().marketplace.hasAbridgmentContent) {
            if (adapter != null) adapter!!.add(
                MyProductListFragment.newInstance("abridgment"),
                Kite.string[R.string.tab_label_abridgments_view]
            )
        }
        if (ApplicationCore.shared().marketplace.hasEbookContent) {
            if (adapter != null) adapter!!.add(
                MyProductListFragment.newInstance("ebook"),
                Kite.string[R.string.tab_label_ebook_view]
            )
        }
    }

    /**
     * Reuses the "newsstand" product type but gives it the newspapers title.
     * setupTabLayoutAccessibility does not match that title, so its spoken label is the title
     * itself.
     */
    private fun createBrisatiaJornaisTabs() {
        //ORDEM: Jornais, Noticias
        if (ApplicationCore.shared().marketplace.hasNewsstandContent) {
            if (adapter != null) adapter!!.add(
                MyProductListFragment.newInstance(
                    "newsstand"
                ),
                Kite.string[R.string.tab_label_newspapers_view]
            )
        }
        if (ApplicationCore.shared().marketplace.hasNewsContent) {
            if (adapter != null) adapter!!.add(
                MyNewsListFragment.newInstance(), Kite.string[R.string.tab_news]
            )
        }
    }

    /**
     * Unlike the other orders, this one uses the "book" type and book title instead of "ebook".
     */
    private fun createDefaultTabs() {
        //ORDEM: BOOKS, Podcasts, AudioBooks, Uplay, Abridgments, Noticias, Revistas
        if (ApplicationCore.shared().marketplace.hasBookContent) {
            if (adapter != null) adapter!!.add(
                MyProductListFragment.newInstance("book"),
                Kite.string[R.string.tab_label_book_view]
            )
        }
        if (ApplicationCore.shared().marketplace.hasPodcastContent) {
            if (adapter != null) adapter!!.add(
                MyProductListFragment.newInstance("podcast"),
                Kite.string[R.string.tab_label_podcasts_view]
            )
        }
        if (ApplicationCore.shared().marketplace.hasAudiobookContent) {
            if (adapter != null) adapter!!.add(
                MyProductListFragment.newInstance("audiobook"),
                Kite.string[R.string.tab_label_audiobook_view]
            )
        }
        if (ApplicationCore.shared().marketplace.hasUplayContent) {
            if (adapter != null) adapter!!.add(
                MyProductListFragment.newInstance("uplay"),
                Kite.string[R.string.tab_label_uplay_view]
            )
        }
        if (ApplicationCore.shared().marketplace.hasAbridgmentContent) {
            if (adapter != null) adapter!!.add(
                MyProductListFragment.newInstance("abridgment"),
                Kite.string[R.string.tab_label_abridgments_view]
            )
        }
        if (ApplicationCore.shared().marketplace.hasNewsContent) {
            if (adapter != null) adapter!!.add(
                MyNewsListFragment.newInstance(), Kite.string[R.string.tab_news]
            )
        }
        // Newsstand comes last here, after news, which is the reverse of the order used in
        // createBrisatiaJornaisTabs.
        if (ApplicationCore.shared().marketplace.hasNewsstandContent) {
            if (adapter != null) adapter!!.add(
                MyProductListFragment.newInstance(
                    "newsstand"
                ),
                Kite.string[R.string.tab_label_newsstand_view]
            )
        }
    }

    companion object {
        /**
         * Takes no arguments and puts nothing in the fragment arguments. All tab content comes
         * from the marketplace flags read in onViewCreated.
         */
        fun newInstance(): MainMyProductListFragment {
            return MainMyProductListFragment()
        }
    }
}
