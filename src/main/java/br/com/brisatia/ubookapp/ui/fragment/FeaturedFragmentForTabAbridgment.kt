/*
 * Abridgments tab of the featured screen, opened on the "section-abridgments" tab, with stickers
 * always hidden and no toolbar setup.
 */
package br.com.brisatia.ubookapp.ui.fragment

class FeaturedFragmentForTabAbridgment : BaseFeaturedFragment() {

    override var screenName: String? = "section-abridgments"

    companion object {
        fun newInstance() = FeaturedFragmentForTabAbridgment().apply { featuredTab = "section-abridgments" }
    }

    override fun getCanShowSticker(): Boolean = false

}
