/*
 * Kids audiobooks tab: presets featuredTab "section-audiobooks" and uses "kids-audiobooks" as
 * screen name and analytics type.
 */
package br.com.brisatia.ubookapp.ui.kids.fragment

class KidsFeaturedFragmentForTabAudiobooks : KidsFeaturedFragment() {
    companion object {
        fun newInstance(): KidsFeaturedFragmentForTabAudiobooks {
            val fragment = KidsFeaturedFragmentForTabAudiobooks()
            // Set directly on the instance, not through the arguments bundle.
            fragment.featuredTab = "section-audiobooks"
            return fragment
        }
    }

    override var screenName: String? = "kids-audiobooks"
    /**
     * Every ReferenceScreen built by the parent then carries type "kids-audiobooks".
     */
    override fun getScreenTypeForAnalytics() = "kids-audiobooks"
}
