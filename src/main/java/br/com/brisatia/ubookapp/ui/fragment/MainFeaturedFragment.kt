/*
 * Builds the main featured screen: a ViewPager2 of featured sections whose tabs come from
 * marketplace flags, plus toolbar buttons for account, explore and AI chat that are shown or
 * hidden per environment. onViewCreated creates the adapter and lets setupTabs count and add the
 * tab fragments. It then styles the tab strip, or hides it when there is only one tab, and links
 * the pager to the strip through TabLayoutMediator. tabQuantity is shared state: setupTabs writes
 * it, and the visibility check and adjustTabLayoutWidth read it, so setupTabs must run before
 * both. A sticky EventBus event can switch the visible section, and a double click on the owning
 * navigation tab clears the back stack and returns to the first section.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.ImageButton

import androidx.viewpager2.widget.ViewPager2

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.adapter.FeaturedFragmentTabsAdapter
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.ItemNavigationEnum
import br.com.brisatia.ubookapp.event.EventChangeFeaturedTab
import br.com.brisatia.ubookapp.interfaces.FragmentTabDoubleClick
import br.com.brisatia.ubookapp.ui.activity.BaseActivity
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.UtilKotlin

import com.cioccarellia.kite.Kite
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.brisatia.core.ApplicationCore
import com.brisatia.helper.EnvironmentHelper

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Open so that the newspaper and newsstand variants can override setupTabs and itemNavigation
 * while reusing all of the view setup.
 */
open class MainFeaturedFragment : BackStackFragment(), FragmentTabDoubleClick {

    companion object {
        fun newInstance(): MainFeaturedFragment = MainFeaturedFragment()
    }

    /**
     * Tab count decided by setupTabs. A value of 1 hides the tab strip, and a value of 3 or less
     * keeps the tabs fixed in adjustTabLayoutWidth.
     */
    var tabQuantity = 0
    private var tabLayout: TabLayout? = null
    private var viewPager: ViewPager2? = null
    /**
     * Created in onViewCreated just before setupTabs is called. Any adapter?.add call made while
     * this is still null is skipped.
     */
    var adapter: FeaturedFragmentTabsAdapter? = null
    /**
     * Null here. Subclasses preset it, and it is passed to the explore-button check.
     */
    open var itemNavigation: ItemNavigationEnum? = null

    /**
     * Brisatia builds use a separate layout. The button lookups in onViewCreated use ?.let, so a
     * button that is absent from the inflated layout is simply skipped.
     */
    override fun getFragmentLayout(): Int {
        return if (EnvironmentHelper.isBrisatia()) {
            R.layout.fragment_main_featured_for_brisatia
        } else {
            R.layout.fragment_main_featured
        }
    }

    override val shouldSendPlayerBarEvent: Boolean
        get() = false
    
    override fun hasToolbarLogo(): Boolean {
        return true
    }

