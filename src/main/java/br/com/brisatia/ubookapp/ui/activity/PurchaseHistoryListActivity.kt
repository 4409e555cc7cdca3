/*
 * Hosts the purchase history list as this activity's single fragment; newIntent takes a nullable
 * context and, through @JvmStatic, can be called from Java as a static method.
 */
package br.com.brisatia.ubookapp.ui.activity

import android.content.Context
import android.content.Intent
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.fragment.PurchaseHistoryListFragment

class PurchaseHistoryListActivity : BaseActivity() {

    companion object {

        @JvmStatic
        fun newIntent(context: Context?): Intent {
            return Intent(context, PurchaseHistoryListActivity::class.java)
        }
    }

    override fun getFragmentInstance(): BaseFragment {
        return PurchaseHistoryListFragment.newInstance()
    }
}
