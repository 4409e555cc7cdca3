/*
 * Kids home tab: like the plain home variant, but featuredTab is preset to "kids" and the
 * analytics type stays "kids".
 */
package br.com.brisatia.ubookapp.ui.kids.fragment

class KidsFeaturedFragmentForTabHome : KidsFeaturedFragment() {
    companion object {
        fun newInstance(): KidsFeaturedFragmentForTabHome {
            val fragment = KidsFeaturedFragmentForTabHome()
            // Assigned on the new instance rather than through the arguments bundle.
            fragment.featuredTab = "kids"
            return fragment
        }
    }

    override var screenName: String? = "kids"
}
