/*
 * Home screen variant of the featured fragment, which always allows media stickers and adds no
 * toolbar setup of its own.
 */
package br.com.brisatia.ubookapp.ui.fragment

class FeaturedFragmentForHome : BaseFeaturedFragment() {

    override var screenName: String? = "home"

    companion object {
        fun newInstance() = FeaturedFragmentForHome()
    }

    override fun getCanShowSticker(): Boolean = true

}
