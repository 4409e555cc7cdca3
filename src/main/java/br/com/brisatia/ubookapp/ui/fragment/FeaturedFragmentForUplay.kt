/*
 * Standalone featured screen for the uplay section that shows its own toolbar instead of the base
 * logo. It shows stickers only when EnvironmentUtil.showMediaTypeIcon() allows. After the base
 * view setup, it makes the toolbar visible, sets its title, back button and a search icon scoped
 * to "uplay".
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.os.Bundle
import android.view.View
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import com.cioccarellia.kite.Kite

class FeaturedFragmentForUplay : BaseFeaturedFragment() {

    override fun getCanShowSticker(): Boolean {
        return EnvironmentUtil.showMediaTypeIcon()
    }

    override var screenName: String? = "section-uplay"

    override fun hasToolbarLogo(): Boolean {
        return false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        toolbar?.apply {
            visibility = View.VISIBLE
        }
        setupToolbar(Kite.string.get(R.string.title_featured_uplay))
        setHasOptionsMenu(true)
        showToolbarBackButton(true)
        showSearchIcon("uplay")
    }

    companion object {
        /**
         * Unlike the tab variants, featuredTab is not assigned here.
         */
        fun newInstance(): FeaturedFragmentForUplay = FeaturedFragmentForUplay()
    }
}
