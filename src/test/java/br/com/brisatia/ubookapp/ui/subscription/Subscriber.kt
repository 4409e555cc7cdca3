/*
 * Collects steps that the subscription tests repeat, as calls on one object that keeps no state of
 * its own. Navigation goes through the account screen's buttons and options, waiting with
 * Screen.waitFor before each tap. The plans page is driven through the JavaScript interface
 * registered on its web view, not by clicking inside the page. The customer is read from the core
 * for what the app holds, and logInAgain refreshes it from the server. Products are fetched from
 * the test server's HTTP API.
 */
package br.com.brisatia.ubookapp.ui.subscription

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import apiserver.ApiServer
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.Screen
import br.com.brisatia.ubookapp.ui.activity.VoucherActivity
import br.com.brisatia.ubookapp.ui.start.AccountSteps
import com.brisatia.core.ApplicationCore
import com.brisatia.core.RecordJson
import com.brisatia.domain.Customer
import java.net.URL
import org.json.JSONObject
import org.robolectric.shadows.ShadowDialog

/**
 * What the subscription tests share: the plans page's way into the app, the customer as the app
 * holds it and as the server now holds it, a catalog product, and waiting for a message dialog.
 */
object Subscriber {
    /**
     * Opens the plan list with the account screen's subscribe button (a popup web view on the
     * marketplace's plans page) and answers the page's way into the app, its JavaScript interface.
     */
    fun openPlans(account: android.app.Activity): br.com.brisatia.ubookapp.web.WebAppInterface {
        val subscribe = account.getString(R.string.account_logged_in_subscribe_button)
        Screen.waitFor("the account's subscribe button") { Screen.shows(account, subscribe) }
        Screen.tap(account, subscribe)
        // The plans open in a dialog, the latest one shown, and its web view carries the
        // interface.
        val webView = ShadowDialog.getLatestDialog().findViewById<android.webkit.WebView>(R.id.webView)
        // The interface registered under the name AndroidApp is the one the page calls; the cast
        // fails if another type is registered there.
        return org.robolectric.Shadows.shadowOf(webView).getJavascriptInterface("AndroidApp") as br.com.brisatia.ubookapp.web.WebAppInterface
    }

    /** The voucher screen, as the plans page's voucher button opens it. */
    fun openVoucher(account: android.app.Activity): VoucherActivity {
        openPlans(account).goToSubscriptionByMethod("voucher", "")
        // Lets the voucher activity start before Screen.next takes it.
        Screen.idle()
        return Screen.next(account) as VoucherActivity
    }

    /** The purchase history, as the account screen's option opens it (offered once the account bought a title). */
    fun openPurchaseHistory(account: android.app.Activity): android.app.Activity {
        // The option's label differs by environment, so the label to wait for is chosen first.
        val option = if (com.brisatia.helper.EnvironmentHelper.isBrisatia()) R.string.account_option_purchase_history_for_brisatia
            else R.string.account_option_purchase_history
        Screen.waitFor("the account's options") { Screen.shows(account, account.getString(option)) }
        return AccountSteps.open(account, account.getString(option))
    }

    /** The current customer as the app holds it. */
    fun current(): Customer = ApplicationCore.shared().customer

    /** Logs [email] in again through the core, as a returning customer's login, to read what the server now holds. */
    fun logInAgain(email: String) {
        // check throws if the log-in fails, so a caller never goes on reading the old customer.
        check(com.brisatia.systemservice.CustomerSystemService.login(email, br.com.brisatia.ubookapp.ServerTest.PASSWORD, "test").response.success)
    }

    /** A catalog product as the API answers it. */
    fun product(server: ApiServer, catalogId: Long): com.brisatia.domain.Product {
        // Fetches the product straight from the test server's port and maps data.product to the
        // domain type.
        val answer = JSONObject(URL("http://127.0.0.1:${server.port()}/products/$catalogId").readText())
        return RecordJson.fromJson(answer.getJSONObject("data").getJSONObject("product"), com.brisatia.domain.Product::class.java)
    }

    /** Whether a view or Compose node on [activity] is described as [description] (a title's cover). */
    fun showsDescribed(activity: android.app.Activity, description: String) =
        Screen.findView(activity.window.decorView) { it.contentDescription?.toString() == description } != null ||
            Screen.nodes(activity).any { it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains(description) == true }

    /** Waits for a dialog that shows [text]. */
    fun waitForDialog(text: String) = Screen.waitFor("a dialog with \"$text\"") { Screen.dialogTexts().any { it.contains(text) } }
}
