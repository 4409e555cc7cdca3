/*
 * Drives kids mode under Robolectric against the test server. enterKidsMode launches the program
 * and goes from the main screen through the account screen to the kids main screen; each test then
 * goes on by tapping views and checking the activities started and the stored start-on-kids-mode
 * flag. The parental number pad is read and tapped through the kids dialog fragment: words reads
 * the three digits written out as words, and tapDigit lays out the pad and clicks a digit. Server
 * state is read back through ApiClient, with list -2 as the child's list.
 */
package br.com.brisatia.ubookapp.ui.kids

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import br.com.brisatia.ubookapp.ProgramRunner
import br.com.brisatia.ubookapp.ProgramStart
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.ReturningCustomerTest
import br.com.brisatia.ubookapp.Screen
import br.com.brisatia.ubookapp.Screen.waitUntil
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.ui.activity.KidsPlayerActivity
import br.com.brisatia.ubookapp.ui.activity.MainActivity
import br.com.brisatia.ubookapp.ui.kids.activity.KidsMainActivity
import br.com.brisatia.ubookapp.ui.kids.activity.KidsMyProductListActivity
import br.com.brisatia.ubookapp.ui.kids.activity.KidsPlayerChapterListActivity
import br.com.brisatia.ubookapp.ui.kids.fragment.KidsDialogFragment
import com.brisatia.core.ApiClient
import com.brisatia.helper.SharedDataHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Kids mode from the program's start, for a returning customer: entered from the account that the
 * main screen opens (or at the start, when the app was left in kids mode), its pages show the
 * catalog's kids titles, a free chapter plays in the kids player, and only the right answer on the
 * number pad leaves.
 */
