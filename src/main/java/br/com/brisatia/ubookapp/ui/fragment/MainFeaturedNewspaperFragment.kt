/*
 * Newspaper variant of the featured screen. itemNavigation is NEWSPAPER, and setupTabs adds only
 * the general featured fragment under the newspapers label, so tabQuantity 1 hides the tab strip.
 */
package br.com.brisatia.ubookapp.ui.fragment

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.enums.ItemNavigationEnum

import com.cioccarellia.kite.Kite

class MainFeaturedNewspaperFragment : MainFeaturedFragment() {

    override var itemNavigation: ItemNavigationEnum? = ItemNavigationEnum.NEWSPAPER

    companion object {
        fun newInstance(): MainFeaturedNewspaperFragment = MainFeaturedNewspaperFragment()
    }

    override fun setupTabs() {
        tabQuantity = 1
        adapter?.add(FeaturedFragmentForTabGeneral.newInstance(), Kite.string.get(R.string.tab_label_newspapers_view))
    }
}
