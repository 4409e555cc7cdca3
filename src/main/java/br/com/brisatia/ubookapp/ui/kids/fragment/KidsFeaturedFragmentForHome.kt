/*
 * Kids home screen with screenName "kids" and no featuredTab, so analytics reads "Kids (kids)".
 */
package br.com.brisatia.ubookapp.ui.kids.fragment

class KidsFeaturedFragmentForHome : KidsFeaturedFragment() {
    companion object {
        fun newInstance(): KidsFeaturedFragmentForHome {
            return KidsFeaturedFragmentForHome()
        }
    }

    override var screenName: String? = "kids"
}
