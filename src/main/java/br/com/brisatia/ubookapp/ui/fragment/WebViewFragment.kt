/*
 * Shows a web page inside a fragment. A factory packs the URL, an optional title, the request
 * method and the POST body into the arguments bundle, and onGetArguments reads them back into
 * fields. bindAll then loads the page into the WebView that createAll found. The toolbar starts
 * with the passed title and switches to the page's own title each time a page finishes loading,
 * and back handling goes to UIUtil.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.enums.InternalUrlWebMethodType
import br.com.brisatia.ubookapp.utils.ParcelableUtil.Companion.serializable
import br.com.brisatia.ubookapp.utils.UIUtil

class WebViewFragment : BaseFragment() {

    companion object
    {
        const val EXTRA_PARAM_URL = "url"
        const val EXTRA_PARAM_TITLE = "title"
        const val EXTRA_PARAM_METHOD_TYPE = "methodType"
        const val EXTRA_PARAM_POST_DATA = "postData"

        // Stores no title, so the toolbar starts from a null title until the first page finishes
        // and its document title takes over.
        fun newInstance(url:String, methodType: InternalUrlWebMethodType, postData: String) : WebViewFragment
        {
            val arguments = Bundle()
            arguments.putString(EXTRA_PARAM_URL, url)
            arguments.putSerializable(EXTRA_PARAM_METHOD_TYPE, methodType)
            arguments.putString(EXTRA_PARAM_POST_DATA, postData)

            val fragment = WebViewFragment()
            fragment.arguments = arguments
            return fragment
        }

        fun newInstance(url:String, title: String, methodType: InternalUrlWebMethodType, postData: String) : WebViewFragment
        {
            val arguments = Bundle()
            arguments.putString(EXTRA_PARAM_URL, url)
            arguments.putString(EXTRA_PARAM_TITLE, title)
            arguments.putSerializable(EXTRA_PARAM_METHOD_TYPE, methodType)
            arguments.putString(EXTRA_PARAM_POST_DATA, postData)

            val fragment = WebViewFragment()
            fragment.arguments = arguments
            return fragment
        }
    }

    private var title: String? = null
    private var url: String? = null
    private var methodType: InternalUrlWebMethodType? = null
    private var postData: String = ""

    override fun getFragmentLayout(): Int
    {
        return R.layout.fragment_webview
    }

    override fun onGetArguments(arguments: Bundle)
    {
        super.onGetArguments(arguments)

        title = arguments.getString(EXTRA_PARAM_TITLE)
        url = arguments.getString(EXTRA_PARAM_URL)
        methodType = arguments.serializable<InternalUrlWebMethodType>(EXTRA_PARAM_METHOD_TYPE)
        // A missing body becomes an empty string, so postData is never null when it is encoded
        // later.
        postData = arguments.getString(EXTRA_PARAM_POST_DATA) ?: ""
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar(title)
        setHasOptionsMenu(true)

        showToolbarBackButton(true)
    }

    private var webView: WebView? = null

    override fun createAll(view: View)
    {
        super.createAll(view)

        webView = view.findViewById(R.id.webView)
    }

    override fun bindAll(view: View)
    {
        super.bindAll(view)

        // If createAll found no view with this id, webView is null and no page is set up or
        // loaded.
        webView?.let { webView ->

            val settings = webView.settings
            settings.javaScriptEnabled = true

            webView.webViewClient = object : WebViewClient() {
                // Runs after every finished load, including links followed inside the page, so the
                // toolbar tracks the page on screen; a page with no title leaves the toolbar as it
                // was.
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)

                    view?.title?.let {
                        setupToolbar(it)
                    }
                }
            }

            // Only POST sends a body; GET and a null methodType both go to loadUrl, and a null url
            // loads nothing in either branch.
            if(methodType == InternalUrlWebMethodType.POST)
            {
                if(postData.isEmpty())
                    postData = ""

                url?.let {
                    // toByteArray encodes the body as UTF-8, so a body of "a=1" is sent as three
                    // bytes.
                    webView.postUrl(it, postData.toByteArray())
                }
            }else{
                url?.let {
                    webView.loadUrl(it)
                }
            }
        }
    }

    override fun hasToolbarLogo(): Boolean {

        return false
    }

    override fun onBackPressed(): Boolean {

        return UIUtil.dismissCheckingParent(this)
    }
}