    override fun registerForEventBus(): Boolean {
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(R.string.tab_featured)

        adapter = FeaturedFragmentTabsAdapter(this)

        tabLayout = view.findViewById(R.id.tabs)
        viewPager = view.findViewById(R.id.viewPager)
        // Swiping is turned off, so the page changes only through tab taps, onTabDoubleClick or
        // onEventChangeFeaturedTab.
        viewPager?.isUserInputEnabled = false

        // Must run after the adapter exists and before the tabQuantity check below, which relies
        // on the count it sets.
        setupTabs()

        tabLayout?.let { currentTabLayout ->

            if (tabQuantity == 1) {
                // With a single tab the strip is hidden entirely, and no colors or width logic are
                // applied to it.
                currentTabLayout.visibility = View.GONE
            } else {
                // Indicator, background and text colors come from the current app theme. Text uses
                // the same color for both the normal and the selected state.
                currentTabLayout.setSelectedTabIndicatorColor(Kite.color.get(Application.instance.appData.currentTheme.tabIndicatorColor))
                currentTabLayout.setBackgroundColor(Kite.color.get(Application.instance.appData.currentTheme.tabBackgroundColor))

                currentTabLayout.setTabTextColors(
                    Kite.color.get(Application.instance.appData.currentTheme.tabTextColor),
                    Kite.color.get(Application.instance.appData.currentTheme.tabTextColor)
                )

                adjustTabLayoutWidth()
            }

            // The pager gets its adapter and mediator only inside the tab layout block, because
            // the mediator needs both views.
            viewPager?.let { viewPager ->

                viewPager.adapter = adapter

                // Sets how many pages stay alive off screen, derived from the adapter's item count
                // and whether the device is low on RAM.
                viewPager.offscreenPageLimit = UIUtil.getAdapterSafeItemCount(adapter, isLowRamDevice())

                // attach() creates one tab per adapter page and titles each tab from the adapter,
                // which is why the accessibility pass runs after this.
                TabLayoutMediator(currentTabLayout, viewPager) { tab, position ->
                    tab.text = adapter?.getTitle(position)
                }.attach()
            }
        }

        view.findViewById<ImageButton>(R.id.btAccountRight)?.let { imageButton ->

            if (EnvironmentUtil.showBtAccountRight()) {
                // Only non-Brisatia builds tint the right account icon, while the left account
                // icon is always tinted.
                if (!EnvironmentHelper.isBrisatia()) {
                    imageButton.setColorFilter(Kite.color.get(Application.instance.appData.currentTheme.toolbarIconColor))
                }

                imageButton.setOnClickListener {
                    AppUtil.goToAccountActivity(activity)
                }

            } else {
                imageButton.visibility = View.GONE
            }
        }

        view.findViewById<ImageButton>(R.id.btAccountLeft)?.let { imageButton ->

            if (EnvironmentUtil.showBtAccountLeft()) {
                imageButton.visibility = View.VISIBLE
                imageButton.setColorFilter(Kite.color.get(Application.instance.appData.currentTheme.toolbarIconColor))

                imageButton.setOnClickListener {
                    AppUtil.goToAccountActivity(activity)
                }

            } else {
                imageButton.visibility = View.GONE
            }
        }

        view.findViewById<ImageButton>(R.id.btExplore)?.let { imageButton ->

            if (EnvironmentUtil.showBtExploreOnMainFeaturedFragment(itemNavigation)) {
                imageButton.visibility = View.VISIBLE

                // The cast throws if the host activity is not a BaseActivity. It is done once here
                // and then reused by the click listener.
                val baseActivity = activity as BaseActivity

                imageButton.setOnClickListener {
                    // A click can arrive after the fragment has detached, when context is null,
                    // and the tap is then ignored.
                    if (context != null) {
                        // Brisatia Jornais builds open search instead. Other builds add the
                        // explore screen to the activity's current fragment manager.
                        if (EnvironmentHelper.isBrisatiaJornais()) {
                            AppUtil.goToSearchFragment(context, "", "")
                        } else {
                            UtilKotlin.addFragment(ExploreFragment.newInstance(true), baseActivity.currentFragmentManager)
                        }
                    }
                }

            } else {
                imageButton.visibility = View.GONE
            }
        }

        showCompanyLogoOnToolbar()

        // Must run after the mediator has built the tabs, since it reads their texts.
        setupTabLayoutAccessibility()

        // Botão AI Chat
        view.findViewById<ImageButton>(R.id.btAiChat)?.let { imageButton ->
            if (EnvironmentUtil.showAiChatButton()) {
                imageButton.visibility = View.VISIBLE
                val baseActivity = activity as BaseActivity
                imageButton.setOnClickListener {
                    if (context != null) {
                        // Opens the AI chat home only while the fragment still has a context.
                        AppUtil.goToAiChatHomeFragment(context)
                    }
                }
            } else {
                imageButton.visibility = View.GONE
            }
        }
    }

