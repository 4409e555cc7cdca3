/*
 * Opens search with an optional starting query and chooses one of two search screens from a
 * marketplace setting.
 */
package br.com.brisatia.ubookapp.ui.activity

import android.content.Context
import android.content.Intent
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.fragment.SearchFragment
import br.com.brisatia.ubookapp.ui.fragment.SearchFragmentNotFullContent
import com.brisatia.core.ApplicationCore

class SearchActivity : BaseActivity() {

    companion object {

        @JvmStatic
        fun newIntent(context: Context?, query: String?): Intent {
            val intent = Intent(context, SearchActivity::class.java)
            intent.putExtra("query", query)
            return intent
        }
    }

    override fun getFragmentInstance(): BaseFragment {
        // Null when newIntent was given no query; it is passed on unchanged.
        val arguments = intent.getStringExtra("query")
        return when {
            // With useGroupedSearch on, the query goes to SearchFragment; otherwise
            // SearchFragmentNotFullContent gets the query and null as its second argument.
            ApplicationCore.shared().marketplace.useGroupedSearch -> SearchFragment.newInstance(arguments)

            else -> SearchFragmentNotFullContent.newInstance(arguments, null)
        }
    }
}
