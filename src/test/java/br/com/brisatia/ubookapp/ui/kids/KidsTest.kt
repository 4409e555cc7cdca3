package br.com.brisatia.ubookapp.ui.kids

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import br.com.brisatia.ubookapp.ProgramRunner
import br.com.brisatia.ubookapp.ProgramStart
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.Screen
import br.com.brisatia.ubookapp.ui.activity.MainActivity
import br.com.brisatia.ubookapp.ui.kids.activity.KidsMainActivity
import br.com.brisatia.ubookapp.ui.kids.fragment.KidsDialogFragment
import apiserver.ApiServer
import com.brisatia.helper.SharedDataHelper
import com.brisatia.systemservice.CustomerSystemService
import java.time.Duration
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Kids mode from the program's start, for a returning customer who left the app in kids mode: the
 * kids pages show the catalog's kids titles, and only the right answer on the number pad leaves.
 */
@RunWith(ProgramRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class KidsTest {

    companion object {
        private lateinit var server: ApiServer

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

    @Test
    fun theAppStartsInKidsModeAndOnlyTheRightAnswerLeavesIt() {
        assertTrue(CustomerSystemService.login("demo@brisatia.test", "demo1234", "test-device").response.success)
        SharedDataHelper.setStartOnKidsMode(true)

        val activity = ProgramStart.launch(server)
        assertEquals(KidsMainActivity::class.java, activity.javaClass)
        waitUntil(activity) { Screen.shows(activity, "O Dragão que Tinha Medo do Escuro") }

        // A wrong digit clears the answer and the child stays in kids mode.
        Screen.tap(activity, R.id.btExitKids)
        val words = words(activity)
        tapDigit(activity, (1..9).first { it !in words })
        assertNull(shadowOf(activity).nextStartedActivity)
        assertTrue(SharedDataHelper.getStartOnKidsMode())

        // The three numbers, in the order the words show them, leave for the main screen.
        words.forEach { tapDigit(activity, it) }
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertFalse(SharedDataHelper.getStartOnKidsMode())
    }

    private fun dialog(activity: Activity): KidsDialogFragment =
        (activity as FragmentActivity).supportFragmentManager.fragments.first().childFragmentManager
            .findFragmentByTag("dialog") as KidsDialogFragment

    /** The digits the parental dialog spells out as words, in their order. */
    private fun words(activity: Activity): List<Int> {
        val names = listOf(R.string.kids_number_pad_number_one, R.string.kids_number_pad_number_two, R.string.kids_number_pad_number_three,
            R.string.kids_number_pad_number_four, R.string.kids_number_pad_number_five, R.string.kids_number_pad_number_six,
            R.string.kids_number_pad_number_seven, R.string.kids_number_pad_number_eight, R.string.kids_number_pad_number_nine)
            .map { activity.getString(it) }
        val view = dialog(activity).requireView()
        return listOf(R.id.tvRandomNumber1, R.id.tvRandomNumber2, R.id.tvRandomNumber3)
            .map { names.indexOf(view.findViewById<TextView>(it).text.toString()) + 1 }
    }

    private fun tapDigit(activity: Activity, digit: Int) {
        val pad = dialog(activity).requireView().findViewById<ViewGroup>(R.id.rvNumberPad)
        pad.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        pad.layout(0, 0, 1080, 1920)
        val button = (0 until pad.childCount).map { pad.getChildAt(it).findViewById<Button>(R.id.numberPad) }
            .first { it.text.toString() == digit.toString() }
        button.performClick()
        Screen.idle()
    }

    /** Lets the main thread run until [done] holds, while the screen's background calls answer. */
    private fun waitUntil(activity: Activity, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            if (System.currentTimeMillis() > end) error("timed out on ${activity.javaClass.simpleName}: ${ProgramStart.texts(activity)}")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(50)
        }
    }
}
