/*
 * Hosts the main settings screen as this activity's single fragment, launched through a plain
 * intent from newIntent with no extras.
 */
package br.com.brisatia.ubookapp.ui.activity

import android.content.Context
import android.content.Intent
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.fragment.MainSettingsFragment

class SettingsActivity : BaseActivity() {

    companion object {

        fun newIntent(context: Context?): Intent {
            return Intent(context, SettingsActivity::class.java)
        }
    }

    override fun getFragmentInstance(): BaseFragment {
        return MainSettingsFragment.newInstance()
    }
}
