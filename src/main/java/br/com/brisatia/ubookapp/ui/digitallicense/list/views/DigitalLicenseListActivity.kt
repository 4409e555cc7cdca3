/*
 * Hosts the digital license list screen by handing BaseActivity a new DigitalLicenseListFragment,
 * and offers newIntent so callers can start it.
 */
package br.com.brisatia.ubookapp.ui.digitallicense.list.views

import android.content.Context
import android.content.Intent

import br.com.brisatia.ubookapp.ui.activity.BaseActivity
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment

class DigitalLicenseListActivity : BaseActivity()  {

    override fun getFragmentInstance(): BaseFragment {

        return DigitalLicenseListFragment.newInstance()
    }

    companion object {
        @JvmStatic
        fun newIntent(context: Context?): Intent {
            // Explicit intent naming this activity; the context may be null.
            return Intent(context, DigitalLicenseListActivity::class.java)
        }
    }
}
