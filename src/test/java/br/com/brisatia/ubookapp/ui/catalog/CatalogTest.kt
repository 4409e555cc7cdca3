package br.com.brisatia.ubookapp.ui.catalog

import android.app.Activity
import android.view.View
import br.com.brisatia.ubookapp.ProgramRunner
import br.com.brisatia.ubookapp.ProgramStart
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.ReturningCustomerTest
import br.com.brisatia.ubookapp.Screen
import br.com.brisatia.ubookapp.ui.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * The catalog's jobs from the program's start, for a returning customer (the demo account, which
 * has no plan): the main screen's featured shelves, where a paid product shows locked.
 */
@RunWith(ProgramRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class CatalogTest : ReturningCustomerTest() {

    @Test
    fun theMainScreenShowsTheFeaturedShelvesWithPaidProductsLocked() {
        val activity = ProgramStart.launch(server)
        assertEquals(MainActivity::class.java, activity.javaClass)

        // The home page's shelves: the banners, then the audiobooks' carousel.
        Screen.waitUntil(activity) { Screen.shows(activity, "Audiolivros") }
        val paid = product(activity, "O Farol de Vidro")
        assertEquals(View.VISIBLE, paid.findViewById<View>(R.id.clPremiumOnly).visibility)
    }

    /** The carousel item of the product titled [title] (its content description starts with it). */
    private fun product(activity: Activity, title: String): View =
        Screen.findView(activity.window.decorView) { it.contentDescription?.startsWith("$title.") == true } ?: error("no product \"$title\" on screen")
}