@RunWith(ProgramRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class KidsTest : ReturningCustomerTest() {

    /** Kids mode, entered from the account that the main screen's account button opens. */
    private fun enterKidsMode(): Activity {
        val main = ProgramStart.launch(server)
        assertEquals(MainActivity::class.java, main.javaClass)
        // The account screen is the activity the account button starts.
        Screen.tap(main, R.id.btAccountRight)
        val account = Screen.next(main)!!
        // Waits until the account options have loaded before tapping the kids option.
        waitUntil(account) { Screen.shows(account, account.getString(R.string.account_option_go_to_kids)) }
        Screen.tap(account, account.getString(R.string.account_option_go_to_kids))
        val kids = Screen.next(account)!!
        assertEquals(KidsMainActivity::class.java, kids.javaClass)
        return kids
    }

    @Test
    fun aChildEntersFromTheAccountPlaysAFreeChapterAndFindsTheLibrary() {
        val kids = enterKidsMode()

        // The kids pages: the catalog's kids audiobook on a shelf of their own; the next start is
        // in kids mode.
        waitUntil(kids) { described(kids, "O Dragão que Tinha Medo do Escuro") != null }
        assertTrue(Screen.shows(kids, "Para os pequenos"))
        // Entering kids mode has set the stored flag that the next launch reads.
        assertTrue(SharedDataHelper.getStartOnKidsMode())

        // A free chapter plays in the kids player, and the title joins the child's list.
        var player: Activity? = null
        Screen.waitForPlaying("the chapter playing") {
            described(kids, "O Dragão que Tinha Medo do Escuro")!!.performClick()
            // Tapping the title starts the player; the var carries the started activity out of the
            // lambda.
            waitUntil(kids) { player = Screen.next(kids); player != null }
        }
        assertEquals(KidsPlayerActivity::class.java, player!!.javaClass)
        // The player shows the chapter it plays (under the host the first may already have played
        // to its end).
        waitUntil(player!!) {
            // Both conditions must hold together: the playing chapter's title is on screen and
            // catalog id 4001 has joined list -2 on the server.
            Application.instance.playerData.currentChapter?.title?.let { Screen.shows(player!!, it) } == true && 4001L in kidsList()
        }

        // Its chapters list: the chosen chapter plays in the player.
        Screen.tap(player!!, R.id.btChapters)
        var chapters: Activity? = null
        // Polls the player for the activity its chapters button started.
        waitUntil(player!!) { chapters = Screen.next(player!!); chapters != null }
        assertEquals(KidsPlayerChapterListActivity::class.java, chapters!!.javaClass)
        waitUntil(chapters!!) { Screen.shows(chapters!!, "Capítulo 2 - A vaga-lume") }
        Screen.tap(chapters!!, "Capítulo 2 - A vaga-lume")
        // Choosing a chapter finishes the list at once and returns to the player.
        assertTrue(chapters!!.isFinishing)
        waitUntil(player!!) { Screen.shows(player!!, "Capítulo 2 - A vaga-lume") }
        // The player is closed so the kids main screen takes the next tap.
        player!!.finish()
        Screen.idle()

        // The kids library, on its audiobooks tab, lists the title played.
        Screen.tap(kids, R.id.btGoToMyProductList)
        val library = Screen.next(kids)!!
        assertEquals(KidsMyProductListActivity::class.java, library.javaClass)
        waitUntil(library) { described(library, "O Dragão que Tinha Medo do Escuro") != null }
    }

    @Test
    fun theAppStartsInKidsModeAndOnlyTheRightAnswerLeavesIt() {
        // Left in kids mode, the program starts again there.
        enterKidsMode()
        // enterKidsMode left the flag set, so a fresh launch lands on the kids main screen.
        val kids = ProgramStart.launch(server)
        assertEquals(KidsMainActivity::class.java, kids.javaClass)
        waitUntil(kids) { described(kids, "O Dragão que Tinha Medo do Escuro") != null }

        // Back asks for the number pad; a wrong digit clears the answer and the child stays in.
        @Suppress("DEPRECATION")
        kids.onBackPressed()
        Screen.idle()
        // These are the three digits the dialog writes out as words, which form the answer in that
        // order.
        val words = words(kids)
        // Taps a digit from 1 to 9 that is not in the answer: for words 3, 7 and 2, it taps 1.
        tapDigit(kids, (1..9).first { it !in words })
        // No activity started, so the wrong digit kept the child in.
        assertNull(shadowOf(kids).nextStartedActivity)
        assertTrue(SharedDataHelper.getStartOnKidsMode())
        // Three taps that repeat the first number fail too and clear the answer.
        listOf(words[0], words[0], words[1]).forEach { tapDigit(kids, it) }
        assertNull(shadowOf(kids).nextStartedActivity)

        // The three numbers, in the order the words show them, leave for the main screen.
        words.forEach { tapDigit(kids, it) }
        // The right answer starts the main screen and clears the flag.
        assertEquals(MainActivity::class.java.name, shadowOf(kids).nextStartedActivity.component!!.className)
        assertFalse(SharedDataHelper.getStartOnKidsMode())
    }

    /**
     * Returns the catalog ids on list -2 of the server's library, the list the played title joins.
     */
    private fun kidsList() = ApiClient.get("/library").data.getJSONArray("myProducts").let { list ->
        (0 until list.length()).map { list.getJSONObject(it) }.filter { it.getLong("listId") == -2L }.map { it.getLong("catalogId") }
    }

    /**
     * Matches by content description prefix, with no dot required after the text.
     */
    private fun described(activity: Activity, text: String): View? = Screen.findView(activity.window.decorView) {
        it.contentDescription?.toString()?.startsWith(text) == true
    }

    /**
     * The kids dialog is tagged dialog in the first fragment's child manager, not in the
     * activity's manager.
     */
    private fun dialog(activity: Activity): KidsDialogFragment =
        (activity as FragmentActivity).supportFragmentManager.fragments.first().childFragmentManager
            .findFragmentByTag("dialog") as KidsDialogFragment

    /** The digits the parental dialog spells out as words, in their order. */
    private fun words(activity: Activity): List<Int> {
        // Names are in digit order, so a word's index plus one is its digit. The word for three
        // sits at index 2 and gives 3; a text matching no name gives 0.
        val names = listOf(R.string.kids_number_pad_number_one, R.string.kids_number_pad_number_two, R.string.kids_number_pad_number_three,
            R.string.kids_number_pad_number_four, R.string.kids_number_pad_number_five, R.string.kids_number_pad_number_six,
            R.string.kids_number_pad_number_seven, R.string.kids_number_pad_number_eight, R.string.kids_number_pad_number_nine)
            .map { activity.getString(it) }
        val view = dialog(activity).requireView()
        return listOf(R.id.tvRandomNumber1, R.id.tvRandomNumber2, R.id.tvRandomNumber3)
            .map { names.indexOf(view.findViewById<TextView>(it).text.toString()) + 1 }
    }

    private fun tapDigit(activity: Activity, digit: Int) {
        // The host draws nothing, so the pad is measured and laid out by hand at exactly 1080 by
        // 1920 before its children are searched.
        val pad = dialog(activity).requireView().findViewById<ViewGroup>(R.id.rvNumberPad)
        pad.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        pad.layout(0, 0, 1080, 1920)
        // Each child holds a numberPad button; the one whose text is the digit is taken, and first
        // fails if none matches.
        val button = (0 until pad.childCount).map { pad.getChildAt(it).findViewById<Button>(R.id.numberPad) }
            .first { it.text.toString() == digit.toString() }
        button.performClick()
        Screen.idle()
    }
}
