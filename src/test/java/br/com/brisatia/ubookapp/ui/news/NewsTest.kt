/*
 * Drives the app's news screens from its start under Robolectric. It checks both the views and
 * what the server records, read through NewsRoutes. The companion's start sets the core's
 * marketplace and logs in before ProgramStart.launch. RadioTest reuses start, along with
 * waitForText. press and badge drive and read single views. The subscriber test goes through the
 * channels, an item's page, the player, my news and a download in one session, and each step
 * relies on the state the previous one left.
 */
package br.com.brisatia.ubookapp.ui.news

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import apiserver.NewsRoutes
import br.com.brisatia.ubookapp.ProgramRunner
import br.com.brisatia.ubookapp.ProgramStart
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.Screen
import br.com.brisatia.ubookapp.ServerTest
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.backgroundservice.DownloadBackgroundService
import br.com.brisatia.ubookapp.ui.activity.MainActivity
import br.com.brisatia.ubookapp.ui.activity.PlayerActivity
import br.com.brisatia.ubookapp.ui.activity.news.NewsDetailsActivity
import com.brisatia.core.ApplicationCore
import com.brisatia.enumerator.DownloadStateEnum
import com.brisatia.repository.MyNewsItemRepository
import com.brisatia.systemservice.DownloadQueueSystemService
import com.brisatia.systemservice.CustomerSystemService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The news jobs from the start of the program, as a returning customer of Brazil (logged in through
 * the core before the program starts): the followed channels, an item's page and audio,
 * and my news; Mexico offers no news pages. On a tall screen: the main screen's buttons, which show
 * their pictures, leave the home and my news lists no height on the host's default one.
 */
