/*
 * Builds the kids featured screen, where a tab strip drives a ViewPager2 with swiping turned off.
 * In onViewCreated the adapter is filled according to EnvironmentHelper.isPequenosLeitores: either
 * one untitled home page, or an audiobook page and an ebook page. TabLayoutMediator then attaches
 * the strip, and each tab's custom view is rebuilt from the adapter whenever a tab is selected or
 * the page is changed by a sticky EventChangeFeaturedTab from EventBus. createAll wires the exit
 * and my-list buttons, and both createAll and onResume call PlayerUtil.data with the
 * show-player-button key.
 */
package br.com.brisatia.ubookapp.ui.kids.fragment

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageButton
import androidx.viewpager2.widget.ViewPager2
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.adapter.KidsFeaturedFragmentTabsAdapter
import br.com.brisatia.ubookapp.event.EventChangeFeaturedTab
import br.com.brisatia.ubookapp.event.EventPlayerData
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.kids.activity.KidsMyProductListActivity
import br.com.brisatia.ubookapp.utils.PlayerUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import com.cioccarellia.kite.Kite
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.brisatia.helper.EnvironmentHelper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class KidsMainFeaturedFragment : BaseFragment() {

    private var adapter: KidsFeaturedFragmentTabsAdapter? = null
    private var tabLayout: TabLayout? = null
    private var viewPager: ViewPager2? = null
    /**
     * Holds the most recently shown parental-control dialog so dismissParentalControlDialog can
     * close it; each show call replaces it.
     */
    private var kidsDialogFragment: KidsDialogFragment? = null
    /**
     * Looked up in the host activity's view tree, not in this fragment's view, and refreshed on
     * every onResume.
     */
    private var btGoToPlayer: ImageButton? = null


    companion object {
        fun newInstance(): KidsMainFeaturedFragment {
            return KidsMainFeaturedFragment()
        }

        /**
         * Key passed to PlayerUtil.data from createAll and onResume.
         */
        const val GET_PLAYER_DATA_SHOW_PLAYER_BUTTON = "show-player-button"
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
        return R.layout.kids_fragment_main_featured
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar(R.string.tab_featured)
        // Zero elevation removes the toolbar's shadow above the tab strip.
        toolbar?.elevation = 0.0f

        adapter = KidsFeaturedFragmentTabsAdapter(this)
        tabLayout = view.findViewById(R.id.tabs)
        viewPager = view.findViewById(R.id.viewPager)

        // With a single page and an empty title, updateTabImages later hides the whole tab strip,
        // so no tab is shown in this mode.
        val isPequenosLeitores = EnvironmentHelper.isPequenosLeitores()
        if (isPequenosLeitores) {
            adapter?.add(KidsFeaturedFragmentForTabHome.newInstance(), "")
        } else {
            adapter?.add(
                KidsFeaturedFragmentForTabAudiobooks.newInstance(),
                Kite.string[R.string.tab_label_audiobook_view]
            )
            adapter?.add(
                KidsFeaturedFragmentForTabEbooks.newInstance(),
                Kite.string[R.string.tab_label_book_view]
            )
        }

        tabLayout?.apply {
            // The indicator is transparent and both text colors are white, so selection is not
            // shown by the indicator or the text color; only the custom views from getTabView can
            // show which tab is selected.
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

        viewPager?.adapter = adapter
        // The offscreen page count comes from UIUtil, based on the adapter's item count and
        // whether the device reports low RAM.
        viewPager?.offscreenPageLimit = UIUtil.getAdapterSafeItemCount(adapter, isLowRamDevice())
        // The force unwraps throw if the layout lacks the tabs or viewPager ids. Pages must
        // already be in the adapter, since titles are read by position.
        TabLayoutMediator(
            tabLayout!!,
            viewPager!!,
            TabLayoutMediator.TabConfigurationStrategy { tab, i ->
                tab.text = adapter?.getTitle(i)
            }).attach()
        // With swiping off, the page changes only through tab taps or the currentItem set in
        // onEventChangeFeaturedTab.
        viewPager?.isUserInputEnabled = false

        // The selection listener fires only on later changes, so the tab selected at start gets
        // its custom view here.
        updateTabImages()
        showCompanyLogoOnToolbar()
        // Must run after the mediator attaches, because it reads the tab texts that the mediator
        // set.
        setupTabLayoutAccessibility()
    }


    override fun createAll(view: View) {
        super.createAll(view)

        // The force unwrap makes this button required in the layout, unlike the optional my-list
        // button below.
        val btExitKids = view.findViewById<ImageButton>(R.id.btExitKids)!!
        btExitKids.visibility = View.VISIBLE
        btExitKids.setOnClickListener {
            btExitKids.startAnimation(AnimationUtils.loadAnimation(context, R.anim.rotate))
            showParentalControlDialog(1)
        }

        val btGoToMyProductList = view.findViewById<ImageButton>(R.id.btGoToMyProductList)
        btGoToMyProductList?.visibility = View.VISIBLE
        btGoToMyProductList?.setOnClickListener {
            btGoToMyProductList.startAnimation(AnimationUtils.loadAnimation(context, R.anim.rotate))
            startActivity(Intent(activity, KidsMyProductListActivity::class.java))
        }


        PlayerUtil.data(GET_PLAYER_DATA_SHOW_PLAYER_BUTTON)
    }
    @Subscribe(threadMode = ThreadMode.POSTING)
    fun onEventPlayerData(eventPlayerData: EventPlayerData) {

    }

    /**
     * Maps visible tab labels to spoken descriptions. In the single-page mode the text is empty,
     * so the else branch sets an empty description.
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

    fun showParentalControlDialog(source: Int) {
        // Each call builds a new dialog and overwrites the stored reference, so only the last one
        // can be dismissed through it.
        kidsDialogFragment = KidsDialogFragment().also {
            it.source = source
        }
        kidsDialogFragment?.show(childFragmentManager, "dialog")
    }

    fun dismissParentalControlDialog() {
        kidsDialogFragment?.dismiss()
    }

    override fun onResume() {
        super.onResume()

        // Exibir o botão "Voltar para o Player"
        PlayerUtil.data(GET_PLAYER_DATA_SHOW_PLAYER_BUTTON)
        configureBtGoToPlayer()
    }


    private fun configureBtGoToPlayer() {
        btGoToPlayer = activity?.findViewById(R.id.btGoToPlayer)
    }

    private fun updateTabImages() {
        // In the single-page mode the strip is hidden and no custom views are built.
        val isPequenosLeitores = EnvironmentHelper.isPequenosLeitores()
        tabLayout?.let { layout ->
            if (isPequenosLeitores) {
                layout.visibility = View.GONE
            } else {
                for (i in 0 until layout.tabCount) {
                    val tab = layout.getTabAt(i)
                    tab?.let {
                        adapter?.let { adapterNonNull ->
                            context?.let { contextNonNull ->
                                it.customView = null
                                // Getting both the tab index and the selected position lets the
                                // adapter style each tab. For example, with two tabs and position
                                // 1 selected, the calls are (0, 1) and (1, 1).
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
    }

    /**
     * Being sticky, the event is still delivered if it was posted before this fragment registered.
     * Removing it at once means it is handled only once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEventChangeFeaturedTab(eventChangeFeaturedTab: EventChangeFeaturedTab) {
        EventBus.getDefault().removeStickyEvent(eventChangeFeaturedTab)
        val tab = eventChangeFeaturedTab.featuredTab

        adapter?.let {
            for (i in 0 until it.itemCount) {
                // Scans the pages in order and switches to the first one whose featuredTab
                // matches; if none match, nothing changes.
                if (it.createFragment(i).featuredTab == tab) {
                    viewPager?.adapter = adapter
                    viewPager?.currentItem = i
                    updateTabImages()
                    break
                }
            }
        }
    }

    override fun registerForEventBus() = true

    /**
     * Reapplies the same fill gravity and fixed mode that adjustTabLayoutWidth sets when the view
     * is first created.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        tabLayout?.apply {
            tabGravity = TabLayout.GRAVITY_FILL
            tabMode = TabLayout.MODE_FIXED
        }
    }
}
