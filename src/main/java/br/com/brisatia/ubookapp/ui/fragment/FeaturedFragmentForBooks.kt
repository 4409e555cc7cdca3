/*
 * Shows the featured books section under a visible titled toolbar with a back button, options menu
 * and a search icon scoped to "book". Stickers follow the environment setting, no logo is shown,
 * and paging can open on a tab chosen by the caller.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.os.Bundle
import android.view.View

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.utils.EnvironmentUtil

import com.cioccarellia.kite.Kite

class FeaturedFragmentForBooks : BaseFeaturedFragment() {

    override var screenName: String? = "section-books"

    companion object {
        fun newInstance(initialTab: String? = null) = FeaturedFragmentForBooks().apply { featuredTab = initialTab }
    }

    override fun getCanShowSticker(): Boolean = EnvironmentUtil.showMediaTypeIcon()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Force show this fragment toolbar
        toolbar?.visibility = View.VISIBLE
        setupToolbar(Kite.string[R.string.title_featured_books])
        setHasOptionsMenu(true)
        showToolbarBackButton(true)
        showSearchIcon("book")
    }

    /**
     * Returns the tab given to newInstance. When none was given it returns null, and the base
     * class then picks its default.
     */
    override fun initialPagingTab(): String? = featuredTab

    override fun hasToolbarLogo(): Boolean = false

}
