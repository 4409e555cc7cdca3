/*
 * Shows the featured newsstand section under a visible toolbar with its title, a back button, an
 * options menu and a search icon scoped to "newsstand". Stickers are always allowed here, whatever
 * the environment setting, and the toolbar carries no logo.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.os.Bundle
import android.view.View

import br.com.brisatia.ubookapp.R

import com.cioccarellia.kite.Kite

class FeaturedFragmentForNewsstand : BaseFeaturedFragment() {

    override var screenName: String? = "section-newsstand"

    companion object {
        fun newInstance() = FeaturedFragmentForNewsstand()
    }

    override fun getCanShowSticker(): Boolean = true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Force show this fragment toolbar
        toolbar?.visibility = View.VISIBLE
        setupToolbar(Kite.string[R.string.title_featured_newsstand])
        setHasOptionsMenu(true)
        showToolbarBackButton(true)
        showSearchIcon("newsstand")
    }

    override fun hasToolbarLogo(): Boolean = false

}
