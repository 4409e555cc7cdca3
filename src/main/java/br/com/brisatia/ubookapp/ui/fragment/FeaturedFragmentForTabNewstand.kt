/*
 * Featured-content fragment for the newsstand tab: newInstance sets featuredTab to "newsstand",
 * stickers are always allowed, and the screen name is "newsstand".
 */
package br.com.brisatia.ubookapp.ui.fragment

class FeaturedFragmentForTabNewstand : BaseFeaturedFragment() {

    companion object {

        fun newInstance(): FeaturedFragmentForTabNewstand {
            val fragment = FeaturedFragmentForTabNewstand()
            fragment.featuredTab = "newsstand"
            return fragment
        }
    }

    override fun getCanShowSticker(): Boolean {
        return true
    }

    override var screenName: String? = "newsstand"
}
