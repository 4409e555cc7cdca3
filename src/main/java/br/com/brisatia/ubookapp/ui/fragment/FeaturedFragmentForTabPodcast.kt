/*
 * Featured tab for the podcasts section: stickers are turned off, and newInstance sets featuredTab
 * to the same "section-podcasts" key that screenName reports.
 */
package br.com.brisatia.ubookapp.ui.fragment

class FeaturedFragmentForTabPodcast : BaseFeaturedFragment() {

    override fun getCanShowSticker(): Boolean {
        return false
    }

    override var screenName: String? = "section-podcasts"

    companion object {
        fun newInstance(): FeaturedFragmentForTabPodcast {
            val featuredFragmentForTabPodcast = FeaturedFragmentForTabPodcast()
            featuredFragmentForTabPodcast.featuredTab = "section-podcasts"
            return featuredFragmentForTabPodcast
        }
    }
}
