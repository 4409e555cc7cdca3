/*
 * Builds the intent that carries a page's address, optional title, request method and post data.
 * When the activity is created, those extras become a WebViewFragment again, and any extra that is
 * missing gets a default.
 */
package br.com.brisatia.ubookapp.ui.activity

import android.content.Context
import android.content.Intent

import br.com.brisatia.ubookapp.enums.InternalUrlWebMethodType
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.fragment.WebViewFragment

/**
 * Hosts WebViewFragment on the address, title, method and post data that the intent carries,
 * under the extra names the fragment reads.
 */
class WebViewActivity : BaseActivity() {

    companion object {
        /**
         * Adds the title to the untitled intent. A null title is stored as null, so
         * getFragmentInstance later reads it back as absent and picks the untitled fragment.
         */
        fun newIntent(context: Context, url: String?, title: String?, methodType: InternalUrlWebMethodType, postData: String): Intent =
            newIntent(context, url, methodType, postData).putExtra(WebViewFragment.EXTRA_PARAM_TITLE, title)

        fun newIntent(context: Context, url: String?, methodType: InternalUrlWebMethodType, postData: String): Intent =
            Intent(context, WebViewActivity::class.java)
                .putExtra(WebViewFragment.EXTRA_PARAM_URL, url)
                .putExtra(WebViewFragment.EXTRA_PARAM_METHOD_TYPE, methodType)
                .putExtra(WebViewFragment.EXTRA_PARAM_POST_DATA, postData)
    }

    override fun getFragmentInstance(): BaseFragment {
        val url = intent.getStringExtra(WebViewFragment.EXTRA_PARAM_URL) ?: ""
        val title = intent.getStringExtra(WebViewFragment.EXTRA_PARAM_TITLE)
        // A missing method extra, or one of another type, falls back to GET. A missing address or
        // missing post data becomes an empty string.
        val methodType = intent.getSerializableExtra(WebViewFragment.EXTRA_PARAM_METHOD_TYPE) as? InternalUrlWebMethodType
            ?: InternalUrlWebMethodType.GET
        val postData = intent.getStringExtra(WebViewFragment.EXTRA_PARAM_POST_DATA) ?: ""

        return if (title == null) WebViewFragment.newInstance(url, methodType, postData)
        else WebViewFragment.newInstance(url, title, methodType, postData)
    }
}
