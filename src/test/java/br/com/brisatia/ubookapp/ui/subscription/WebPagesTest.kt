package br.com.brisatia.ubookapp.ui.subscription

import android.webkit.WebView
import br.com.brisatia.ubookapp.ProgramRunner
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.Screen
import br.com.brisatia.ubookapp.ServerTest
import br.com.brisatia.ubookapp.ui.activity.WebViewActivity
import br.com.brisatia.ubookapp.ui.start.AccountSteps
import com.facebook.FacebookSdk
import com.facebook.LoggingBehavior
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

/**
 * Web pages: the voucher's terms open in the web view screen, which loads the marketplace's
 * address; the plans page is reported to the trackers as a web view view; two reloads of the
 * customer that the plans page asks for at once leave no progress dialog on show.
 */
@RunWith(ProgramRunner::class)
class WebPagesTest : ServerTest() {
    @Test
    fun theTermsOpenAtTheMarketplaceAddress() {
        val account = AccountSteps.openAccount(logInFromStart(newAccount()))
        val voucher = Subscriber.openVoucher(account)

        Screen.tap(voucher, R.id.link_user_terms_voucher)

        val terms = Screen.next(voucher) as WebViewActivity
        val url = shadowOf(terms.findViewById<WebView>(R.id.webView)).lastLoadedUrl
        assertEquals("http://127.0.0.1:${server.port()}/termosDeUso/?target=app", url)
    }

    @Test
    fun thePlansPageIsReportedAsAWebViewView() {
        // Facebook's SDK writes each app event it creates to the log when asked to.
        FacebookSdk.setIsDebugEnabled(true)
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS)
        val account = AccountSteps.openAccount(logInFromStart(newAccount()))

        Subscriber.openPlans(account)

        Screen.waitFor("the web view view event") {
            ShadowLog.getLogs().any { it.msg.contains("Created app event") && it.msg.contains("WebViewView") }
        }
    }

    @Test
    fun twoReloadsAtOnceLeaveNoProgressDialog() {
        val plans = Subscriber.openPlans(AccountSteps.openAccount(logInFromStart(newAccount())))
        fun progress() = ShadowDialog.getShownDialogs().filter { it.findViewById<android.view.View>(R.id.dialog_progress_bar) != null }
        val before = progress().size

        plans.updateCustomerData()
        plans.updateCustomerData()

        Screen.waitFor("both reloads, with no progress dialog left on show", millis = 20_000) {
            progress().size >= before + 2 && progress().none { it.isShowing }
        }
    }
}
