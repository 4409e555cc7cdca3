/*
 * Each test here follows the same pattern. It logs a customer in through the core and launches the
 * program, so the application schedules its periodic work. It then prepares local records or
 * server state and runs one job through Background.runJob. Finally it checks the job's Result
 * against what the server's store, the local repositories or a dialog show. The After hook clears
 * the customer so the next test does not open logged in. Local records use catalog 1002, the id
 * that the server queries filter on.
 */
package br.com.brisatia.ubookapp.background

import androidx.work.ListenableWorker.Result
import apiserver.BackgroundRoutes
import br.com.brisatia.ubookapp.ProgramRunner
import br.com.brisatia.ubookapp.ProgramStart
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.Screen
import br.com.brisatia.ubookapp.ServerTest
import br.com.brisatia.ubookapp.enums.JobEnum
import br.com.brisatia.ubookapp.ui.activity.MainActivity
import com.brisatia.core.RecordJson
import com.brisatia.domain.Event
import com.brisatia.domain.LocalBookmark
import com.brisatia.domain.LocalPause
import com.brisatia.helper.SharedDataHelper
import com.brisatia.repository.BookmarkRepository
import com.brisatia.repository.EventRepository
import com.brisatia.repository.PauseRepository
import java.util.Date
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import com.brisatia.helper.CustomerHelper
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith

/**
 * The periodic jobs that Application schedules with WorkManager, each run as WorkManager runs it,
 * against the API stand-in: what the server holds afterwards, or what the screen shows.
 */
@RunWith(ProgramRunner::class)
class BackgroundJobsTest : ServerTest() {

    /** The core keeps its customer across the tests of one run; each test starts logged out. */
    @After
    fun logOut() = CustomerHelper.onCustomerLogout()

    @Test
    fun thePingJobAsksTheCustomerOnTheMainScreenToUpgradeAnOldVersion() {
        // The customer is logged in before launch, so the program opens straight on the main
        // screen, which the next assertion checks.
        returningCustomer()
        val main = ProgramStart.launch(server)
        assertEquals(MainActivity::class.java, main.javaClass)
        // This app is version 713; the server wants at least 714.
        BackgroundRoutes.setUpgradeBelow(server.store(), "android", 714, 0)

        // The job itself only reports success. The upgrade prompt appears afterwards on the main
        // screen, hence the wait.
        assertEquals(Result.success(), Background.runJob(JobEnum.PING_BACKGROUND_SERVICE))
        Screen.waitFor("the upgrade dialog") { Screen.dialogTexts().contains(main.getString(R.string.dialog_message_upgrade_required)) }
    }

    @Test
    fun thePushJobRegistersTheDevicesTokenAgainEachDay() {
        val customer = returningCustomer()
        ProgramStart.launch(server)
        // The token is already marked as sent, yet the job must register it again and leave the
        // flag set.
        SharedDataHelper.setPushNotificationToken("token-1")
        SharedDataHelper.setPushNotificationSent(true)

        assertEquals(Result.success(), Background.runJob(JobEnum.PUSH_NOTIFICATION_BACKGROUND_SERVICE))

        // single fails if the store holds no token, or more than one, for this customer, so a
        // duplicate registration would also fail the test.
        val held = BackgroundRoutes.pushTokens(server.store()).single { it["customerId"] == customer.customerId }
        assertEquals("token-1", held["pushId"])
        assertEquals(customer.customerId, held["customerId"])
        assertTrue(SharedDataHelper.getPushNotificationSent())
    }

