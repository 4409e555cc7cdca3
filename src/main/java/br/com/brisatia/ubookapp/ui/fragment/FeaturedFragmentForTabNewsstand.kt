/*
 * Featured tab for the newsstand section: stickers are turned off, and newInstance sets
 * featuredTab to the same "section-newsstand" key that screenName reports.
 */
package br.com.brisatia.ubookapp.ui.fragment

class FeaturedFragmentForTabNewsstand : BaseFeaturedFragment() {

    override fun getCanShowSticker(): Boolean {
        return false
    }

    override var screenName: String? = "section-newsstand"

    companion object {
        fun newInstance(): FeaturedFragmentForTabNewsstand {
            val featuredFragmentForTabNewsstand = FeaturedFragmentForTabNewsstand()
            featuredFragmentForTabNewsstand.featuredTab = "section-newsstand"
            return featuredFragmentForTabNewsstand
        }
    }
}
