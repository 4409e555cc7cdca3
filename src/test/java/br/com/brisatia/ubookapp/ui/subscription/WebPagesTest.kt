/*
 * Opens the voucher screen through the plans page, taps its terms link and checks the URL that the
 * web view screen loaded. The expected address is built from the test server's port, so the app's
 * marketplace address must point at the test server.
 */
package br.com.brisatia.ubookapp.ui.subscription

import android.webkit.WebView
import br.com.brisatia.ubookapp.ProgramRunner
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.Screen
import br.com.brisatia.ubookapp.ServerTest
import br.com.brisatia.ubookapp.ui.activity.WebViewActivity
import br.com.brisatia.ubookapp.ui.start.AccountSteps
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/**
 * Web pages: the voucher's terms open in the web view screen, which loads the marketplace's
 * address.
 */
@RunWith(ProgramRunner::class)
class WebPagesTest : ServerTest() {
    @Test
    fun theTermsOpenAtTheMarketplaceAddress() {
        val account = AccountSteps.openAccount(logInFromStart(newAccount()))
        val voucher = Subscriber.openVoucher(account)

        Screen.tap(voucher, R.id.link_user_terms_voucher)

        val terms = Screen.next(voucher) as WebViewActivity
        // Robolectric's WebView shadow records the last URL loaded into it.
        val url = shadowOf(terms.findViewById<WebView>(R.id.webView)).lastLoadedUrl
        assertEquals("http://127.0.0.1:${server.port()}/termosDeUso/?target=app", url)
    }
}