    @Test
    fun theEventJobsSendTheStoredEventsAndConsumptionToTheServer() {
        val customer = returningCustomer()
        ProgramStart.launch(server)
        EventRepository.insert(Event(0, "open-product", hashMapOf("catalogId" to "1002"), false, Date()))
        // Twenty-five consumption events with seconds 0 through 24, plus the open-product event
        // above, make 26 unsent rows.
        repeat(25) { EventRepository.insert(Event(0, "consumption", hashMapOf("catalogId" to "1002", "seconds" to "$it"), false, Date())) }

        assertEquals(Result.success(), Background.runJob(JobEnum.CONSUMPTION_BACKGROUND_SERVICE))
        // The consumption job sends only consumption events. All 25 reach the server, and the
        // open-product event is the one row left unsent.
        assertEquals(25, Background.get(server, "/events?type=consumption", customer).getJSONArray("events").length())
        assertEquals(1, EventRepository.findAllNotUploaded().size)

        // The event job then sends the remaining event, leaving no row unsent.
        assertEquals(Result.success(), Background.runJob(JobEnum.EVENT_BACKGROUND_SERVICE))
        assertEquals(1, Background.get(server, "/events?type=open-product", customer).getJSONArray("events").length())
        assertTrue(EventRepository.findAllNotUploaded().isEmpty())
    }

    @Test
    fun theBookmarkAndPauseJobsUploadWhatWasSavedOffline() {
        val customer = returningCustomer()
        ProgramStart.launch(server)
        // Dates are written with RecordJson's own formatter, so RecordJson.fromJson in record
        // reads them back.
        val now = RecordJson.formatDate(Date())
        for (time in listOf(30, 90)) {
            // Two bookmarks at times 30 and 90, each with a note naming its time, which the server
            // check below sorts and compares.
            BookmarkRepository.insert(record(LocalBookmark::class.java, "\"time\": $time, \"notes\": \"nota $time\", \"bookmarkedAt\": \"$now\", \"createdAt\": \"$now\""))
        }
        PauseRepository.add(record(LocalPause::class.java, "\"time\": 120, \"pausedAt\": \"$now\", \"createdAt\": \"$now\""))

        // Bookmarks and pauses go through separate jobs, and both must succeed before the server
        // is read.
        assertEquals(Result.success(), Background.runJob(JobEnum.MY_PRODUCT_BOOKMARK_BACKGROUND_SERVICE))
        assertEquals(Result.success(), Background.runJob(JobEnum.MY_PRODUCT_PAUSE_BACKGROUND_SERVICE))

        val bookmarks = Background.get(server, "/bookmarks?catalogId=1002", customer).getJSONArray("bookmarks")
        // The notes are sorted, so the order in which the server lists the two bookmarks does not
        // matter.
        assertEquals(listOf("nota 30", "nota 90"), (0 until bookmarks.length()).map { bookmarks.getJSONObject(it).getString("notes") }.sorted())
        val pause = Background.get(server, "/pauses?catalogId=1002", customer).getJSONArray("pauses").getJSONObject(0)
        assertEquals(120, pause.getInt("time"))
        // The assertion expects findFirstNotUploaded to return a record with an id of zero or
        // less, rather than null, once nothing is left to send.
        assertTrue(BookmarkRepository.findFirstNotUploaded().id <= 0)
    }

    @Test
    fun withoutANetworkTheJobsAskToRunAgainAndKeepTheirData() {
        returningCustomer()
        ProgramStart.launch(server)
        EventRepository.insert(Event(0, "consumption", hashMapOf("catalogId" to "1002"), false, Date()))
        // The network is removed after launch and after the event is stored, so only the job runs
        // see it gone.
        Background.network(false)

        // Both the data-sending job and the ping job answer retry rather than failure, which tells
        // WorkManager to run them again later.
        assertEquals(Result.retry(), Background.runJob(JobEnum.CONSUMPTION_BACKGROUND_SERVICE))
        assertEquals(Result.retry(), Background.runJob(JobEnum.PING_BACKGROUND_SERVICE))
        // The event is kept unsent for the next run.
        assertEquals(1, EventRepository.findAllNotUploaded().size)
    }

    /** A record of chapter 1 of audiobook 1002 with [fields], as the player saves it. */
    private fun <T> record(type: Class<T>, fields: String): T =
        RecordJson.fromJson(JSONObject("{\"catalogId\": 1002, \"catalogType\": \"audiobook\", \"chapterId\": 1, $fields}"), type)
}
