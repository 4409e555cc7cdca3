/*
 * Builds an explicit intent that opens this activity, whose override returns a fresh
 * MarketplaceListFragment from that fragment's own factory.
 */
package br.com.brisatia.ubookapp.ui.start.marketplace.views.activity

import android.content.Context
import android.content.Intent
import br.com.brisatia.ubookapp.ui.activity.BaseActivity
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.start.marketplace.views.MarketplaceListFragment

class MarketplaceListActivity : BaseActivity() {

    /**
     * A new fragment instance is made on every call.
     */
    override fun getFragmentInstance(): BaseFragment {
        return MarketplaceListFragment.newInstance()
    }

    companion object {

        fun newIntent(context: Context): Intent {
            return Intent(context, MarketplaceListActivity::class.java)
        }

    }

}
