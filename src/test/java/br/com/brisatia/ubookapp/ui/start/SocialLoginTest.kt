/*
 * Drives the log-in screen's Google and Facebook buttons through the shared AccountSteps steps,
 * then checks both the app core's customer and the server's store. Each test launches the program
 * against the test server, opens log-in from the intro, taps a provider's icon and hands in that
 * provider's result as a token string. The Google test shows a token of the wrong form refused
 * with a message, then a second try logging in. The Facebook test shows an account without an
 * e-mail sent on to complete its registration, where an address in use is refused before a free
 * one is accepted.
 */
package br.com.brisatia.ubookapp.ui.start

import br.com.brisatia.ubookapp.ProgramRunner
import br.com.brisatia.ubookapp.ProgramStart
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.Screen
import br.com.brisatia.ubookapp.ServerTest
import br.com.brisatia.ubookapp.ui.start.AccountSteps.answerFacebook
import br.com.brisatia.ubookapp.ui.start.AccountSteps.answerGoogle
import br.com.brisatia.ubookapp.ui.start.AccountSteps.expectMessage
import br.com.brisatia.ubookapp.ui.start.AccountSteps.nextScreen
import br.com.brisatia.ubookapp.ui.start.AccountSteps.open
import br.com.brisatia.ubookapp.ui.start.AccountSteps.reachesMain
import br.com.brisatia.ubookapp.ui.start.AccountSteps.tapIcon
import br.com.brisatia.ubookapp.ui.start.completeregistration.views.activity.StartCompleteRegistrationActivity
import com.brisatia.core.ApplicationCore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/**
 * Google and Facebook sign-in from the log-in screen: the SDK runs up to its own screen, whose
 * answer (a token in the stand-in's form) the test hands in where the SDK's result arrives.
 */
@RunWith(ProgramRunner::class)
class SocialLoginTest : ServerTest() {
    /**
     * The annotation targets the getter because JUnit looks for a public rule field or method, and
     * a Kotlin property exposes its value through a getter.
     */
    @get:Rule
    val newUser = AccountSteps.NewUser()

    @Test
    fun googleSignInLogsInTheAccountOfItsEmailAfterARefusedToken() {
        val intro = ProgramStart.launch(server)
        val login = open(intro, intro.getString(R.string.button_login))

        tapIcon(login, "Google")
        // The token names the other provider, so the app must refuse it with Google's
        // invalid-token message instead of logging in.
        answerGoogle(login, "facebook:g-100")
        expectMessage(login.getString(R.string.access_token_invalid_google))

        tapIcon(login, "Google")
        // A Google token that carries an id and an e-mail; the log-in must land on the account of
        // that e-mail.
        answerGoogle(login, "google:g-100:demo@brisatia.test")
        reachesMain(login)
        assertEquals("demo@brisatia.test", ApplicationCore.shared().customer.email)
        // The !! fails the test if the store has no customer under that e-mail, and hasGoogle
        // shows that the Google sign-in was linked to it.
        assertEquals(true, server.store().customer("demo@brisatia.test")!!["hasGoogle"])
    }

    @Test
    fun facebookSignInWithoutAnEmailCompletesTheRegistration() {
        val intro = ProgramStart.launch(server)
        val login = open(intro, intro.getString(R.string.button_login))

        tapIcon(login, "Facebook")
        answerFacebook(login, "facebook:fb-7")
        // Facebook gives no e-mail here, so the log-in moves on to another screen instead of the
        // main one.
        val complete = nextScreen(login)
        assertEquals(StartCompleteRegistrationActivity::class.java, complete.javaClass)
        // The e-mail field starts empty, showing its placeholder.
        assertFalse("null" in ProgramStart.texts(complete))
        assertTrue("E-mail" in ProgramStart.texts(complete))

        // An e-mail the server already holds for another account, so confirming must show the
        // in-use message and stay on the screen.
        Screen.typeCompose(complete, 0, "demo@brisatia.test")
        Screen.tap(complete, complete.getString(R.string.button_confirm))
        expectMessage("Este e-mail já está em uso em outra conta.")

        Screen.typeCompose(complete, 0, "caio@brisatia.test")
        Screen.tap(complete, complete.getString(R.string.button_confirm))
        reachesMain(complete)
        // The Facebook id from the token is stored on the new customer created under the e-mail
        // typed second.
        assertEquals("fb-7", server.store().customer("caio@brisatia.test")!!["facebookId"])
        assertEquals("caio@brisatia.test", ApplicationCore.shared().customer.email)
    }
}
