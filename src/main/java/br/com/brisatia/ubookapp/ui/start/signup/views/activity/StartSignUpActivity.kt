/*
 * Hosts the sign-up screen: newIntent builds an explicit intent that launches this activity.
 */
package br.com.brisatia.ubookapp.ui.start.signup.views.activity

import android.content.Context
import android.content.Intent
import br.com.brisatia.ubookapp.ui.activity.BaseActivity
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.start.signup.views.StartSignUpFragment

class StartSignUpActivity : BaseActivity() {

    private lateinit var fragment: StartSignUpFragment

    override fun getFragmentInstance(): BaseFragment {
        // Each call creates a new fragment and overwrites the stored one, so reading fragment
        // before the first call throws.
        fragment = StartSignUpFragment.newInstance()
        return fragment
    }

    companion object {
        fun newIntent(context: Context): Intent {
            return Intent(context, StartSignUpActivity::class.java)
        }
    }

}
