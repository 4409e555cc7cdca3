/*
 * Audiobooks tab of the featured screen, opened on the "section-audiobooks" tab, with stickers
 * always hidden and no toolbar setup.
 */
package br.com.brisatia.ubookapp.ui.fragment

class FeaturedFragmentForTabAudiobooks : BaseFeaturedFragment() {

    override var screenName: String? = "section-audiobooks"

    companion object {
        fun newInstance() = FeaturedFragmentForTabAudiobooks().apply { featuredTab = "section-audiobooks" }
    }

    override fun getCanShowSticker(): Boolean = false

}
