/*
 * Hosts the associate-account fragment in BaseActivity and recolors the status bar when either
 * environment check in EnvironmentHelper passes.
 */
package br.com.brisatia.ubookapp.ui.activity

import android.content.Context
import android.content.Intent
import br.com.brisatia.ubookapp.ui.fragment.AssociateAccountFragment
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.utils.UIUtil
import com.brisatia.helper.EnvironmentHelper

class AssociateAccountActivity : BaseActivity() {
    /**
     * Holds the fragment built by getFragmentInstance; it stays null until the base class asks for
     * it.
     */
    internal var fragment: AssociateAccountFragment? = null
    override fun getFragmentInstance(): BaseFragment {
        fragment = AssociateAccountFragment.newInstance()
        return fragment!!
    }

    override fun createAll() {
        super.createAll()
        // Runs after super.createAll, so the status bar color is set only once base setup is done.
        if (EnvironmentHelper.isBrisatiaKids() || EnvironmentHelper.isPequenosLeitores()) {
            UIUtil.setStatusBarColorForKids(this)
        }
    }

    companion object {
        fun newIntent(context: Context): Intent {
            return Intent(context, AssociateAccountActivity::class.java)
        }
    }
}
