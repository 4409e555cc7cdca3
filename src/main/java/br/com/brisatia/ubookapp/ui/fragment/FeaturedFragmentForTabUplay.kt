/*
 * Featured tab for the uplay section: stickers are turned off, and newInstance sets featuredTab to
 * the same "section-uplay" key that screenName reports.
 */
package br.com.brisatia.ubookapp.ui.fragment

class FeaturedFragmentForTabUplay : BaseFeaturedFragment() {

    override fun getCanShowSticker(): Boolean {
        return false
    }

    override var screenName: String? = "section-uplay"

    companion object {
        fun newInstance(): FeaturedFragmentForTabUplay {
            val featuredFragmentForTabUplay = FeaturedFragmentForTabUplay()
            featuredFragmentForTabUplay.featuredTab = "section-uplay"
            return featuredFragmentForTabUplay
        }
    }
}
