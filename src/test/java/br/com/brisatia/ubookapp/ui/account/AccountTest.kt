/*
 * Runs on a ReturningCustomerTest, whose customer is already logged in, with an
 * AccountSteps.NewUser rule around the test. The single test walks the account screen in a fixed
 * order. It waits for the profile details loaded from the server, then opens the my-data popup. It
 * links and unlinks a Google account, checking the server's record after each step, and logs out
 * last. The order matters because the log-out ends the session whose token is read at the start,
 * and the server must no longer hold that token afterwards.
 */
package br.com.brisatia.ubookapp.ui.account

import android.view.View
import android.webkit.WebView
import br.com.brisatia.ubookapp.ProgramRunner
import br.com.brisatia.ubookapp.ProgramStart
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.ReturningCustomerTest
import br.com.brisatia.ubookapp.Screen
import br.com.brisatia.ubookapp.ui.activity.AssociateAccountActivity
import br.com.brisatia.ubookapp.ui.activity.MainActivity
import br.com.brisatia.ubookapp.ui.account.profile.views.activity.AccountProfileActivity
import br.com.brisatia.ubookapp.ui.start.AccountSteps
import br.com.brisatia.ubookapp.ui.start.AccountSteps.answerGoogle
import br.com.brisatia.ubookapp.ui.start.AccountSteps.nextScreen
import br.com.brisatia.ubookapp.ui.start.AccountSteps.open
import br.com.brisatia.ubookapp.ui.start.AccountSteps.tapInDialog
import br.com.brisatia.ubookapp.ui.start.intro.views.activity.StartIntroActivity
import com.brisatia.core.ApplicationCore
import com.brisatia.helper.CustomerHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowDialog

/**
 * The account screen (what the main screen's account button opens), for a returning customer:
 * name, e-mail and plan as the server holds them, "my data", a Google account linked and
 * unlinked, and the log-out back to the intro.
 */
@RunWith(ProgramRunner::class)
class AccountTest : ReturningCustomerTest() {
    /**
     * As a JUnit rule, it wraps each test here with whatever set-up and tear-down NewUser defines.
     */
    @get:Rule
    val newUser = AccountSteps.NewUser()

    @Test
    fun aReturningCustomerSeesTheAccountLinksGoogleAndLogsOut() {
        // A returning customer (logged in before the program starts, which then opens the main screen).
        val token = ApplicationCore.shared().customer.token
        // The token read just above belongs to the session started before launch; the last
        // assertion asks the server about it again.
        val main = ProgramStart.launch(server)
        assertEquals(MainActivity::class.java, main.javaClass)
        val account = AccountSteps.openAccount(main)
        assertEquals(AccountProfileActivity::class.java, account.javaClass)

        // The profile arrives from the server after the screen opens, so the test waits for the
        // e-mail and then checks the other fields at once.
        Screen.waitFor("the account") { Screen.shows(account, "demo@brisatia.test") }
        assertTrue(Screen.shows(account, "Leitora Demo"))
        // The no-subscription caption shows because this customer was not made a subscriber.
        assertTrue(Screen.shows(account, account.getString(R.string.no_subscription_caption)))

        // "My data" opens the marketplace's page in the web popup (which posts the session's token
        // to it; the host's web view keeps no record of a post).
        Screen.tap(account, account.getString(R.string.account_option_go_to_my_data))
        val popup = ShadowDialog.getLatestDialog()
        assertTrue(popup.isShowing && popup.findViewById<WebView>(R.id.webView) != null)
        // Dismissed, so the later taps reach the account screen rather than the dialog.
        popup.dismiss()

        val linked = open(account, account.getString(R.string.profile_associate_parental_control))
        assertEquals(AssociateAccountActivity::class.java, linked.javaClass)
        // The same row links Google when no account is linked and unlinks it when one is.
        Screen.tap(linked, R.id.llGoogleAssociation)
        answerGoogle(linked, "google:g-5:leitora@gmail.test")
        Screen.waitFor("Google linked") { linked.findViewById<View>(R.id.tvDisassociateGoogle).visibility == View.VISIBLE }
        // The server's record of the account, not only the screen, must show the link.
        assertEquals(true, server.store().customer("demo@brisatia.test")!!["hasGoogle"])
        Screen.tap(linked, R.id.llGoogleAssociation)
        Screen.waitFor("Google unlinked") { linked.findViewById<View>(R.id.tvDisassociateGoogle).visibility == View.GONE }
        assertEquals(false, server.store().customer("demo@brisatia.test")!!["hasGoogle"])

        Screen.tap(account, account.getString(R.string.account_option_logout))
        // Logging out asks for confirmation first; without the yes, no next screen opens.
        tapInDialog(account.getString(R.string.dialog_yes_button))
        val intro = nextScreen(account)

        assertEquals(StartIntroActivity::class.java, intro.javaClass)
        assertFalse(CustomerHelper.isLogged())
        // After log-out the server must no longer hold the token of the session read at the start.
        assertFalse("the server ended the session", server.store().loggedIn(token))
    }
}
