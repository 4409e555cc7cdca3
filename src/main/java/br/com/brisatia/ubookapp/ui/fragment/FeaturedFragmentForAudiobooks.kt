/*
 * Shows the featured audiobooks section under a visible toolbar with its title, a back button, an
 * options menu and a search icon scoped to "audiobook". Media type stickers appear only when the
 * environment util enables media type icons, and the toolbar carries no logo.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.os.Bundle
import android.view.View

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.utils.EnvironmentUtil

import com.cioccarellia.kite.Kite

class FeaturedFragmentForAudiobooks : BaseFeaturedFragment() {

    override var screenName: String? = "section-audiobooks"

    companion object {
        fun newInstance() = FeaturedFragmentForAudiobooks()
    }

    override fun getCanShowSticker(): Boolean = EnvironmentUtil.showMediaTypeIcon()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Force show this fragment toolbar
        toolbar?.visibility = View.VISIBLE
        setupToolbar(Kite.string[R.string.title_featured_audiobooks])
        setHasOptionsMenu(true)
        showToolbarBackButton(true)
        showSearchIcon("audiobook")
    }

    override fun hasToolbarLogo(): Boolean = false

}
