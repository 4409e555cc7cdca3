/*
 * General tab of the featured screen, opened on the "general" tab, with stickers always shown and
 * no toolbar setup.
 */
package br.com.brisatia.ubookapp.ui.fragment

class FeaturedFragmentForTabGeneral : BaseFeaturedFragment() {

    override var screenName: String? = "general"

    companion object {
        fun newInstance() = FeaturedFragmentForTabGeneral().apply { featuredTab = "general" }
    }

    override fun getCanShowSticker(): Boolean = true

}
