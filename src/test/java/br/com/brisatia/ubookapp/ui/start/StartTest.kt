/*
 * Launches the whole program against the test server as a first-time user and checks where it
 * lands. ProgramStart.launch returns the activity showing once start-up settles; the test requires
 * the intro screen, reads the texts it shows and looks for the start and log-in buttons' labels
 * among them.
 */
package br.com.brisatia.ubookapp.ui.start

import br.com.brisatia.ubookapp.ProgramRunner
import br.com.brisatia.ubookapp.ProgramStart
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.ServerTest
import br.com.brisatia.ubookapp.ui.start.intro.views.activity.StartIntroActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowDialog

/**
 * The program's start as start.sh runs it: Application, then the launcher activity, which sends a
 * user who is not logged in on to the intro screen with its log-in and sign-up choices.
 */
@RunWith(ProgramRunner::class)
class StartTest : ServerTest() {

    @Test
    fun aNewUserLandsOnTheIntroScreenWithItsLoginAndSignUp() {
        val activity = ProgramStart.launch(server)

        assertEquals(StartIntroActivity::class.java, activity.javaClass)
        val texts = ProgramStart.texts(activity)
        // The list of texts doubles as the failure message, so a missing label reports what the
        // screen did show.
        assertTrue(texts.toString(), texts.contains(activity.getString(R.string.button_start)))
        assertTrue(texts.toString(), texts.contains(activity.getString(R.string.button_login)))
        // The device has Google Play services, so no dialog asks for them over the intro.
        assertNull(ShadowDialog.getLatestDialog())
    }
}
