/*
 * Hosts the marketplace list as this activity's single fragment; newIntent builds a plain launch
 * intent with no extras, since MarketplaceListFragment.newInstance takes no arguments.
 */
package br.com.brisatia.ubookapp.ui.activity

import android.content.Context
import android.content.Intent
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.fragment.MarketplaceListFragment

class MarketplaceListActivity : BaseActivity() {

    companion object {

        fun newIntent(context: Context): Intent {
            return Intent(context, MarketplaceListActivity::class.java)
        }
    }

    override fun getFragmentInstance(): BaseFragment {
        return MarketplaceListFragment.newInstance()
    }
}
