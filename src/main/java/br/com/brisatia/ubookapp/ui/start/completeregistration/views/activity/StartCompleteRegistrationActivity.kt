/*
 * Hosts the registration completion fragment and sends back presses to it instead of using the
 * activity's default back handling.
 */
package br.com.brisatia.ubookapp.ui.start.completeregistration.views.activity

import br.com.brisatia.ubookapp.ui.activity.BaseActivity
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.start.completeregistration.views.StartCompleteRegistrationFragment

class StartCompleteRegistrationActivity : BaseActivity() {
    override fun getFragmentInstance(): BaseFragment {
        // Stores the created fragment so onBackPressed can reach it, and each later call replaces
        // the stored reference.
        return StartCompleteRegistrationFragment.newInstance().also { fragment = it }
    }

    /**
     * Assigned when the fragment instance is created; back presses are forwarded to it.
     */
    var fragment: StartCompleteRegistrationFragment? = null

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Super is not called, so while fragment is null a back press does nothing.
        fragment?.onBackPressed()
    }
}
