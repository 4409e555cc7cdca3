/*
 * Passes a search query string through the intent extra "query" into the NewsSearchFragment that
 * BaseActivity hosts.
 */
package br.com.brisatia.ubookapp.ui.activity

import android.content.Context
import android.content.Intent
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.fragment.NewsSearchFragment

class NewsSearchActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun newIntent(
            context: Context?,
            query: String?
        ) : Intent {
            val intent = Intent(context, NewsSearchActivity::class.java)
            intent.putExtra("query", query)
            return intent
        }
    }

    override fun getFragmentInstance(): BaseFragment {
        // Returns null when the extra is missing; the fragment then receives null.
        val query = intent.getStringExtra("query")
        return NewsSearchFragment.newInstance(query)
    }

}
