// Stand-in for the Telnetro reader's internal a.a.b.g.b.TelnetroWebView (the Telnetro engine is not served).
package a.a.b.g.b

import android.annotation.SuppressLint
import android.content.Context
import android.view.ViewGroup
import android.webkit.WebView

/**
 * The WebView the reader page runs in, filling its parent. The page is a script application that
 * keeps its state in DOM storage and reaches the app only through the asset loader, so scripts and
 * DOM storage are on and file access is off.
 */
@SuppressLint("SetJavaScriptEnabled")
class TelnetroWebView(context: Context) : WebView(context) {
    init {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.allowFileAccess = false
    }
}
