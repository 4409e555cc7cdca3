package br.com.brisatia.ubookapp.ui.catalog

import android.app.Activity
import br.com.brisatia.ubookapp.ProgramRunner
import br.com.brisatia.ubookapp.ProgramStart
import br.com.brisatia.ubookapp.Screen
import br.com.brisatia.ubookapp.ui.activity.MainActivity
import apiserver.ApiServer
import com.brisatia.systemservice.CustomerSystemService
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith

/**
 * The catalog's jobs from the program's start, for a returning customer (the demo account, which
 * has no plan): the main screen's featured shelves, explore and categories, search, and a
 * product's details with its access rules.
 */
@RunWith(ProgramRunner::class)
class CatalogTest {

    companion object {
        private lateinit var server: ApiServer

        /** The API's address is a setting the app reads as it starts, so the server runs first. */
        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = ApiServer.start(0)
            System.setProperty("brisatia.api.url", "http://127.0.0.1:${server.port()}")
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = server.stop()
    }

    /** A returning customer: logged in before the program starts. */
    @Before
    fun logIn() {
        assertTrue(CustomerSystemService.login("demo@brisatia.test", "demo1234", "test-device").response.success)
    }

    @Test
    fun theMainScreenShowsTheFeaturedShelves() {
        val activity = ProgramStart.launch(server)
        assertEquals(MainActivity::class.java, activity.javaClass)
        waitUntil(activity) { Screen.shows(activity, "Audiolivros") }
        println("TEXTS " + ProgramStart.texts(activity))
    }

    /** Lets the main thread run until [done] holds, while the screen's background calls answer. */
    private fun waitUntil(activity: Activity, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done()) {
            if (System.currentTimeMillis() > end) error("timed out on ${activity.javaClass.simpleName}: ${ProgramStart.texts(activity)}")
            Screen.idle()
            Thread.sleep(50)
        }
    }
}
