/*
 * Drives the main screen under Robolectric to the audiobooks' search and checks its results and
 * the stored recent searches. The test scrolls the home list to its banner, taps it and opens the
 * search, then types queries through search and reads the results with hit. recentSearches reads
 * the app's SQLite file directly, so it checks what was written rather than what is shown.
 */
package br.com.brisatia.ubookapp.ui.catalog

import android.app.Activity
import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import br.com.brisatia.ubookapp.ProgramRunner
import br.com.brisatia.ubookapp.ProgramStart
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.ReturningCustomerTest
import br.com.brisatia.ubookapp.Screen
import br.com.brisatia.ubookapp.adapter.FeaturedDataAdapter
import br.com.brisatia.ubookapp.ui.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.time.Duration

/**
 * The catalog search from the main screen, for a returning customer (the demo account): the home
 * page's last banner opens the audiobooks' section, whose search button opens the search; a query
 * with a hit shows the product among the results, one without hits shows the not-found text, and
 * the searches made are kept as recent searches in the local table.
 */
@RunWith(ProgramRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class SearchTest : ReturningCustomerTest() {

    @Test
    fun aQueryShowsItsHitsAndOneWithoutHitsShowsTheNotFoundText() {
        val activity = ProgramStart.launch(server)
        assertEquals(MainActivity::class.java, activity.javaClass)
        Screen.waitUntil(activity) { Screen.shows(activity, "Audiolivros") }

        // Scrolled to its end, the home page shows the section banner; the section has the search button.
        val home = Screen.findView(activity.window.decorView) { it is RecyclerView && it.adapter is FeaturedDataAdapter } as RecyclerView
        // The section banner is the home list's last item.
        home.scrollToPosition(home.adapter!!.itemCount - 1)
        // Waits until the banner list has its single child laid out, so there is a view to click.
        Screen.waitUntil(activity) { (Screen.findView(home) { it.id == R.id.rvBanners } as RecyclerView?)?.childCount == 1 }
        // The banner takes a single tap: one within 600 ms of the app's start is let go, so a moment passes first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        (Screen.findView(home) { it.id == R.id.rvBanners } as RecyclerView).getChildAt(0).performClick()
        // The section has opened once its search button exists.
        Screen.waitUntil(activity) { Screen.findView(activity.window.decorView) { it.id == R.id.btSearch } != null }
        Screen.findView(activity.window.decorView) { it.id == R.id.btSearch }!!.performClick()
        Screen.idle()
        // The same list is held across both queries, so the second check sees it after it changed.
        val results = activity.findViewById<ViewGroup>(R.id.rvAudio)

        // A word of a title: the audiobook shows among the results.
        search(activity, "farol")
        Screen.waitUntil(activity) { hit(results, "O Farol de Vidro") != null }

        // A word no product holds: the results go and the not-found text shows.
        val notFound = activity.getString(R.string.error_search_empty_result)
        search(activity, "zzyzx")
        Screen.waitUntil(activity) { Screen.shows(activity, notFound) }
        // Either the result list is hidden or it no longer holds the first query's hit.
        assertFalse(results.isShown && hit(results, "O Farol de Vidro") != null)

        // Both searches are kept, in order, as the customer's recent product searches.
        Screen.waitUntil(activity) { recentSearches(activity).size == 2 }
        assertEquals(listOf("farol", "zzyzx"), recentSearches(activity))
    }

    /** Types [query] in the search field and presses the keyboard's search key. */
    private fun search(activity: Activity, query: String) {
        Screen.type(activity, R.id.edQuery, query)
        // Sends the search action to the field as the keyboard would, which starts the query.
        activity.findViewById<EditText>(R.id.edQuery).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        Screen.idle()
    }

    /** The recent product searches in the app's local table, oldest first. */
    private fun recentSearches(activity: Activity): List<String> {
        // Opens the app's database file read-only; use closes the database and the cursor when
        // done.
        val db = SQLiteDatabase.openDatabase(File(activity.filesDir, "brisatia.db").path, null, SQLiteDatabase.OPEN_READONLY)
        // Only rows of type product are read, ordered by id so the oldest search comes first. The
        // sequence ends when the cursor runs out.
        return db.use { it.rawQuery("SELECT text FROM search_item WHERE type = ? ORDER BY id", arrayOf("product")).use { c ->
            generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList()
        } }
    }

    /** The result item of the product titled [title] (its content description starts with it). */
    private fun hit(view: View, title: String): View? =
        Screen.findView(view) { it.contentDescription?.startsWith("$title.") == true }
}
