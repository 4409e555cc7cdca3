/*
 * Shows the featured content as the explore screen, with a visible toolbar carrying the explore
 * title. The screen has no back button or options menu, and it shows AI chat and account profile
 * icons. A double tap on its tab pops every entry of the parent fragment manager's back stack,
 * unless content is still loading.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.os.Bundle
import android.view.View

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.interfaces.FragmentTabDoubleClick
import br.com.brisatia.ubookapp.utils.EnvironmentUtil

import com.cioccarellia.kite.Kite

class DiscoveryFragment : BaseFeaturedFragment(), FragmentTabDoubleClick {

    override var screenName: String? = "discovery"

    companion object {
        fun newInstance() = DiscoveryFragment()
    }

    override fun getCanShowSticker(): Boolean = EnvironmentUtil.showMediaTypeIcon()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Force show this fragment toolbar
        toolbar?.visibility = View.VISIBLE
        setupToolbar(Kite.string[R.string.title_explore])
        setHasOptionsMenu(false)
        showToolbarBackButton(false)
        showAiChatIcon()
        showAccountProfileIcon()
    }

    override fun onTabDoubleClick() {
        if (!isLoading()) {
            val backToOriginalBackStack = parentFragmentManager.backStackEntryCount
            if (backToOriginalBackStack >= 1) {
                // The count is read once before the loop, so three entries queue exactly three
                // pops, each removing one entry.
                for (i in 1..backToOriginalBackStack) {
                    parentFragmentManager.popBackStack()
                }
            }
        }
    }

    override fun onFragmentVisible() {
        super.onFragmentVisible()
        // The back button is hidden again every time the fragment becomes visible, not only when
        // its view is created.
        showToolbarBackButton(false)
    }

    override fun hasToolbarLogo(): Boolean = false

}
