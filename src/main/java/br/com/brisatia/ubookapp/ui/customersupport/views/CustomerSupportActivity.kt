/*
 * Hosts the customer support screen. newIntent packs a toolbar title and a selected category into
 * intent extras. getFragmentInstance reads them back, turning a missing extra into an empty
 * string, and builds the fragment it also keeps in the fragment field.
 */
package br.com.brisatia.ubookapp.ui.customersupport.views

import android.content.Context
import android.content.Intent

import br.com.brisatia.ubookapp.ui.activity.BaseActivity
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment

class CustomerSupportActivity : BaseActivity() {
    internal var fragment: CustomerSupportFragment? = null

    override fun getFragmentInstance(): BaseFragment {
        val toolbarTitle = intent.getStringExtra("toolbarTitle") ?: ""
        val selectedCategory = intent.getStringExtra("selectedCategory") ?: ""
        return CustomerSupportFragment.newInstance(toolbarTitle, selectedCategory).also { fragment = it }
    }

    companion object {
        fun newIntent(context: Context?, toolbarTitle: String, selectedCategory: String): Intent {
            return Intent(context, CustomerSupportActivity::class.java).apply {
                // These keys must match the ones getFragmentInstance reads, or both values arrive
                // empty.
                putExtra("toolbarTitle", toolbarTitle)
                putExtra("selectedCategory", selectedCategory)
            }
        }
    }
}
