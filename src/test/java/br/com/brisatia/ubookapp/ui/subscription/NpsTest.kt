/*
 * Checks the main screen's NPS dialog for a returning customer, whom ReturningCustomerTest
 * provides, so the first launch reaches the main screen directly. That first launch stores an
 * expiry for the nps event. The test then sets the expiry to now and launches again, and the
 * dialog shows under the npsDialog tag in the main fragment's child fragment manager. Choosing a
 * score enables submit, and the submitted score is read back from the server's events endpoint.
 */
package br.com.brisatia.ubookapp.ui.subscription

import android.app.Activity
import android.view.View
import androidx.fragment.app.DialogFragment
import br.com.brisatia.ubookapp.ProgramRunner
import br.com.brisatia.ubookapp.ProgramStart
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.ReturningCustomerTest
import br.com.brisatia.ubookapp.Screen
import br.com.brisatia.ubookapp.ui.activity.MainActivity
import com.brisatia.core.ApiClient
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.SharedDataHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowToast

/**
 * NPS: the main screen asks a returning customer for a score once the wait that the first visit
 * starts has run out; the score chosen reaches the server as a "rate-nps" event.
 */
@RunWith(ProgramRunner::class)
class NpsTest : ReturningCustomerTest() {
    /** The NPS dialog the main screen shows, or null. */
    private fun nps(main: Activity) =
        (main as MainActivity).fragment!!.childFragmentManager.findFragmentByTag("npsDialog") as DialogFragment?

    private fun npsEvents() = ApiClient.get("/events?type=rate-nps").data.getJSONArray("events")

    @Test
    fun afterTheWaitTheMainScreenAsksForAScoreThatReachesTheServer() {
        // The first visit asks nothing: it starts the wait.
        val first = ProgramStart.launch(server)
        assertEquals(MainActivity::class.java, first.javaClass)
        assertNull(nps(first))
        // The first visit stores an expiry under the nps name; the second launch reads it.
        assertTrue(SharedDataHelper.hasEventExpireByName("nps"))

        // The wait has run out (the stored expiry the rule reads is now), and the main screen asks.
        SharedDataHelper.setEventExpireSecondsByName("nps", 0)
        val main = ProgramStart.launch(server)
        // error() fails with the screen's texts, so a missing dialog reports what was shown
        // instead.
        val dialog = nps(main) ?: error("no NPS dialog on ${ProgramStart.texts(main)}")
        val view = dialog.requireView()
        assertFalse("no score chosen yet", view.findViewById<View>(R.id.btSubmit).isEnabled)
        view.findViewById<View>(R.id.clNps9).performClick()
        // Runs pending work so that the score choice has taken effect before submit is tapped.
        Screen.idle()
        view.findViewById<View>(R.id.btSubmit).performClick()

        // Sending has not finished when the click returns, so the server's events are polled until
        // exactly one is there.
        Screen.waitFor("the score on the server") { npsEvents().length() == 1 }
        // The rating is sent as the string 9 under the event's data.
        assertEquals("9", npsEvents().getJSONObject(0).getJSONObject("data").getString("rating"))
        Screen.waitFor("the dialog to close") { nps(main) == null }
        assertEquals(main.getString(R.string.message_nps_sent), ShadowToast.getTextOfLatestToast())
        // A score of 9 puts the next question 180 days away.
        assertFalse(CustomerHelper.canShowNpsDialog())
    }
}
