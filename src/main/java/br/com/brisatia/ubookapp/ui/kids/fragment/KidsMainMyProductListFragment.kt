/*
 * Builds the kids my-list screen with the same tab strip and pager setup as the featured screen,
 * but always with two pages: audiobook first and ebook second. Each page is a
 * KidsMyProductListFragment created with a type string. Swiping is off, so tab taps are the only
 * way to change pages, and each tap rebuilds every tab's custom view from the adapter. The exit
 * button finishes the host activity directly, and analytics receive a fixed screen name and type.
 */
package br.com.brisatia.ubookapp.ui.kids.fragment

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import androidx.viewpager2.widget.ViewPager2
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.adapter.KidsMyProductFragmentTabsAdapter
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.utils.UIUtil
import com.cioccarellia.kite.Kite
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

class KidsMainMyProductListFragment : BaseFragment() {

    private var adapter: KidsMyProductFragmentTabsAdapter? = null
    private var tabLayout: TabLayout? = null
    private var viewPager: ViewPager2? = null

    companion object {
        fun newInstance(): KidsMainMyProductListFragment {
            return KidsMainMyProductListFragment()
        }
    }

    override fun getToolbarBackgroundColor(): Int {
        return R.color.kidsBackground
    }

    override fun getToolbarTextColor(): Int {
        return R.color.white
    }

    override fun getViewBackgroundColor(): Int {
        return R.color.kidsBackground
    }

    override fun getFragmentLayout(): Int {
        return R.layout.kids_fragment_main_my_product_list
    }

    override fun getScreenNameForAnalytics(): String {
        return "Minha Lista"
    }

    override fun getScreenTypeForAnalytics(): String {
        return "my-list"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar(R.string.tab_my_product_list)
        toolbar?.elevation = 0.0f

        adapter = KidsMyProductFragmentTabsAdapter(this)
        tabLayout = view.findViewById(R.id.tabs)
        viewPager = view.findViewById(R.id.viewPager)

        // The order of the add calls sets the tab order: audiobook at position 0, ebook at
        // position 1.
        adapter?.add(KidsMyProductListFragment.newInstance("audiobook"), Kite.string[R.string.tab_label_audiobook_view])
        adapter?.add(KidsMyProductListFragment.newInstance("ebook"), Kite.string[R.string.tab_label_book_view])

        tabLayout?.apply {
            setSelectedTabIndicatorColor(Kite.color[R.color.transparent])
            setBackgroundColor(Kite.color[R.color.kidsBackground])
            setTabTextColors(
                Kite.color[R.color.white],
                Kite.color[R.color.white]
            )

            addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    updateTabImages()
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {}

                override fun onTabReselected(tab: TabLayout.Tab) {}
            })

            adjustTabLayoutWidth()
        }
        // The pager is wired only when both views were found; if either is missing, the pager gets
        // no adapter and the strip gets no tabs, instead of throwing.
        tabLayout?.let { layout ->
            viewPager?.let { viewPager ->
                viewPager.adapter = adapter
                // Computed by UIUtil from the item count, which is two here, and the device's
                // low-RAM flag.
                viewPager.offscreenPageLimit = UIUtil.getAdapterSafeItemCount(adapter, isLowRamDevice())
                TabLayoutMediator(layout, viewPager, TabLayoutMediator.TabConfigurationStrategy { tab, i ->
                    tab.text = adapter?.getTitle(i)
                }).attach()

                // Swiping is off, so pages change only through the tabs.
                viewPager.isUserInputEnabled = false
            }
        }

        // Runs once after attaching because the listener does not fire for the tab selected at
        // start.
        updateTabImages()
        showCompanyLogoOnToolbar()
        setupTabLayoutAccessibility()
    }

    override fun createAll(view: View) {
        super.createAll(view)

        // Here exit closes the activity right away, with no parental-control dialog, and does
        // nothing if the button is absent.
        view.findViewById<ImageButton>(R.id.btExitKids)?.run {
            setOnClickListener {
                activity?.finish()
            }
        }

    }

    /**
     * Both tabs carry the label strings set by the mediator, so they get the accessibility
     * descriptions; the else branch only copies the text when no label matches.
     */
    private fun setupTabLayoutAccessibility() {
        tabLayout?.let { layout ->
            for (i in 0 until layout.tabCount) {
                val tab = layout.getTabAt(i)
                val tabText = tab?.text?.toString()
                when (tabText) {
                    Kite.string[R.string.tab_label_audiobook_view] -> {
                        tab?.contentDescription =
                            Kite.string[R.string.accessibility_tab_label_audiobook_view]
                    }

                    Kite.string[R.string.tab_label_book_view] -> {
                        tab?.contentDescription =
                            Kite.string[R.string.accessibility_tab_label_book_view]
                    }

                    else -> {
                        tab?.contentDescription = tabText
                    }
                }
            }
        }
    }

    private fun adjustTabLayoutWidth() {
        tabLayout?.tabGravity = TabLayout.GRAVITY_FILL
        tabLayout?.tabMode = TabLayout.MODE_FIXED
    }

    /**
     * Unlike the featured screen, there is no mode that hides the strip, so every tab's view is
     * rebuilt.
     */
    private fun updateTabImages() {
        tabLayout?.let { layout ->
            for (i in 0 until layout.tabCount) {
                val tab = layout.getTabAt(i)
                tab?.let {
                    adapter?.let { adapterNonNull ->
                        context?.let { contextNonNull ->
                            it.customView = null
                            // For example, when the ebook tab is selected, the calls are (0, 1)
                            // and (1, 1).
                            it.customView = adapterNonNull.getTabView(
                                contextNonNull,
                                i,
                                layout.selectedTabPosition
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Restores the fill gravity and fixed mode after a configuration change, the same values
     * adjustTabLayoutWidth sets.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        tabLayout?.apply {
            tabGravity = TabLayout.GRAVITY_FILL
            tabMode = TabLayout.MODE_FIXED
        }
    }
}
