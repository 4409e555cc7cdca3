/*
 * Shows the featured podcasts section under a visible toolbar with its title, a back button, an
 * options menu and a search icon scoped to "podcast". Media type stickers follow the environment
 * util's media type icon setting, and the toolbar carries no logo.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.os.Bundle
import android.view.View

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.utils.EnvironmentUtil

import com.cioccarellia.kite.Kite

class FeaturedFragmentForPodcast : BaseFeaturedFragment() {

    override var screenName: String? = "section-podcasts"

    companion object {
        fun newInstance() = FeaturedFragmentForPodcast()
    }

    override fun getCanShowSticker(): Boolean = EnvironmentUtil.showMediaTypeIcon()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Force show this fragment toolbar
        toolbar?.visibility = View.VISIBLE
        setupToolbar(Kite.string[R.string.title_featured_podcasts])
        setHasOptionsMenu(true)
        showToolbarBackButton(true)
        showSearchIcon("podcast")
    }

    override fun hasToolbarLogo(): Boolean = false

}
