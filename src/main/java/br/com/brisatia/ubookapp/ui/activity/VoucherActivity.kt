/*
 * Opens the voucher screen: newIntent targets this activity, which supplies a new VoucherFragment
 * as its content fragment.
 */
package br.com.brisatia.ubookapp.ui.activity

import android.content.Context
import android.content.Intent

import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.fragment.VoucherFragment

class VoucherActivity : BaseActivity() {

    companion object {
        fun newIntent(context: Context) = Intent(context, VoucherActivity::class.java)
    }

    /**
     * Builds a fresh fragment each call and needs no intent extras.
     */
    override fun getFragmentInstance(): BaseFragment = VoucherFragment.newInstance()
}
