// Stand-in for the Telnetro reader's internal a.a.a.a.TelnetroWebViewClient (the Telnetro engine is not served).
package a.a.a.a

import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import androidx.webkit.WebViewAssetLoader
import androidx.webkit.WebViewClientCompat

/**
 * Serves the reader page's requests from the asset loader (the app's assets and the publication
 * data sources) and reports a crash of the renderer process instead of letting it end the app.
 */
class TelnetroWebViewClient(
    private val assetLoader: WebViewAssetLoader,
) : WebViewClientCompat() {

    /** Called after the WebView's renderer process died; the WebView must not be used again. */
    var onRendererCrash: (() -> Unit)? = null

    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? =
        assetLoader.shouldInterceptRequest(request.url)

    override fun onRenderProcessGone(view: WebView, detail: RenderProcessGoneDetail): Boolean {
        onRendererCrash?.invoke()
        // Handled: the app lives on, and the callback decides what replaces the dead view.
        return true
    }
}