    /**
     * Counts the enabled sections first and adds them afterwards, because the General tab's
     * fragment and label depend on the total. Tab order follows the add order: home, general,
     * audiobook, uplay, podcast, abridgment, ebook, newsstand. For example, if only
     * hasFeaturedGeneral is true, tabQuantity is 1, the single-tab General fragment is used, and
     * the strip is hidden.
     */
    open fun setupTabs() {
        // Reset so that a repeated call does not add to an earlier count.
        tabQuantity = 0

        if (ApplicationCore.shared().marketplace.hasFeaturedHome) {
            tabQuantity++
        }

        if (ApplicationCore.shared().marketplace.hasFeaturedGeneral) {
            tabQuantity++
        }

        if (ApplicationCore.shared().marketplace.hasFeaturedAudiobook) {
            tabQuantity++
        }

        if (ApplicationCore.shared().marketplace.hasFeaturedUplay) {
            tabQuantity++
        }

        if (ApplicationCore.shared().marketplace.hasFeaturedPodcast) {
            tabQuantity++
        }

        if (ApplicationCore.shared().marketplace.hasFeaturedAbridgment) {
            tabQuantity++
        }

        if (ApplicationCore.shared().marketplace.hasFeaturedEbook) {
            tabQuantity++
        }

        if (ApplicationCore.shared().marketplace.hasFeaturedNewsstand) {
            tabQuantity++
        }

        if (ApplicationCore.shared().marketplace.hasFeaturedHome) {
            adapter?.add(FeaturedFragmentForTabHome.newInstance(), Kite.string.get(R.string.tab_label_home_view))
        }

        if (ApplicationCore.shared().marketplace.hasFeaturedGeneral) {
            // When General is the only tab it uses its single-tab fragment. Alongside other tabs,
            // Ureader builds get the whitelabel label.
            if (tabQuantity == 1) {
                adapter?.add(FeaturedFragmentForSingleTabGeneral.newInstance(), Kite.string.get(R.string.tab_label_main_view))
            }
            else if (EnvironmentHelper.isUreader()) {
                adapter?.add(FeaturedFragmentForTabGeneral.newInstance(), Kite.string.get(R.string.tab_label_main_view_whitelabel))
            }
            else {
                adapter?.add(FeaturedFragmentForTabGeneral.newInstance(), Kite.string.get(R.string.tab_label_main_view))
            }
        }

        if (ApplicationCore.shared().marketplace.hasFeaturedAudiobook) {
            adapter?.add(FeaturedFragmentForTabAudiobooks.newInstance(), Kite.string.get(R.string.tab_label_audiobook_view))
        }

        if (ApplicationCore.shared().marketplace.hasFeaturedUplay) {
            adapter?.add(FeaturedFragmentForTabUplay.newInstance(), Kite.string.get(R.string.tab_label_uplay_view))
        }

        if (ApplicationCore.shared().marketplace.hasFeaturedPodcast) {
            adapter?.add(FeaturedFragmentForTabPodcast.newInstance(), Kite.string.get(R.string.tab_label_podcasts_view))
        }

        if (ApplicationCore.shared().marketplace.hasFeaturedAbridgment) {
            adapter?.add(FeaturedFragmentForTabAbridgment.newInstance(), Kite.string.get(R.string.tab_label_abridgments_view))
        }

        if (ApplicationCore.shared().marketplace.hasFeaturedEbook) {
            adapter?.add(FeaturedFragmentForTabEbooks.newInstance(), Kite.string.get(R.string.tab_label_ebook_view))
        }

        if (ApplicationCore.shared().marketplace.hasFeaturedNewsstand) {
            adapter?.add(FeaturedFragmentForTabNewsstand.newInstance(), Kite.string.get(R.string.tab_label_newsstand_view))
        }
    }

    /**
     * Gives screen readers a fuller description for audiobook, book, uplay, podcast and ebook
     * tabs, matched by comparing each tab's text to the localized label. Any other tab is
     * described by its own title.
     */
    private fun setupTabLayoutAccessibility() {
        tabLayout?.let { currentTabLayout ->
            val tabCount: Int = currentTabLayout.tabCount
            for (i in 0 until tabCount) {
                val tab = currentTabLayout.getTabAt(i)
                val titleTab: String? = tab?.text?.toString()
                if (titleTab == Kite.string.get(R.string.tab_label_audiobook_view)) {
                    tab?.contentDescription = Kite.string.get(R.string.accessibility_tab_label_audiobook_view)
                } else if (titleTab == Kite.string.get(R.string.tab_label_book_view)) {
                    tab?.contentDescription = Kite.string.get(R.string.accessibility_tab_label_book_view)
                } else if (titleTab == Kite.string.get(R.string.tab_label_uplay_view)) {
                    tab?.contentDescription = Kite.string.get(R.string.accessibility_tab_label_uplay_view)
                } else if (titleTab == Kite.string.get(R.string.tab_label_podcasts_view)) {
                    tab?.contentDescription = Kite.string.get(R.string.accessibility_tab_label_podcasts_view)
                } else if (titleTab == Kite.string.get(R.string.tab_label_ebook_view)) {
                    tab?.contentDescription = Kite.string.get(R.string.accessibility_tab_label_ebook_view)
                } else {
                    tab?.contentDescription = titleTab
                }
            }
        }
    }

