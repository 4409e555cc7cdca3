package br.com.brisatia.ubookapp.ui.library

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.view.View
import android.widget.TextView
import androidx.media3.common.Player
import androidx.work.ListenableWorker
import br.com.brisatia.ubookapp.ProgramRunner
import br.com.brisatia.ubookapp.ProgramStart
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.ReturningCustomerTest
import br.com.brisatia.ubookapp.Screen
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.background.Background
import br.com.brisatia.ubookapp.enums.JobEnum
import br.com.brisatia.ubookapp.enums.PlayerStateEnum
import br.com.brisatia.ubookapp.ui.activity.PlayerActivity
import com.brisatia.core.ApiClient
import com.brisatia.core.RecordJson
import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter
import com.brisatia.repository.PauseRepository
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import kotlin.concurrent.thread

/**
 * The audio player, for a returning customer without a plan: a free chapter played from a
 * product's details (their listen button, the product tapped on a shelf of the main screen) streams
 * the API stand-in's audio, its position goes on, a pause is kept locally and on the server and the
 * audience and consumption reach the server; the main screen's player bar then shows the product
 * and opens the player again at its latest pause; a paid product plays only its preview. The
 * screen is a tall phone's: the details' list composes the listen button, below the cover, only
 * where the screen reaches it.
 */
