/*
 * Hosts the login screen and keeps a reference to the fragment it creates, so that activity
 * results can be forwarded to it.
 */
package br.com.brisatia.ubookapp.ui.activity

import android.content.Context
import android.content.Intent
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.fragment.HomeLoginFragment

class HomeLoginActivity : BaseActivity() {

    companion object {
        fun newIntent(context: Context): Intent {
            return Intent(context, HomeLoginActivity::class.java);
        }
    }

    internal var fragment: HomeLoginFragment? = null

    override fun getFragmentInstance(): BaseFragment {
        // The field is set here so onActivityResult reaches the same fragment instance that is
        // handed to the base class.
        fragment = HomeLoginFragment.newInstance()
        return fragment as HomeLoginFragment
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarded after the base handling; if no fragment exists yet, the result is not passed
        // on.
        fragment?.onActivityResult(requestCode, resultCode, data)
    }
}
