/*
 * Adapts the radio category list screen for the music variant. After the base view is built, it
 * hides the logo view and shows the account button. That button is tinted with the current theme's
 * toolbar icon color and opens the account screen when tapped. The toolbar is set up last.
 */
package br.com.brisatia.ubookapp.ui.radio.categorylist.views

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.utils.AppUtil
import com.cioccarellia.kite.Kite

class RadioCategoryListFragmentForBrisatiaMusic : RadioCategoryListFragment()
{
    override fun hasToolbarLogo() : Boolean
    {
        return (true)
    }

    override fun onViewCreated(view : View, savedInstanceState : Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)

        ivLogo
        ivLogo?.visibility = View.GONE

        // The button is looked up in the inflated root, so a layout without btAccount yields null
        // and the safe calls below skip the tint and the click wiring.
        val btAccountMusic = view.findViewById<ImageButton>(R.id.btAccount)

        btAccountMusic?.visibility = View.VISIBLE

        btAccountMusic?.setColorFilter(
                Kite.color[Application.instance.appData.currentTheme.toolbarIconColor].toInt()
        )

        btAccountMusic?.setOnClickListener{
            AppUtil.goToAccountActivity(activity)
        }

        setupToolbar("")
    }

    companion object
    {
        fun newInstance() : RadioCategoryListFragmentForBrisatiaMusic
        {
            return (RadioCategoryListFragmentForBrisatiaMusic())
        }
    }
}