@RunWith(ProgramRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class PlayerTest : ReturningCustomerTest() {

    companion object {
        /** A product and its chapters as the details screen holds them. */
        fun product(catalogId: Long): Pair<Product, List<ProductChapter>> {
            val data = ApiClient.get("/products/$catalogId").data
            return RecordJson.fromJson(data.getJSONObject("product"), Product::class.java) to
                RecordJson.listFromJson(data.getJSONArray("chapters"), ProductChapter::class.java)
        }

        /**
         * The player, opened by the listen button (a paid product's offers its preview) of the
         * details of the main screen's shelf product titled [title].
         */
        fun listen(main: Activity, title: String): Activity {
            Screen.openFromShelves(main, title)
            val labels = listOf(R.string.product_details_listen_preview, R.string.product_details_listen).map { main.getString(it).uppercase() }
            var label: String? = null
            Screen.waitFor("the listen button") { label = labels.firstOrNull { Screen.shows(main, it) }; label != null }
            Screen.tap(main, label!!)
            var player: Activity? = null
            Screen.waitFor("the player") { player = Screen.next(main); player != null }
            assertEquals(PlayerActivity::class.java, player!!.javaClass)
            return player!!
        }

        /** The seeks the player makes from now on, each as its position before and after (ms). */
        fun seeks(): List<Pair<Long, Long>> = Seeks()
    }

    /**
     * The seeks, each as its position before and after (ms), in the app's player and, for a
     * minute, in each player the app makes anew: a new one may seek as soon as its media is ready,
     * so it is looked for every millisecond.
     */
    class Seeks : ArrayList<Pair<Long, Long>>() {
        private val watched = mutableSetOf<Player>()

        private fun watch() = Application.instance.playerData.player?.takeIf { synchronized(watched) { watched.add(it) } }
            ?.addListener(object : Player.Listener {
                override fun onPositionDiscontinuity(old: Player.PositionInfo, new: Player.PositionInfo, reason: Int) {
                    if (reason == Player.DISCONTINUITY_REASON_SEEK) add(old.positionMs to new.positionMs)
                }
            })

        init {
            watch()
            val end = System.currentTimeMillis() + 60_000
            thread(isDaemon = true) { while (System.currentTimeMillis() < end) { watch(); Thread.sleep(1) } }
        }
    }

    private fun position() = Application.instance.playerData.player?.currentPosition ?: 0L

    @Test
    fun aFreeChapterPlaysAndItsPauseIsKeptOnTheServer() {
        val main = ProgramStart.launch(server)
        val (product, chapters) = product(1002)
        val player = listen(main, product.title)

        // The chapter's audio comes from the API stand-in and plays: the position goes on.
        pauseWhilePlaying(player)
        assertTrue(ProgramStart.texts(player).toString(), Screen.shows(player, chapters[0].title))

        // The pause at the position is kept locally and on the server (the start's pause at 0 before it).
        Screen.waitFor("the pause on the server") { serverPause(1002)?.getInt("time") ?: 0 >= 1 }
        assertEquals(chapters[0].chapterId, serverPause(1002)!!.getLong("chapterId"))
        assertEquals(serverPause(1002)!!.getInt("time"), PauseRepository.findByCatalogId(1002).time)

        // What the player reports: the audience at once, the listened span through the consumption job.
        Screen.waitFor("the audience") { events("audience").any { it.getString("catalog-id") == "1002" } }
        assertEquals(ListenableWorker.Result.success(), Background.runJob(JobEnum.CONSUMPTION_BACKGROUND_SERVICE))
        val consumption = events("consumption").single { it.getString("source-id") == "1002" }
        assertEquals(chapters[0].chapterId.toString(), consumption.getString("source-chapter-id"))
        assertTrue(consumption.getString("end-position").toInt() >= 1)
    }

    private fun serverPause(catalogId: Long) = ApiClient.get("/pauses?catalogId=$catalogId").data.getJSONArray("pauses").optJSONObject(0)

    /** The data of the events of [type] that the server holds. */
    private fun events(type: String) = ApiClient.get("/events?type=$type").data.getJSONArray("events").let { list ->
        (0 until list.length()).map { list.getJSONObject(it).getJSONObject("data") }
    }

    /**
     * The main screen's player bar opens its last product at no chapter, so the player, started
     * again once stopped, takes up the latest pause: the local one, or the server's when another
     * device's is newer.
     */
    @Test
    fun thePlayerBarResumesThePlayedProductAtItsLatestPause() {
        val main = ProgramStart.launch(server)
        val (product, chapters) = product(1002)
        var player: Activity? = listen(main, product.title)
        pauseWhilePlaying(player!!)
        // Under the host a chapter may buffer to its end, so the pause may fall in a later chapter.
        val chapterId = Application.instance.playerData.currentChapter!!.chapterId
        closeAndStop(player!!, main, product.title)
        val pause = PauseRepository.findByCatalogId(1002)
        assertEquals(chapterId, pause.chapterId)
        assertTrue(pause.time >= 2)
        Screen.waitFor("the pause on the server") { serverPause(1002)?.getInt("time") == pause.time }

        // Back from the details (which hide the bar), the main screen shows the bar.
        @Suppress("DEPRECATION")
        main.onBackPressed()
        Screen.idle()
        val bar = main.findViewById<View>(R.id.clPlayerBarContainer)
        Screen.waitFor("the player bar") {
            Screen.idle()
            bar.visibility == View.VISIBLE && main.findViewById<TextView>(R.id.tvPlayerBarProductTitle).text.toString() == product.title
        }
        /** Taps the bar: the chapter the player opens and the position (ms) it seeks to there. */
        val resume = {
            val seeks = Seeks()
            bar.performClick()
            Screen.waitFor("the player again") { Screen.runServices(); player = Screen.next(main); player != null }
            assertEquals(PlayerActivity::class.java, player!!.javaClass)
            Screen.waitFor("the seek to the pause") { Screen.runServices(); seeks.any { it.second > 0 } }
            assertTrue(Screen.shows(player!!, product.title))
            Application.instance.playerData.currentChapter!!.chapterId to seeks.first { it.second > 0 }.second
        }
        assertEquals(pause.chapterId to pause.time * 1000L, resume())

        // Another device's later pause, at 40 s of the fourth chapter, wins over the local one.
        pauseWhilePlaying(player!!)
        closeAndStop(player!!, main, product.title)
        val later = JSONObject().put("catalogId", 1002).put("chapterId", chapters[3].chapterId).put("time", 40)
            .put("pausedAt", System.currentTimeMillis() + 3_600_000)
        assertTrue(ApiClient.post("/pauses", ApiClient.body("pauses", JSONArray().put(later))).response.success)
        assertEquals(chapters[3].chapterId to 40_000L, resume())
        assertEquals(chapters[3].chapterId, PauseRepository.findByCatalogId(1002).chapterId)
    }

    private fun playing() = Application.instance.playerData.playerState == PlayerStateEnum.PLAYING

    /**
     * Pauses the chapter while it plays, past 2 s, once its audio has loaded whole: on a busy
     * machine a pause while it still loads may meet the player's "ready" after a new wait for
     * data, which the service reports as playing. The player's threads move on only with the
     * clock: held for a while, the player stays as it is while its own timer (each second, in real
     * time) notes the position that the pause keeps; the state the player had already sent may
     * still arrive, so the pause is tapped only if it is still playing then.
     */
    private fun pauseWhilePlaying(player: Activity) {
        Screen.waitFor("the position noted while playing", 60_000) {
            Thread.sleep(150)
            Screen.idle()
            val loaded = Application.instance.playerData.player?.let { it.bufferedPosition >= it.duration } == true
            playing() && position() > 2500 && loaded && run {
                repeat(12) { Screen.idle(); Thread.sleep(100) }
                playing() && Application.instance.playerData.playerMediaCurrentPosition > 2000
            }
        }
        Screen.tap(player, R.id.btPause)
        Screen.runServices()
        Screen.waitFor("the pause") { Application.instance.playerData.playerState == PlayerStateEnum.PAUSED }
    }

    /**
     * Closes the player, which the system takes off the front to show [main] again (the host does
     * not, so [main] is paused and resumed here), and stops playing from the notification of [title].
     */
    private fun closeAndStop(player: Activity, main: Activity, title: String) {
        Screen.tap(player, R.id.btClose)
        ReflectionHelpers.callInstanceMethod<Unit>(main, "performPause")
        ReflectionHelpers.callInstanceMethod<Unit>(main, "performResume", ClassParameter.from(Boolean::class.java, true),
            ClassParameter.from(String::class.java, "test"))
        Screen.idle()
        val stop = main.getString(R.string.player_notification_action_stop)
        shadowOf(main.getSystemService(NotificationManager::class.java)).allNotifications
            .last { it.extras.getString(Notification.EXTRA_TITLE) == title }.actions.single { it.title.toString() == stop }.actionIntent.send()
        Screen.waitFor("the stop") { Application.instance.playerData.player == null }
    }

    @Test
    fun aPaidProductPlaysOnlyItsPreview() {
        val main = ProgramStart.launch(server)
        val product = product(1001).first

        // Without a plan, a paid product's listen button plays its preview, in which next leads to
        // no chapter. (Its chapters' rows open the plans instead: ProductDetailsTest.)
        lateinit var player: Activity
        Screen.waitForPlaying("the preview playing", from = 500) { player = listen(main, product.title) }
        assertTrue(Application.instance.playerData.isPreviewMode)
        assertTrue(ProgramStart.texts(player).toString(), Screen.shows(player, "Preview"))
        val chapter = Application.instance.playerData.currentChapter?.chapterId
        Screen.tap(player, R.id.btNext)
        Screen.runServices()
        Screen.idle()
        assertTrue(Application.instance.playerData.isPreviewMode)
        assertEquals(chapter, Application.instance.playerData.currentChapter?.chapterId)
    }
}
