/*
 * Walks a new session on a 360 by 740 dp screen with native graphics, touching each control at its
 * middle through Screen. The walk goes from the intro through login to the main screen, each of
 * its bottom tabs, the account screen, and a product's details and rating dialog. After each step,
 * assertFits lays out a frame and checks every visible control and text on the screen and its
 * dialogs, collecting every fault before failing. The server under the program comes from the
 * ServerTest base.
 */
package br.com.brisatia.ubookapp.ui

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.HorizontalScrollView
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.view.children
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import br.com.brisatia.ubookapp.ProgramRunner
import br.com.brisatia.ubookapp.ProgramStart
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.ReturningCustomerTest.Companion.DEMO_EMAIL
import br.com.brisatia.ubookapp.Screen
import br.com.brisatia.ubookapp.ServerTest
import br.com.brisatia.ubookapp.ui.account.profile.views.activity.AccountProfileActivity
import br.com.brisatia.ubookapp.ui.start.AccountSteps
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The ways in from the start on a phone of 360 by 740 dp, taken by touch: on each screen every
 * control and text on show has a size and a place on the screen (or in a list that scrolls to it),
 * and a touch at a control's middle reaches it, not a view lying over it.
 */
@RunWith(ProgramRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
class SmallPhoneTest : ServerTest() {
    @get:Rule
    val newUser = AccountSteps.NewUser()

    @Test
    fun eachWayInFromTheStartFitsThePhoneAndTakesATouch() {
        val intro = ProgramStart.launch(server)
        assertFits(intro)
        Screen.touch(intro, intro.getString(R.string.button_login))
        val login = AccountSteps.nextScreen(intro)
        assertFits(login)
        // Compose text fields are taken in tree order: the first gets the email, the second the
        // password.
        Screen.typeCompose(login, 0, DEMO_EMAIL)
        Screen.typeCompose(login, 1, "demo1234")
        Screen.touch(login, login.getString(R.string.button_login))
        val main = AccountSteps.nextScreen(login)
        // The main screen fills in from the server's answers, so the test waits until it shows the
        // expected text.
        Screen.waitUntil(main) { Screen.shows(main, "Audiolivros") }
        assertFits(main)

        // Each tab of the bottom bars brings its page on show.
        val pager = main.findViewById<ViewPager2>(R.id.mainViewPager)
        // Every item of both bottom bars, the left bar's menu order first, with each item's view
        // found by its menu item id.
        val tabs = listOf(R.id.bottom_navigation_left, R.id.bottom_navigation_right).flatMap { bar ->
            main.findViewById<BottomNavigationView>(bar).let { navigation -> navigation.menu.children.map { navigation.findViewById<View>(it.itemId) } }
        }
        // Starts from the second tab and ends on the first: with tabs A, B, C, D the order is B,
        // C, D, A, and each touch must move the pager off its current page.
        for (tab in tabs.drop(1) + tabs.first()) {
            val before = pager.currentItem
            Screen.touch(tab)
            assertNotEquals("the tab ${Screen.name(tab)}", before, pager.currentItem)
            assertFits(main)
        }

        Screen.touch(Screen.findView(main.window.decorView) { it.id == R.id.btAccountRight }!!)
        // With covers = true, the main screen is stopped while the account screen is on show.
        val account = AccountSteps.nextScreen(main, covers = true)
        assertEquals(AccountProfileActivity::class.java, account.javaClass)
        assertFits(account)
        account.finish()
        // finish alone leaves the account screen alive; the wait loop ends it and resumes the main
        // screen once it is finishing.
        Screen.waitFor("the main screen back") { account.isDestroyed }

        // A shelf's product opens its details over the main screen; its rating opens the rating dialog.
        Screen.touch(Screen.findView(main.window.decorView) { it.contentDescription?.startsWith("O Farol de Vidro.") == true }!!)
        Screen.waitUntil(main) { Screen.shows(main, "Numa ilha onde o farol acende sozinho") }
        assertFits(main)
        // The rating text is formatted in the default locale, so it reads 3.6, or 3,6 where the
        // decimal mark is a comma.
        Screen.touch(main, "%.1f".format(3.6f))
        Screen.waitUntil(main) { Screen.dialogs().isNotEmpty() }
        assertFits(main)
    }

    /**
     * Fails on a control or text on show, on the screen or a dialog over it, with no size, or with no
     * part on the screen where no list scrolls to it.
     */
    private fun assertFits(activity: Activity) {
        Screen.frame()
        val faults = mutableListOf<String>()
        // scrolls is true anywhere under a scrolling container, so such views skip the off-screen
        // check but not the size check.
        fun check(view: View, scrolls: Boolean) {
            if (view.visibility != View.VISIBLE) return
            if (view.isClickable || (view is TextView && view.text.isNotBlank())) {
                if (view.width == 0 || view.height == 0) faults += "${Screen.name(view)} is 0 px"
                // No part of it shows: off the screen, or cut off by a container of no size.
                else if (!scrolls && !view.getGlobalVisibleRect(Rect())) faults += "${Screen.name(view)} is off the screen"
            }
            // The container itself is checked with its parent's flag; only its descendants get
            // scrolls set.
            val scroller = view is RecyclerView || view is ScrollView || view is NestedScrollView || view is HorizontalScrollView ||
                view is ViewPager || view is AbsListView
            if (view is ViewGroup) view.children.forEach { check(it, scrolls || scroller) }
        }
        (listOf(activity.window.decorView) + Screen.dialogs().map { it.window!!.decorView }).forEach { check(it, false) }
        // The message starts with the activity's class and lists every fault found, one per line.
        assertTrue("${activity.javaClass.simpleName}:\n" + faults.joinToString("\n"), faults.isEmpty())
    }
}
