/*
 * Hosts the complete-registration screen and hands back presses to the fragment field instead of
 * the default back behaviour.
 */
package br.com.brisatia.ubookapp.ui.activity

import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.fragment.HomeCompleteRegistrationFragment

class HomeCompleteRegistrationActivity : BaseActivity() {

    var fragment: HomeCompleteRegistrationFragment? = null

    override fun getFragmentInstance(): BaseFragment {
        return HomeCompleteRegistrationFragment.newInstance()
    }

    override fun onBackPressed() {
        // super is not called, so back navigation happens only if the fragment handles it.
        fragment?.onBackPressed()
    }
}
