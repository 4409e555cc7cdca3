/*
 * Walks through sign-up from the intro's start button, where the form's four text fields are
 * filled by index and the terms box is ticked. First a password mismatch fails and nothing is
 * created on the server, then an e-mail that already has an account fails. Once a fresh e-mail is
 * typed, sign-up reaches the main screen, and the server's record is checked against the core's
 * customer and session.
 */
package br.com.brisatia.ubookapp.ui.start

import br.com.brisatia.ubookapp.ProgramRunner
import br.com.brisatia.ubookapp.ProgramStart
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.ServerTest
import br.com.brisatia.ubookapp.Screen
import br.com.brisatia.ubookapp.ui.start.AccountSteps.expectMessage
import br.com.brisatia.ubookapp.ui.start.AccountSteps.reachesMain
import br.com.brisatia.ubookapp.ui.start.AccountSteps.open
import br.com.brisatia.ubookapp.ui.start.AccountSteps.tick
import br.com.brisatia.ubookapp.ui.start.signup.views.activity.StartSignUpActivity
import com.brisatia.core.ApplicationCore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/**
 * Sign-up from the intro's start button: nickname, e-mail, password, confirmation and terms; a
 * password mismatch and an e-mail already used show their messages, then the new customer lands
 * on the main screen.
 */
@RunWith(ProgramRunner::class)
class SignUpTest : ServerTest() {
    /**
     * Each test starts logged out, so the intro offers its start button.
     */
    @get:Rule
    val newUser = AccountSteps.NewUser()

    @Test
    fun aNewUserSignsUpAfterAMismatchAndAnEmailAlreadyUsed() {
        val intro = ProgramStart.launch(server)
        val signUp = open(intro, intro.getString(R.string.button_start))
        assertEquals(StartSignUpActivity::class.java, signUp.javaClass)
        val confirm = signUp.getString(R.string.button_confirm)

        // Fields 0 to 3 are the nickname, e-mail, password and confirmation, in that order.
        Screen.typeCompose(signUp, 0, "Bia")
        Screen.typeCompose(signUp, 1, "bia@brisatia.test")
        Screen.typeCompose(signUp, 2, "secret12")
        Screen.typeCompose(signUp, 3, "secret13")
        // Ticks the terms, so the only thing that fails is the password mismatch.
        tick(signUp)
        Screen.tap(signUp, confirm)
        expectMessage("As senhas não conferem.")
        // A mismatch stops the sign-up before anything reaches the server.
        assertNull(server.store().customer("bia@brisatia.test"))

        // The demo account already has this e-mail, so this try fails on the server's side.
        Screen.typeCompose(signUp, 1, "demo@brisatia.test")
        // The confirmation now matches, so the e-mail is the only thing left to fail.
        Screen.typeCompose(signUp, 3, "secret12")
        Screen.tap(signUp, confirm)
        expectMessage("Este e-mail já está em uso em outra conta.")

        Screen.typeCompose(signUp, 1, "bia@brisatia.test")
        // Only the e-mail has changed since the last try; the other fields and the ticked box stay
        // as they were.
        Screen.tap(signUp, confirm)
        reachesMain(signUp)

        val held = server.store().customer("bia@brisatia.test")!!
        // The server keeps the nickname typed in field 0.
        assertEquals("Bia", held["nickname"])
        // The core's customer is the one the server created.
        assertEquals(held["customerId"], ApplicationCore.shared().customer.customerId)
        // The new customer is logged in with a session the server holds.
        assertTrue(server.store().loggedIn(ApplicationCore.shared().customer.token))
    }
}
