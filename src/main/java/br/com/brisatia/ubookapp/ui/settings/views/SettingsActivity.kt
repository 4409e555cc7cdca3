/*
 * Shows the settings screen by supplying SettingsFragment as its content. After the base setup in
 * createAll, it hides the action bar and, only in two app variants, recolors the status bar.
 */
package br.com.brisatia.ubookapp.ui.settings.views

import android.content.Context
import android.content.Intent

import br.com.brisatia.ubookapp.ui.activity.BaseActivity
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.utils.UIUtil

import com.brisatia.helper.EnvironmentHelper

/**
 * Activity para exibicao da tela de configuracoes
 */
class SettingsActivity : BaseActivity() {
    override fun getFragmentInstance(): BaseFragment {
        return SettingsFragment.newInstance()
    }

    override fun createAll() {
        super.createAll()

        supportActionBar?.hide()
        // The kids status bar color is applied when either environment check is true; otherwise
        // the status bar is left as the base setup made it.
        if (EnvironmentHelper.isBrisatiaKids() || EnvironmentHelper.isPequenosLeitores()) {
            UIUtil.setStatusBarColorForKids(this)
        }
    }

    companion object {
        /**
         * The caller's context, which may be null, is passed straight to the Intent constructor.
         */
        fun newIntent(context: Context?): Intent {
            return Intent(context, SettingsActivity::class.java)
        }
    }
}
