/*
 * Newsstand variant of the featured screen. itemNavigation is NEWSSTAND, and setupTabs adds only
 * the newsstand featured fragment, so tabQuantity 1 hides the tab strip entirely.
 */
package br.com.brisatia.ubookapp.ui.fragment

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.enums.ItemNavigationEnum

import com.cioccarellia.kite.Kite

class MainFeaturedNewsstandFragment : MainFeaturedFragment() {

    override var itemNavigation: ItemNavigationEnum? = ItemNavigationEnum.NEWSSTAND

    companion object {
        fun newInstance(): MainFeaturedNewsstandFragment = MainFeaturedNewsstandFragment()
    }

    override fun setupTabs() {
        tabQuantity = 1
        adapter?.add(FeaturedFragmentForTabNewsstand.newInstance(), Kite.string.get(R.string.tab_label_newsstand_view))
    }
}
