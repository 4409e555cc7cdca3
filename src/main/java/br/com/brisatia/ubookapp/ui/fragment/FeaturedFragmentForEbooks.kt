/*
 * Shows the featured ebooks section under a visible toolbar with its title, a back button, an
 * options menu and a search icon scoped to "ebook". Unlike the other sections, it never shows
 * media type stickers, and its toolbar carries no logo.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.os.Bundle
import android.view.View

import br.com.brisatia.ubookapp.R

import com.cioccarellia.kite.Kite

class FeaturedFragmentForEbooks : BaseFeaturedFragment() {

    override var screenName: String? = "section-ebooks"

    companion object {
        fun newInstance() = FeaturedFragmentForEbooks()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Force show this fragment toolbar
        toolbar?.visibility = View.VISIBLE
        setupToolbar(Kite.string[R.string.title_featured_ebooks])
        setHasOptionsMenu(true)
        showToolbarBackButton(true)
        showSearchIcon("ebook")
    }

    override fun getCanShowSticker(): Boolean = false

    override fun hasToolbarLogo(): Boolean = false

}
