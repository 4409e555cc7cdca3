package br.com.brisatia.ubookapp.ui.library

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.TextView
import apiserver.ApiServer
import br.com.brisatia.ubookapp.ProgramRunner
import br.com.brisatia.ubookapp.ProgramStart
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.Screen
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.listener.PlayerSystemServiceListenListener
import br.com.brisatia.ubookapp.systemservice.PlayerSystemService
import br.com.brisatia.ubookapp.ui.activity.PlayerActivity
import com.brisatia.core.ApiClient
import com.brisatia.core.ApplicationCore
import com.brisatia.core.RecordJson
import com.brisatia.domain.Customer
import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter
import com.brisatia.systemservice.CustomerSystemService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/**
 * The audio player: a returning customer plays a free chapter of an audiobook from its details
 * (the details' play link runs PlayerSystemService.listen and opens PlayerActivity), hears it go on,
 * pauses, and the pause is kept locally and on the server; a paid chapter is refused.
 */
@RunWith(ProgramRunner::class)
class PlayerTest {

    /** What the details screen does with the answers of PlayerSystemService.listen. */
    private class Details : PlayerSystemServiceListenListener {
        var error: String? = null
        var listening = false
        override fun getPlayerIntent(context: Context?, product: Product?, chapterIndex: Int, time: Int, listId: Long): Intent? =
            PlayerActivity.newIntent(context!!, product!!, chapterIndex, time, listId)
        override fun onError(message: String?, goToSubscription: Boolean, showUpgrade: Boolean) { error = message }
        override fun onHideLoading() {}
        override fun onListen() { listening = true }
        override fun onListenPreview(product: Product?) {}
        override fun onShowLoading() {}
    }

    private fun loggedIn(server: ApiServer): Activity {
        // The core keeps its state in the test JVM from one test to the next and read the API
        // address before this test's server had a port: it starts again, as a new run of the
        // program would.
        System.setProperty("brisatia.api.url", "http://127.0.0.1:${server.port()}")
        val core = ApplicationCore.shared()
        core.initialize(core.initializationData, core.deviceData)
        core.customer = RecordJson.fromJson(null, Customer::class.java)
        val start = ProgramStart.launch(server)
        assertTrue(CustomerSystemService.login("demo@brisatia.test", "demo1234", "test-device").response.success)
        return start
    }

    private fun product(catalogId: Long): Pair<Product, List<ProductChapter>> {
        val data = ApiClient.get("/products/$catalogId").data
        return RecordJson.fromJson(data.getJSONObject("product"), Product::class.java) to
            RecordJson.listFromJson(data.getJSONArray("chapters"), ProductChapter::class.java)
    }

    /** Lets the app run for [millis]: the player's threads, its services and the main thread. */
    private fun run(millis: Long) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            Screen.runServices()
            Screen.idle()
            Thread.sleep(50)
        }
    }

    private fun waitFor(what: String, millis: Long = 15000, check: () -> Boolean) {
        val end = System.currentTimeMillis() + millis
        while (!check()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            run(100)
        }
    }

    @Test
    fun aFreeChapterPlaysAndItsPauseIsKeptOnTheServer() {
        val server = ApiServer.start(0)
        try {
            val start = loggedIn(server)
            val (product, chapters) = product(1001)
            val details = Details()

            PlayerSystemService.listen(start, product, 0, chapters[0], -1, false, 0L, true, "details", null, null, null, details)
            waitFor("the player to open") { details.listening || details.error != null }
            assertEquals(null, details.error)
            run(300)
            val player = Screen.next(start)
            assertNotNull(player)
            player!!

            // The chapter's audio comes from the API stand-in and plays: the position goes on.
            waitFor("the position to advance") { Application.instance.playerData.player?.currentPosition ?: 0 > 1500 }
            run(1200)
            assertTrue(Screen.shows(player, chapters[0].title))
            assertTrue(player.findViewById<TextView>(R.id.tvCurrentTime).text.toString() != "00:00")

            Screen.tap(player, R.id.btPause)
            waitFor("the pause on the server") {
                ApiClient.get("/pauses?catalogId=1001").data.getJSONArray("pauses").length() > 0
            }
            val pause = ApiClient.get("/pauses?catalogId=1001").data.getJSONArray("pauses").getJSONObject(0)
            assertEquals(chapters[0].chapterId, pause.getLong("chapterId"))
            assertTrue(pause.toString(), pause.getInt("time") >= 1)
        } finally {
            server.stop()
        }
    }

    @Test
    fun aPaidChapterIsRefused() {
        val server = ApiServer.start(0)
        try {
            val start = loggedIn(server)
            val (product, chapters) = product(1001)
            val details = Details()

            PlayerSystemService.listen(start, product, 1, chapters[1], -1, false, 0L, true, "details", null, null, null, details)
            waitFor("the answer") { details.listening || details.error != null }

            assertNotNull(details.error)
            assertEquals(null, Screen.next(start))
            assertEquals(null, Application.instance.playerData.player)
        } finally {
            server.stop()
        }
    }
}
