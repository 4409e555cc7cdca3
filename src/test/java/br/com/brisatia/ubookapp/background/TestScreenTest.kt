/*
 * Stores one event so the core's database holds data, then opens the test screen the way the app
 * does. The test waits for the screen's on-screen log to report that the copy is done. The copy
 * must then be a file in the external files folder with the same length as the database in the
 * files directory.
 */
package br.com.brisatia.ubookapp.background

import br.com.brisatia.ubookapp.ProgramRunner
import br.com.brisatia.ubookapp.ProgramStart
import br.com.brisatia.ubookapp.Screen
import br.com.brisatia.ubookapp.ServerTest
import br.com.brisatia.ubookapp.ui.activity.TestActivity
import br.com.brisatia.ubookapp.utils.AppUtil
import com.brisatia.domain.Event
import com.brisatia.repository.EventRepository
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The test screen (the account and search screens open it): it copies the databases the app has,
 * the core's in the files directory among them, to the external files folder.
 */
@RunWith(ProgramRunner::class)
class TestScreenTest : ServerTest() {

    @Test
    fun theTestScreenCopiesTheCoresDatabaseWithItsTables() {
        val intro = ProgramStart.launch(server)
        // The event gives the core's database a stored row before it is copied.
        EventRepository.insert(Event(0, "consumption", hashMapOf("catalogId" to "7"), false, java.util.Date()))

        AppUtil.goToTestActivity(intro)
        // goToTestActivity only requests the start; the intent is taken from the intro's shadow
        // and the activity is built from it.
        val intent = shadowOf(intro).nextStartedActivity
        val screen = Robolectric.buildActivity(TestActivity::class.java, intent).setup().get()
        Screen.waitFor("the copy") { Screen.shows(screen, "> Database copied with success") }

        val copy = File(screen.getExternalFilesDir(null), "brisatia.db")
        assertTrue(copy.isFile)
        // Equal length is the check that the whole file was copied; the contents are not compared.
        assertEquals(File(screen.filesDir, "brisatia.db").length(), copy.length())
        assertTrue(Screen.shows(screen, "> Copying database"))
    }

}
