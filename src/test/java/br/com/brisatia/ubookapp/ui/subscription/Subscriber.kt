package br.com.brisatia.ubookapp.ui.subscription

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import apiserver.ApiServer
import br.com.brisatia.ubookapp.Screen
import br.com.brisatia.ubookapp.background.Background
import com.brisatia.core.ApplicationCore
import com.brisatia.core.RecordJson
import com.brisatia.domain.Customer
import java.net.HttpURLConnection
import java.net.URL
import androidx.compose.ui.semantics.getOrNull
import org.json.JSONObject
import org.robolectric.shadows.ShadowDialog

/**
 * What the subscription tests share: a customer signed up on the API stand-in and logged in
 * through the core, the dialogs on show, and waiting for the screens' background calls.
 */
object Subscriber {
    const val PASSWORD = "segredo1"

    /**
     * Starts the program as a new user would (it lands on the intro screen), then logs [email] in
     * as the log-in does; answers the screen the start landed on. The core keeps the customer in
     * memory across the tests of one host, so the previous test's login is dropped first.
     */
    fun start(server: ApiServer, email: String): android.app.Activity {
        ApplicationCore.shared().setCustomer(RecordJson.fromJson(null, Customer::class.java))
        val first = br.com.brisatia.ubookapp.ProgramStart.launch(server)
        Background.logIn(server, email)
        return first
    }

    /**
     * Opens the plan list as the app's subscribe buttons do (a popup web view on the marketplace's
     * plans page) and answers the page's way into the app, its JavaScript interface.
     */
    fun openPlans(home: android.app.Activity): br.com.brisatia.ubookapp.web.WebAppInterface {
        br.com.brisatia.ubookapp.utils.AppUtil.goToSubscription(home, null, null, null, null)
        Screen.idle()
        val webView = ShadowDialog.getLatestDialog().findViewById<android.webkit.WebView>(br.com.brisatia.ubookapp.R.id.webView)
        return org.robolectric.Shadows.shadowOf(webView).getJavascriptInterface("AndroidApp") as br.com.brisatia.ubookapp.web.WebAppInterface
    }

    /** The current customer as the app holds it. */
    fun current(): Customer = ApplicationCore.shared().customer

    /** Logs [email] in again through the core, as a returning customer's login, to read what the server now holds. */
    fun logInAgain(email: String) {
        check(com.brisatia.systemservice.CustomerSystemService.login(email, PASSWORD, "test").response.success)
    }

    /** A catalog product as the API answers it. */
    fun product(server: ApiServer, catalogId: Long): com.brisatia.domain.Product {
        val answer = JSONObject(URL("http://127.0.0.1:${server.port()}/products/$catalogId").readText())
        return RecordJson.fromJson(answer.getJSONObject("data").getJSONObject("product"), com.brisatia.domain.Product::class.java)
    }

    /**
     * Runs the main thread until [done] holds, while the screens' calls run on their threads.
     * Compose measures what changed (a lazy list's items) when the screen draws, which the host
     * does not do on its own, so each round measures the Compose screens on show as a frame would.
     */
    fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what; dialogs: ${dialogTexts()}" }
            Screen.idle()
            androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry.getInstance()
                .getActivitiesInStage(androidx.test.runner.lifecycle.Stage.RESUMED)
                .forEach { measure(it.window.decorView) }
            Thread.sleep(20)
        }
        Screen.idle()
    }

    @OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)
    private fun measure(view: View) {
        if (view is androidx.compose.ui.node.RootForTest) view.measureAndLayoutForTest()
        if (view is ViewGroup) for (i in 0 until view.childCount) measure(view.getChildAt(i))
    }

    /** The texts of the dialogs on show, newest last. */
    fun dialogTexts(): List<String> {
        val out = mutableListOf<String>()
        ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { dialog ->
            dialog.window?.decorView?.let { collect(it, out) }
        }
        return out
    }

    /** Waits for a dialog that shows [text]. */
    fun waitForDialog(text: String) = waitFor("a dialog with \"$text\"") { dialogTexts().any { it.contains(text) } }

    /** Taps the view of the newest dialog on show that shows [text] (or the view that holds it). */
    fun tapInDialog(text: String) {
        val dialog = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing } ?: error("no dialog on show")
        var view: View? = find(dialog.window!!.decorView, text) ?: error("no \"$text\" in ${dialogTexts()}")
        while (view != null && !view.isClickable) view = view.parent as? View
        view!!.performClick()
        Screen.idle()
    }

    /** Taps the view whose id is [id] in the newest dialog on show. */
    fun tapInDialog(id: Int) {
        val dialog = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing } ?: error("no dialog on show")
        dialog.findViewById<View>(id).performClick()
        Screen.idle()
    }

    /** An answer of [server] for the logged customer, as the app's calls get it. */
    fun get(server: ApiServer, path: String): JSONObject {
        val connection = URL("http://127.0.0.1:${server.port()}$path").openConnection() as HttpURLConnection
        connection.setRequestProperty("Authorization", "Bearer ${current().token}")
        return JSONObject(connection.inputStream.bufferedReader().readText())
    }

    /** Whether a Compose node on screen is described as [description] (a cover, say). */
    fun composeDescribed(activity: android.app.Activity, description: String): Boolean {
        var found = false
        fun visit(node: androidx.compose.ui.semantics.SemanticsNode) {
            if (node.config.getOrNull(androidx.compose.ui.semantics.SemanticsProperties.ContentDescription)?.contains(description) == true) found = true
            node.children.forEach { visit(it) }
        }
        fun walk(view: View) {
            if (view is androidx.compose.ui.node.RootForTest) visit(view.semanticsOwner.unmergedRootSemanticsNode)
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(activity.window.decorView)
        return found
    }

    /** The visible view described as [description] (a cover, say), or null. */
    fun described(view: View, description: String): View? {
        if (view.visibility != View.VISIBLE) return null
        if (view.contentDescription?.toString() == description) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) described(view.getChildAt(i), description)?.let { return it }
        return null
    }

    private fun find(view: View, text: String): View? {
        if (view.visibility != View.VISIBLE) return null
        if (view is TextView && view.text.toString() == text) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), text)?.let { return it }
        return null
    }

    private fun collect(view: View, out: MutableList<String>) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) out += view.text.toString()
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), out)
    }
}
