package br.com.brisatia.ubookapp.ui.fragment

/**
 * Single tab variant; reports "general" whatever screenName is set to.
 */
class FeaturedFragmentForSingleTabGeneral : BaseFeaturedFragment() {

    // The stored value is kept but the screen name is always reported as "general"
    override var screenName: String? = null
        get() = "general"

    companion object {
        /**
         * Opens on the "general" featured tab.
         */
        fun newInstance() = FeaturedFragmentForSingleTabGeneral().apply { featuredTab = "general" }
    }

}
