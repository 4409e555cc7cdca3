/*
 * Takes a new user through the intro to the Mexican marketplace, then through log-in by phone
 * number and SMS code, checking the server's record at each stage. The code is read from the
 * server's store, so the test never needs a real message. Once logged in, the main screen sends a
 * customer without an e-mail on to complete the registration, and the test ends by checking that
 * the e-mail and the session reached both the app's core and the server.
 */
package br.com.brisatia.ubookapp.ui.start

import br.com.brisatia.ubookapp.ProgramRunner
import br.com.brisatia.ubookapp.ProgramStart
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.ServerTest
import br.com.brisatia.ubookapp.Screen
import br.com.brisatia.ubookapp.ui.activity.MainActivity
import br.com.brisatia.ubookapp.ui.start.AccountSteps.expectMessage
import br.com.brisatia.ubookapp.ui.start.AccountSteps.nextScreen
import br.com.brisatia.ubookapp.ui.start.AccountSteps.open
import br.com.brisatia.ubookapp.ui.start.AccountSteps.reachesMain
import br.com.brisatia.ubookapp.ui.start.completeregistration.views.activity.StartCompleteRegistrationActivity
import br.com.brisatia.ubookapp.ui.start.loginmobile.views.activity.StartLoginMobileActivity
import com.brisatia.core.ApplicationCore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/**
 * Log-in by SMS code where the marketplace signs in by phone (Mexico): the number, the code the
 * gateway would send, a wrong code and then the right one; a phone account has no e-mail, so the
 * main screen sends the customer on to complete the registration.
 */
@RunWith(ProgramRunner::class)
class LoginMobileTest : ServerTest() {
    /**
     * Resets the core's customer and marketplace around the test, so the intro starts on the
     * default marketplace.
     */
    @get:Rule
    val newUser = AccountSteps.NewUser()

    @Test
    fun aNewUserInMexicoLogsInWithTheSmsCodeAndCompletesTheRegistration() {
        val intro = ProgramStart.launch(server)
        // The intro names the current marketplace, and tapping that name opens the list.
        val list = open(intro, intro.getString(R.string.marketplace_title_br))
        // Picking Mexico from the list goes back to the intro.
        val mexico = open(list, list.getString(R.string.marketplace_title_mx))
        // In a phone marketplace, the log-in button opens the phone log-in screen.
        val login = open(mexico, mexico.getString(R.string.button_login))
        assertEquals(StartLoginMobileActivity::class.java, login.javaClass)
        val button = login.getString(R.string.button_login)

        // Field 0 takes the country code and field 1 the number.
        Screen.typeCompose(login, 0, "55")
        Screen.typeCompose(login, 1, "912345678")
        Screen.tap(login, button)
        Screen.waitFor("the code step") { Screen.shows(login, login.getString(R.string.type_code)) }
        // The server files the code under the country code and number joined by a space.
        val code = server.store().smsCode("55 912345678")!!

        // The wrong code always differs from the real one: "000000" unless the real code is
        // "000000", in which case "111111".
        Screen.typeCompose(login, 0, if (code == "000000") "111111" else "000000")
        Screen.tap(login, button)
        expectMessage("Código inválido.")

        // On the code step, field 0 is the code box.
        Screen.typeCompose(login, 0, code)
        Screen.tap(login, button)
        // The right code ends the log-in and leads to the main screen.
        val main = nextScreen(login)
        assertEquals(MainActivity::class.java, main.javaClass)
        // The main screen itself starts the registration screen, for an account with no e-mail.
        val complete = nextScreen(main)
        assertEquals(StartCompleteRegistrationActivity::class.java, complete.javaClass)

        Screen.typeCompose(complete, 0, "ana.mobile@brisatia.test")
        Screen.tap(complete, complete.getString(R.string.button_confirm))
        // After confirming, the registration goes on to the main screen.
        reachesMain(complete)
        // The core's customer now carries the e-mail typed in.
        assertEquals("ana.mobile@brisatia.test", ApplicationCore.shared().customer.email)
        val held = server.store().customer("ana.mobile@brisatia.test")!!
        // The server keeps the marketplace the account was made in.
        assertEquals("mx", held["marketplace"])
        // The token the app holds is a live session on the server.
        assertTrue(server.store().loggedIn(ApplicationCore.shared().customer.token))
    }
}
