/*
 * Sets up the podcast variant of the featured screen by marking navigation as podcast and adding
 * exactly one podcast tab to the inherited adapter.
 */
package br.com.brisatia.ubookapp.ui.fragment

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.adapter.FeaturedFragmentTabsAdapter
import br.com.brisatia.ubookapp.enums.ItemNavigationEnum

import com.cioccarellia.kite.Kite

class MainFeaturedPodcastFragment : MainFeaturedFragment() {

    override var itemNavigation: ItemNavigationEnum? = ItemNavigationEnum.PODCAST

    override fun setupTabs() {
        // Matches the single add call below.
        tabQuantity = 1

        // If adapter is still null here, the call is skipped and no tab is added.
        adapter?.add(
                FeaturedFragmentForTabPodcast.newInstance() as BaseFeaturedFragment,
                Kite.string.get(R.string.tab_label_podcasts_view)
        )
    }

    companion object {

        fun newInstance() = MainFeaturedPodcastFragment()
    }
}