@RunWith(ProgramRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class NewsTest : ServerTest() {

    companion object {
        /**
         * The text in quotes names the wait, so a timeout says which text never showed.
         */
        fun waitForText(activity: Activity, text: String) = Screen.waitFor("\"$text\"") { Screen.shows(activity, text) }

        /**
         * Starts the program for a returning customer of [marketplace]: [account] makes and logs in
         * the account there before the start (the server's accounts belong to a marketplace).
         */
        fun start(marketplace: String = "br", account: () -> Unit = { returningCustomer() }): Activity {
            val core = ApplicationCore.shared()
            core.setMarketplace(core.marketplaceList.first { it.marketplaceId == marketplace })
            // account runs after the marketplace is set, so the account it makes belongs there;
            // the default makes and logs in a returning customer.
            account()
            // The program must open on MainActivity, which is asserted before it is returned.
            return ProgramStart.launch(server).also { assertEquals(MainActivity::class.java, it.javaClass) }
        }
    }

    /** A finger's tap on [view]: pressed while its click runs, as a touch leaves it. */
    private fun press(view: View) {
        // The view is marked pressed during performClick, so click code that reads isPressed sees
        // a touch; idle then runs what the click posted.
        view.isPressed = true
        view.performClick()
        view.isPressed = false
        Screen.idle()
    }

    /** The count on the news tab's badge; empty when none shows. */
    private fun badge(main: Activity) = main.findViewById<TextView>(R.id.tvBadge)?.takeIf { it.isShown }?.text?.toString() ?: ""

    @Test
    fun aSubscriberOpensAFollowedChannelsItemHearsItAndKeepsItInMyNews() {
        // The account is made as a subscriber's before start logs it in and launches the program.
        val main = start { returningCustomer(newAccount(subscriber = true)) }
        val customer = ApplicationCore.shared().customer
        // state is the server's news state, read directly so my news can be checked without the
        // app.
        val state = NewsRoutes.state(server.store())
        Screen.tap(main, "Notícias")
        // The followed channels are the tabs; the first one's items show, newest first.
        waitForText(main, "Feira do livro abre inscrições")
        assertTrue(Screen.shows(main, "Tecnologia"))
        // The news tab's badge counts what is unread in the other followed channel (Tecnologia's two items).
        Screen.waitFor("the unread count") { badge(main) == "2" }

        // A channel's item opens on its page; kept in my news, its audio plays through.
        Screen.tap(main, "Tecnologia")
        waitForText(main, "Startups de Recife recebem investimento")
        // Tecnologia seen, nothing in the followed channels is unread.
        Screen.waitFor("the new unread count") { badge(main) == "" }
        Screen.tap(main, "Startups de Recife recebem investimento")
        var details: Activity? = null
        Screen.waitFor("the item's page") { details = Screen.next(main); details != null }
        assertEquals(NewsDetailsActivity::class.java, details!!.javaClass)
        waitForText(details!!, "Um fundo regional anunciou aportes em empresas de tecnologia do Nordeste.")
        Screen.tap(details!!, R.id.cbFavorite)
        // The server's my news for the customer holds only 5102 after the first favourite tap.
        Screen.waitFor("my news on the server") { state.myNews(customer.customerId) == listOf(5102L) }
        Screen.tap(details!!, "Play")
        var player: Activity? = null
        Screen.waitFor("the player") { player = Screen.next(details!!); player != null }
        assertEquals(PlayerActivity::class.java, player!!.javaClass)
        // Its audience reaches the server; heard to its end, the player goes on to the next item.
        Screen.waitFor("the item heard") {
            // Events come back as JSON text, and the id is matched as a quoted string, the form in
            // which the app sends it.
            com.brisatia.core.ApiClient.get("/events?type=news-audience").data.getJSONArray("events").toString().contains("\"news-item-id\":\"5102\"")
        }
        Screen.waitFor("the next item") { Screen.shows(player!!, "Satélite brasileiro entra em órbita") }
        // Kept from the player too, it goes to the top of my news.
        Screen.tap(player!!, R.id.btAddToFavorite)
        // Both items are now on the server, listed in the order they were kept.
        Screen.waitFor("my news on the server") { state.myNews(customer.customerId) == listOf(5102L, 5101L) }

        // My news lists the items kept.
        Screen.tap(main, "Minha lista")
        // Minha lista opens the lists, and Tab news then shows the kept news items.
        Screen.tap(main, "Tab news")
        Screen.waitFor("my news") {
            // The list may be missing or not yet bound, so each try looks inside it again for the
            // item's title.
            main.findViewById<RecyclerView>(R.id.rvFavoriteNews)?.let { list ->
                Screen.findView(list) { it is TextView && it.text.toString() == "Startups de Recife recebem investimento" }
            } != null
        }

        // Downloaded from my news, it reads as downloaded from the local tables: a tap does not download it again.
        val myNews = main.findViewById<RecyclerView>(R.id.rvFavoriteNews)
        // row climbs from the title view to the list's direct child, so buttons are looked up only
        // in that item's row; as a lambda it finds the row again after the list rebinds.
        val row = {
            var row = Screen.findView(myNews) { it is TextView && it.text.toString() == "Startups de Recife recebem investimento" }!!
            while (row.parent !== myNews) row = row.parent as View
            row
        }
        val download = { row().findViewById<View>(R.id.btDownload) }
        Application.instance.appData.isCurrentNetworkChoiceAsWifi = false   // the settings' "any network" for downloads
        press(download())
        // The download is done once the local item reads as downloaded and the queue is empty.
        Screen.waitFor("the download") { MyNewsItemRepository.findByNewsItemId(5102).downloaded && DownloadQueueSystemService.getAll().isEmpty() }
        assertEquals(DownloadStateEnum.DOWNLOADED, DownloadQueueSystemService.getByNewsItem(5102, 0).state)
        Screen.runServices()
        press(download())
        // nextStartedService hands out each recorded service start once, and generateSequence
        // stops at the first null, so started holds every start not yet taken.
        val started = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedService }.toList()
        // No start of DownloadBackgroundService shows that the second tap did not download the
        // item again.
        assertTrue(started.none { it.component?.className == DownloadBackgroundService::class.java.name })

        // Its listen button, on the list's last row, plays it first (not my news from the top).
        var played: Long? = null
        // match records the id of what plays and accepts it; the id is checked afterwards, so a
        // wrong item fails showing its id.
        Screen.waitForPlaying("my news playing", match = { played = it.newsItem?.newsItemId; true }) {
            press(row().findViewById(R.id.btListen))
        }
        assertEquals(5102L, played)
    }

    @Test
    fun mexicoOffersNeitherNewsNorRadio() {
        // The account is signed up after the marketplace is set to mx; the nanoTime in its address
        // keeps each run's account new.
        val main = start("mx") { CustomerSystemService.signup("Leitor", "leitor-${System.nanoTime()}@brisatia.test", PASSWORD, PASSWORD, "test", true) }
        // The home page's banners are its products only: no radio banner; no news tab on the bars.
        Screen.waitFor("the banners") {
            (main.findViewById<View>(R.id.vpBanners) as androidx.viewpager.widget.ViewPager?)?.adapter?.count == 3
        }
        assertTrue(Screen.shows(main, "Minha lista"))
        assertFalse(Screen.shows(main, "Notícias"))
    }
}