    /**
     * Tabs always fill the width. Three or fewer tabs stay fixed. More than three scroll on
     * screens at most 480dp wide and stay fixed on wider ones. For example, 5 tabs at 411dp
     * scroll, while at 600dp they are fixed.
     */
    private fun adjustTabLayoutWidth() {
        tabLayout?.tabGravity = TabLayout.GRAVITY_FILL

        if(EnvironmentHelper.isBrisatiaPlus()) {
            // In BrisatiaPlus this marketplace keeps fixed tabs whatever the count or width.
            if(ApplicationCore.shared().marketplace.marketplaceId == "ec") {
                tabLayout?.tabMode = TabLayout.MODE_FIXED
            }
            else if (tabQuantity <= 3) {
                tabLayout?.tabMode = TabLayout.MODE_FIXED
            } else { 
                // screenWidthDp is the current width in dp, so its value changes with rotation.
                var screenWidthDpi: Int = resources.configuration.screenWidthDp
                if (screenWidthDpi <= 480) {
                    tabLayout?.tabMode = TabLayout.MODE_SCROLLABLE
                } else {
                    tabLayout?.tabMode = TabLayout.MODE_FIXED
                }
            }
        } else {
            if (tabQuantity <= 3) {
                tabLayout?.tabMode = TabLayout.MODE_FIXED
            } else { 
                var screenWidthDpi: Int = resources.configuration.screenWidthDp
                if (screenWidthDpi <= 480) {
                    tabLayout?.tabMode = TabLayout.MODE_SCROLLABLE
                } else {
                    tabLayout?.tabMode = TabLayout.MODE_FIXED
                }
            }
        }
    }

    /**
     * Does nothing while loading. Otherwise it calls popBackStack once per entry on the parent
     * fragment manager, then shows the first tab. popBackStack is asynchronous, so the pops
     * complete after this returns.
     */
    override fun onTabDoubleClick() {
        if (!isLoading()) {
            val backStackEntryCount = parentFragmentManager.backStackEntryCount
            repeat(backStackEntryCount) {
                parentFragmentManager.popBackStack()
            }
            viewPager?.setCurrentItem(0)
        }
    }

    /**
     * Sticky, so an event posted before this fragment registered is still delivered once it
     * registers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEventChangeFeaturedTab(event: EventChangeFeaturedTab) {
        // Removed right away so that the same request is not delivered again on a later
        // registration.
        EventBus.getDefault().removeStickyEvent(event)

        // Normalizes the id so that both forms match. "abc" becomes "section-abc", while
        // "section-abc" is kept as is.
        val featuredTab =
            if (event.featuredTab.startsWith("section-")) {
                event.featuredTab
            } else {
                "section-${event.featuredTab}"
            }

        adapter?.let { adpt ->
            val count = adpt.itemCount
            // Compares the featuredTab of each position's fragment from createFragment with the
            // normalized id. The first match becomes the current page and ends the search, and
            // with no match the page stays unchanged.
            for (i in 0 until count) {
                val fragment = adpt.createFragment(i)
                if (fragment.featuredTab != featuredTab) {
                    continue
                }

                viewPager?.currentItem = i

                return
            }
        }
    }

    /**
     * Recomputes the tab mode so that a width change, such as a rotation, can switch between fixed
     * and scrollable tabs.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        adjustTabLayoutWidth()
    }
}
