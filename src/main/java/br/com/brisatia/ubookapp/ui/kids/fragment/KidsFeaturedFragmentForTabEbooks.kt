/*
 * Kids ebooks tab: presets featuredTab "section-ebooks" and uses "kids-ebooks" as screen name and
 * analytics type.
 */
package br.com.brisatia.ubookapp.ui.kids.fragment

class KidsFeaturedFragmentForTabEbooks : KidsFeaturedFragment() {
    companion object {
        fun newInstance(): KidsFeaturedFragmentForTabEbooks {
            val fragment = KidsFeaturedFragmentForTabEbooks()
            // Assigned on the instance rather than via arguments, before the fragment is returned.
            fragment.featuredTab = "section-ebooks"
            return fragment
        }
    }

    override var screenName: String? = "kids-ebooks"
    override fun getScreenTypeForAnalytics() = "kids-ebooks"
}
