/*
 * Hosts the login screen: newIntent builds an explicit intent for this activity, and
 * getFragmentInstance creates a new StartLoginFragment and keeps it in fragment, which stays null
 * until that method runs.
 */
package br.com.brisatia.ubookapp.ui.start.login.views.activity

import android.content.Context
import android.content.Intent
import br.com.brisatia.ubookapp.ui.activity.BaseActivity
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.start.login.views.StartLoginFragment

class StartLoginActivity : BaseActivity() {

    companion object {
        fun newIntent(context: Context): Intent {
            return Intent(context, StartLoginActivity::class.java)
        }
    }

    internal var fragment: StartLoginFragment? = null

    override fun getFragmentInstance(): BaseFragment {
        return StartLoginFragment.newInstance().also {
            fragment = it
        }
    }
}
