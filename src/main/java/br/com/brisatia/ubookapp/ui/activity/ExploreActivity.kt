/*
 * Hosts the explore screen as this activity's single fragment, created by
 * ExploreFragment.newInstance with its two boolean flags set to true and false.
 */
package br.com.brisatia.ubookapp.ui.activity

import android.content.Context
import android.content.Intent
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.fragment.ExploreFragment

class ExploreActivity : BaseActivity() {

    companion object {

        @JvmStatic
        fun newIntent(context: Context?): Intent {
            return Intent(context, ExploreActivity::class.java)
        }
    }

    override fun getFragmentInstance(): BaseFragment {
        return ExploreFragment.newInstance(true, false);
    }
}
