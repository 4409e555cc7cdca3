/*
 * Tests log-in by e-mail and the forgotten-password page. One test meets each failure in turn: an
 * empty form, an unknown e-mail and a wrong password, each with its own message. It then logs in
 * with the right password and checks that the core's customer and the server's session agree. The
 * other test opens the forgotten-password page from the log-in screen and checks the address its
 * web view loaded.
 */
package br.com.brisatia.ubookapp.ui.start

import android.webkit.WebView
import br.com.brisatia.ubookapp.ProgramRunner
import br.com.brisatia.ubookapp.ProgramStart
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.Screen
import br.com.brisatia.ubookapp.ServerTest
import br.com.brisatia.ubookapp.ui.activity.WebViewActivity
import br.com.brisatia.ubookapp.ui.start.AccountSteps.expectMessage
import br.com.brisatia.ubookapp.ui.start.AccountSteps.reachesMain
import br.com.brisatia.ubookapp.ui.start.AccountSteps.open
import br.com.brisatia.ubookapp.ui.start.login.views.activity.StartLoginActivity
import com.brisatia.core.ApplicationCore
import com.brisatia.helper.CustomerHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/**
 * Log-in by e-mail from the intro's log-in button, each wrong try with its own message, and the
 * forgotten-password page that the log-in screen opens: the web view screen loading the
 * marketplace's form.
 */
@RunWith(ProgramRunner::class)
class LoginTest : ServerTest() {
    /**
     * Each test starts with no remembered customer, so the intro shows its log-in button.
     */
    @get:Rule
    val newUser = AccountSteps.NewUser()

    @Test
    fun aCustomerLogsInByEmailAfterAnEmptyAnUnknownAndAWrongTry() {
        val intro = ProgramStart.launch(server)
        val login = open(intro, intro.getString(R.string.button_login))
        assertEquals(StartLoginActivity::class.java, login.javaClass)
        val button = login.getString(R.string.button_login)

        // With nothing typed, the e-mail check fails first.
        Screen.tap(login, button)
        expectMessage(login.getString(R.string.email_not_set))

        // An e-mail the server has no account for gives the user-not-found message, not the
        // wrong-password one.
        Screen.typeCompose(login, 0, "nobody@brisatia.test")
        Screen.typeCompose(login, 1, "demo1234")
        Screen.tap(login, button)
        expectMessage(login.getString(R.string.user_not_found))

        // The demo account exists, so the wrong password is the only thing that fails here.
        Screen.typeCompose(login, 0, "demo@brisatia.test")
        Screen.typeCompose(login, 1, "wrong-password")
        Screen.tap(login, button)
        expectMessage(login.getString(R.string.login_fail))
        // A failed try leaves no customer logged in.
        assertFalse(CustomerHelper.isLogged())

        // Only the password is typed again; field 0 still holds the demo e-mail.
        Screen.typeCompose(login, 1, "demo1234")
        Screen.tap(login, button)
        reachesMain(login)

        val customer = ApplicationCore.shared().customer
        assertEquals("demo@brisatia.test", customer.email)
        // The token the app got must be a session the server holds.
        assertTrue("the server holds the session", server.store().loggedIn(customer.token))
    }

    @Test
    fun theForgottenPasswordPageLoadsTheMarketplaceForm() {
        val intro = ProgramStart.launch(server)
        val login = open(intro, intro.getString(R.string.button_login))

        // The forgotten-password button opens its own screen.
        val page = open(login, login.getString(R.string.button_forgot_password))

        assertEquals(WebViewActivity::class.java, page.javaClass)
        // The page's web view loads the marketplace's form for a forgotten password.
        val loaded = shadowOf(page.findViewById<WebView>(R.id.webView)).lastLoadedUrl
        // The address is built from the test server's host and port, with target=app.
        assertEquals("http://127.0.0.1:${server.port()}/forgotPassword/?target=app", loaded)
    }
}
