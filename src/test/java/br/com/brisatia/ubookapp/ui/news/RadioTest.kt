/*
 * Drives the radio screens under Robolectric, from the home page's banner to the player. The
 * server's clock is fixed, so what plays now is known. openRadio starts the program through
 * NewsTest's start, waits for four banners and clicks the fourth one's image. tiles finds a list
 * by id anywhere in the window once it holds the expected number of children, and each step uses
 * it to wait for its data. The channel that plays is read from
 * Application.instance.playerData.radioChannelId.
 */
package br.com.brisatia.ubookapp.ui.news

import android.app.Activity
import android.os.Looper
import android.webkit.WebView
import androidx.compose.ui.node.RootForTest
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import apiserver.NewsRoutes
import br.com.brisatia.ubookapp.ProgramRunner
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.Screen
import br.com.brisatia.ubookapp.ServerTest
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.PlayerStateEnum
import br.com.brisatia.ubookapp.ui.activity.PlayerActivity
import br.com.brisatia.ubookapp.ui.news.NewsTest.Companion.start
import br.com.brisatia.ubookapp.ui.news.NewsTest.Companion.waitForText
import com.brisatia.core.ApiClient
import java.time.Clock
import java.time.Duration
import java.time.Instant
import java.time.ZoneOffset
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * The radio from the start of the program, as a returning customer of Brazil: the home page's
 * radio banner, the categories, a category's channels, a channel's stream in the player with what
 * plays now, and the last channel resumed from the main screen; the featured channel, and a
 * category's related products in its recommendations tab. On a tall screen, as [NewsTest].
 */
@RunWith(ProgramRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class RadioTest : ServerTest() {

    /** The tiles of the visible list [id] once it holds [count] of them. */
    private fun tiles(activity: Activity, id: Int, count: Int): RecyclerView {
        var list: RecyclerView? = null
        Screen.waitFor("$count tiles") {
            // findView searches the whole decor view, so a list anywhere in the window is found;
            // the wait passes only at exactly count children, so a list still filling, or one with
            // more tiles, does not pass.
            list = Screen.findView(activity.window.decorView) { it.id == id } as RecyclerView?
            (list?.childCount ?: 0) == count
        }
        // The wait has passed only with a list found, so the non-null assertion holds.
        return list!!
    }

    /** Starts the program as a customer and opens the radio from the home page's last banner. */
    private fun openRadio(): Activity {
        val main = start()
        // A tap counts once the screen has been up a moment.
        Screen.waitFor("the banners") { (Screen.findView(main.window.decorView) { it.id == R.id.vpBanners } as ViewPager?)?.adapter?.count == 4 }
        val banners = Screen.findView(main.window.decorView) { it.id == R.id.vpBanners } as ViewPager
        // Index 3 is the fourth and last banner.
        banners.currentItem = 3
        // The main looper is idled for one second of its clock, so the page change settles and the
        // screen has been up long enough for the tap to count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Within the pager, the image clicked is the first with the id image and no content
        // description.
        Screen.findView(banners) { it.id == R.id.image && it.contentDescription.isNullOrEmpty() }!!.performClick()
        Screen.idle()
        return main
    }

    @Test
    fun aChannelOfACategoryPlaysWithWhatIsOnNowAndTheLastChannelIsResumed() {
        // Each track of Rádio Samba Leve lasts 15 s, the server clock is on the first one.
        NewsRoutes.state(server.store()).clock(Clock.fixed(Instant.parse("2026-12-13T10:00:00Z"), ZoneOffset.UTC))
        val main = openRadio()

        // Two categories; the second (Música) has one channel.
        tiles(main, R.id.rvRadioCategory, 2).getChildAt(1).performClick()
        waitForText(main, "Música")
        // recyclerView holds the category's channels; its only tile opens the player.
        tiles(main, R.id.recyclerView, 1).getChildAt(0).performClick()

        // The player plays the channel's stream and shows what is on now.
        var player: Activity? = null
        Screen.waitFor("the player") { player = Screen.next(main); player != null }
        assertEquals(PlayerActivity::class.java, player!!.javaClass)
        Screen.waitFor("the stream") { Application.instance.playerData.playerState == PlayerStateEnum.PLAYING }
        // 201 is the channel of the Música category.
        assertEquals(201L, Application.instance.playerData.radioChannelId)
        Screen.waitFor("what is on now") { Screen.shows(player!!, "Canto de Vidro") && Screen.shows(player!!, "Lia Moraes") }
        // The audience of the channel reaches the server.
        Screen.waitFor("the audience") {
            // The channel id is matched as a quoted string, as the event's data holds it.
            ApiClient.get("/events?type=radio-audience").data.getJSONArray("events").toString().contains("\"channel-id\":\"201\"")
        }

        // Back on the main screen, its player bar resumes the last channel.
        player!!.finish()
        // Once the player is finished, the main screen's bar labelled Radio Player is what reopens
        // it.
        waitForText(main, "Radio Player")
        Screen.tap(main, "Radio Player")
        var again: Activity? = null
        Screen.waitFor("the player again") { again = Screen.next(main); again != null }
        assertEquals(PlayerActivity::class.java, again!!.javaClass)
        waitForText(again!!, "Canto de Vidro")
    }

    @Test
    fun theFeaturedChannelPlaysAndACategoryRecommendsItsProducts() {
        // Each track of Rádio Maré Notícias lasts 20 s, the server clock is on the first one.
        NewsRoutes.state(server.store()).clock(Clock.fixed(Instant.parse("2026-12-13T10:00:00Z"), ZoneOffset.UTC))
        val main = openRadio()

        // The featured channel above the categories plays in the player.
        tiles(main, R.id.rvRadioCategory, 2)
        Screen.findView(main.window.decorView) { it.id == R.id.ivFeaturedChannel }!!.performClick()
        var player: Activity? = null
        Screen.waitFor("the player") { player = Screen.next(main); player != null }
        assertEquals(PlayerActivity::class.java, player!!.javaClass)
        Screen.waitFor("the stream") { Application.instance.playerData.playerState == PlayerStateEnum.PLAYING }
        // 101 is the featured channel's id.
        assertEquals(101L, Application.instance.playerData.radioChannelId)
        Screen.waitFor("what is on now") { Screen.shows(player!!, "Jornal da Manhã") }
        player!!.finish()

        // Notícias: its two channels and, in the related content tab, its catalog products (a book, a podcast);
        // the book opens its details (a tall screen shows them).
        tiles(main, R.id.rvRadioCategory, 2).getChildAt(0).performClick()
        // Rádio Farol is not free: without a plan it offers the plans instead of playing.
        tiles(main, R.id.recyclerView, 2).getChildAt(1).performClick()
        Screen.idle()
        // The latest dialog holds a WebView: the plans are offered instead of a channel playing.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById<WebView>(R.id.webView))
        ShadowDialog.getLatestDialog().dismiss()
        // The channel id is still 101, so tapping the paid channel did not change what plays.
        assertEquals(101L, Application.instance.playerData.radioChannelId)
        waitForText(main, main.getString(R.string.product_details_tab_related_content))
        // The first of the two recommended tiles is the book, whose details open next.
        tiles(main, R.id.rvRecommended, 2).getChildAt(0).performClick()
        // The details are drawn by Compose, laid out again on each pass.
        Screen.waitFor("the details") {
            // requestLayout is asked of every Compose root on each pass; the block returns false,
            // so findView visits every view instead of stopping at the first.
            Screen.findView(main.window.decorView) { if (it is RootForTest) it.requestLayout(); false }
            Screen.shows(main, "Astronomia de Quintal")
        }
    }
}
