package br.com.brisatia.ubookapp.ui.catalog

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import br.com.brisatia.ubookapp.ProgramRunner
import br.com.brisatia.ubookapp.ProgramStart
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.Screen
import br.com.brisatia.ubookapp.ui.activity.MainActivity
import br.com.brisatia.ubookapp.utils.AppUtil
import apiserver.ApiServer
import com.brisatia.systemservice.CustomerSystemService
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * The catalog search from the main screen, for a returning customer (the demo account): a query
 * with a hit shows the product among the results, one without hits shows the not-found text.
 */
@RunWith(ProgramRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class SearchTest {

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
    fun aQueryShowsItsHitsAndOneWithoutHitsShowsTheNotFoundText() {
        val activity = ProgramStart.launch(server)
        assertEquals(MainActivity::class.java, activity.javaClass)
        waitUntil(activity) { Screen.shows(activity, "Audiolivros") }

        // The main screen's search entries all open the search screen this way, with no query yet.
        AppUtil.goToSearchFragment(activity, "", "")
        Screen.idle()
        val results = activity.findViewById<ViewGroup>(R.id.rvAudio)

        // A word of a title: the audiobook shows among the results.
        search(activity, "farol")
        waitUntil(activity) { hit(results, "O Farol de Vidro") != null }

        // A word no product holds: the results go and the not-found text shows.
        val notFound = activity.getString(R.string.error_search_empty_result)
        search(activity, "zzyzx")
        waitUntil(activity) { Screen.shows(activity, notFound) }
        assertFalse(results.isShown && hit(results, "O Farol de Vidro") != null)
    }

    /** Types [query] in the search field and presses the keyboard's search key. */
    private fun search(activity: Activity, query: String) {
        Screen.type(activity, R.id.edQuery, query)
        activity.findViewById<EditText>(R.id.edQuery).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        Screen.idle()
    }

    /** The result item of the product titled [title] (its content description starts with it). */
    private fun hit(view: View, title: String): View? {
        if (view.visibility == View.VISIBLE && view.contentDescription?.startsWith("$title.") == true) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) hit(view.getChildAt(i), title)?.let { return it }
        return null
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
