/*
 * Home tab of the featured screen, opened on the "home" tab, with stickers always shown and no
 * toolbar setup.
 */
package br.com.brisatia.ubookapp.ui.fragment

class FeaturedFragmentForTabHome : BaseFeaturedFragment() {

    override var screenName: String? = "home"

    companion object {
        fun newInstance() = FeaturedFragmentForTabHome().apply { featuredTab = "home" }
    }

    override fun getCanShowSticker(): Boolean = true

}
