package br.com.brisatia.ubookapp.ui.subscription

import android.webkit.WebView
import br.com.brisatia.ubookapp.ProgramRunner
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.Screen
import br.com.brisatia.ubookapp.ServerTest
import br.com.brisatia.ubookapp.ui.activity.VoucherActivity
import br.com.brisatia.ubookapp.ui.activity.WebViewActivity
import br.com.brisatia.ubookapp.ui.start.AccountSteps
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/**
 * Web pages: the terms open in the web view screen at the marketplace's address, where the API
 * stand-in serves a plain page.
 */
@RunWith(ProgramRunner::class)
class WebPagesTest : ServerTest() {
    @Test
    fun theTermsOpenAtTheMarketplaceAddressWhereThePageIsServed() {
        val account = AccountSteps.openAccount(logInFromStart(newAccount()))
        Subscriber.openPlans(account).goToSubscriptionByMethod("voucher", "")
        Screen.idle()
        val voucher = Screen.next(account) as VoucherActivity

        Screen.tap(voucher, R.id.link_user_terms_voucher)

        val terms = Screen.next(voucher) as WebViewActivity
        val url = shadowOf(terms.findViewById<WebView>(R.id.webView)).lastLoadedUrl
        assertEquals("http://127.0.0.1:${server.port()}/termosDeUso/?target=app", url)
        assertTrue(URL(url).readText().contains("<h1>Termos de uso</h1>"))
    }
}
