/*
 * Taps each featured tab by its label and checks the shown page's texts: the shelves expected for
 * that section must all appear, and a shelf of another section must not. page finds the pager by
 * its adapter and takes the RecyclerView that ViewPager2 keeps as its first child. It reads only
 * the view holder at the current item, since neighbouring pages stay laid out beside it.
 */
package br.com.brisatia.ubookapp.ui.catalog

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import br.com.brisatia.ubookapp.ProgramRunner
import br.com.brisatia.ubookapp.ProgramStart
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.ReturningCustomerTest
import br.com.brisatia.ubookapp.Screen
import br.com.brisatia.ubookapp.adapter.FeaturedFragmentTabsAdapter
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * The main screen's featured tabs that the marketplace turns on, for a returning customer (the
 * demo account, in Brazil, where every tab is on): each tab's page shows the shelves of its section.
 */
@RunWith(ProgramRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class FeaturedTabsTest : ReturningCustomerTest() {

    @Test
    fun eachTabShowsTheShelvesOfItsSection() {
        val activity = ProgramStart.launch(server)
        Screen.waitUntil(activity) { Screen.shows(activity, "Audiolivros") }

        // Each tab, tapped by its label: the page shows its section's first shelves (its type's
        // carousel, then its first category's), not another section's.
        val tabs = listOf(
            Triple(R.string.tab_label_main_view, listOf("Audiolivros", "Livros digitais"), "uPlay"),
            Triple(R.string.tab_label_audiobook_view, listOf("Audiolivros", "Ficção"), "Livros digitais"),
            Triple(R.string.tab_label_uplay_view, listOf("uPlay", "Cursos"), "Audiolivros"),
            Triple(R.string.tab_label_podcasts_view, listOf("Podcasts"), "Audiolivros"),
            Triple(R.string.tab_label_abridgments_view, listOf("Resumos", "Negócios"), "Audiolivros"),
            Triple(R.string.tab_label_ebook_view, listOf("Livros digitais", "Ficção"), "Audiolivros"),
            Triple(R.string.tab_label_newsstand_view, listOf("Revistas", "Atualidades"), "Audiolivros"),
        )
        // Each triple holds a tab label resource, shelf titles that must all show, and one title
        // that must not; the tabs are visited in list order on the same activity.
        for ((label, shelves, other) in tabs) {
            Screen.tap(activity, activity.getString(label))
            // Waits for every shelf, since a tab's page may fill only after the tap.
            Screen.waitUntil(activity) { shelves.all { it in page(activity) } }
            // The page's texts are the failure message, so a failing tab shows what it held.
            assertFalse(page(activity).toString(), other in page(activity))
        }
    }

    /** The texts of the featured page on show (the pager keeps the other pages beside it). */
    private fun page(activity: Activity): List<String> {
        val pager = Screen.findView(activity.window.decorView) { it is ViewPager2 && it.adapter is FeaturedFragmentTabsAdapter } as ViewPager2
        // ViewPager2 holds its pages in a RecyclerView at child 0; the cast throws if that child
        // is anything else.
        val pages = pager.getChildAt(0) as RecyclerView
        // With no holder bound at the current position, the page counts as empty, which keeps the
        // wait going.
        val shown = pages.findViewHolderForAdapterPosition(pager.currentItem)?.itemView ?: return emptyList()
        val texts = mutableListOf<String>()
        fun collect(view: View) {
            if (view.visibility != View.VISIBLE) return
            // Blank texts are dropped; since "in" on a list compares whole strings, a shelf title
            // counts only if it equals a TextView's whole text.
            if (view is TextView && view.text.isNotBlank()) texts += view.text.toString()
            if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i))
        }
        collect(shown)
        return texts
    }
}
