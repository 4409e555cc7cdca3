package br.com.brisatia.ubookapp.utils

import com.brisatia.domain.ReferenceScreen

internal fun sendWebViewView(url: String, type: String, refScreen: ReferenceScreen?) {
    AppEvents.checkSession()
    // The prefix match covers https too, so only web URLs reach the trackers; the session is
    // still refreshed.
    if (!url.startsWith("http")) {
        return // non-http URLs are not tracked
    }
    FacebookUtils.onWebViewView(type, url, refScreen)
    FirebaseUtils.onWebViewView(type, url, refScreen)
    CleverTapUtils.onWebViewView(type, url, refScreen)
}
