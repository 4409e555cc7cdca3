/*
 * Ebooks tab of the featured screen, opened on the "section-ebooks" tab, with stickers always
 * shown and no toolbar setup.
 */
package br.com.brisatia.ubookapp.ui.fragment

class FeaturedFragmentForTabEbooks : BaseFeaturedFragment() {

    override var screenName: String? = "section-ebooks"

    companion object {
        fun newInstance() = FeaturedFragmentForTabEbooks().apply { featuredTab = "section-ebooks" }
    }

    override fun getCanShowSticker(): Boolean = true

}
