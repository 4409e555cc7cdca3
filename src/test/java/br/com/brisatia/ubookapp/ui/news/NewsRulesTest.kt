package br.com.brisatia.ubookapp.ui.news

import apiserver.NewsRoutes
import br.com.brisatia.ubookapp.ProgramRunner
import br.com.brisatia.ubookapp.ServerTest
import com.brisatia.core.ApplicationCore
import com.brisatia.domain.Customer
import com.brisatia.domain.NewsChannelForCountUnreadNews
import com.brisatia.domain.NewsItem
import com.brisatia.domain.RadioChannel
import com.brisatia.repository.MyNewsItemRepository
import com.brisatia.repository.NewsChannelRepository
import com.brisatia.systemservice.CustomerSystemService
import com.brisatia.systemservice.MyNewsSystemService
import com.brisatia.systemservice.NewsChannelSystemService
import com.brisatia.systemservice.NewsSystemService
import com.brisatia.systemservice.RadioSystemService
import java.time.Clock
import java.time.Instant
import java.time.ZoneOffset
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

/**
 * The rules the news and radio jobs rest on, through the core's services against the API stand-in:
 * unread counts, the followed channels, the "my news" shelf and its order, who may read an item,
 * radio by marketplace, what plays now and audience.
 */
@RunWith(ProgramRunner::class)
class NewsRulesTest : ServerTest() {

    companion object {
        private var accounts = 0
    }

    /** The core keeps its state between tests: each starts in Brazil, logged out. */
    @Before
    fun brazil() {
        val core = ApplicationCore.shared()
        core.setMarketplace(core.marketplaceList.first { it.marketplaceId == "br" })
        core.setCustomer(emptyCustomer())
    }

    /** A new customer of the marketplace on show, logged in the core as the app's log-in leaves it. */
    private fun newCustomer(): Customer {
        val email = "news${++accounts}-${System.nanoTime()}@brisatia.test"
        val customer = CustomerSystemService.signup("Leitor", email, "segredo1", "segredo1", "device-news", true).customer
        ApplicationCore.shared().setCustomer(customer)
        return customer
    }

    private fun channelIds(following: Boolean) = NewsChannelRepository.findAllByFollowingOrderByWeight(following).map { it.newsChannelId }

    @Test
    fun unreadCountsAreTheItemsPublishedAfterAChannelWasViewed() {
        val customer = newCustomer()
        assertTrue(NewsChannelSystemService.getList(customer.token).response.success)
        assertEquals(listOf(1L, 2L), channelIds(true))
        assertEquals(listOf(3L, 4L), channelIds(false))

        val counts = NewsChannelSystemService.getCountUnreadNews(arrayListOf(
            NewsChannelForCountUnreadNews(1, Date(0)),
            NewsChannelForCountUnreadNews(2, Date.from(Instant.parse("2026-12-10T00:00:00Z")))
        ), customer.token)
        assertEquals(mapOf(1L to 3, 2L to 1), counts.list.associate { it.newsChannelId to it.quantity })
        assertEquals(4, counts.total)
        assertEquals(3, NewsChannelRepository.findByNewsChannelId(1).amountUnread)
        assertEquals(4, NewsChannelRepository.getTotalAmountUnread())
    }

    @Test
    fun theMyNewsShelfPlaysItsItemsWithAudioNewestFirstAndRemovesWhatTheServerDropped() {
        val customer = newCustomer()
        NewsChannelSystemService.getList(customer.token)
        for (id in listOf(5001L, 5003L, 5101L)) {
            assertTrue(MyNewsSystemService.add(id, customer.token).added)
            Thread.sleep(1100)
        }
        assertFalse(MyNewsSystemService.add(777, customer.token).added)
        assertEquals(listOf(5101L, 5003L, 5001L), MyNewsItemRepository.findAllOrderByCreatedAtDesc().map { it.newsItemId })

        // 5003 has no audio, so the shelf goes from 5101 to 5001 and back.
        assertEquals(5101L, MyNewsSystemService.getNextByNewsItemId(0).newsItemId)
        assertEquals(5001L, MyNewsSystemService.getNextByNewsItemId(5101).newsItemId)
        assertEquals(0L, MyNewsSystemService.getNextByNewsItemId(5001).id)
        assertEquals(5101L, MyNewsSystemService.getPreviousByNewsItemId(5001).newsItemId)
        assertEquals(0L, MyNewsSystemService.getPreviousByNewsItemId(5101).id)

        assertTrue(MyNewsSystemService.removeByList(arrayListOf(5101L), customer.token).removed)
        assertEquals(listOf(5003L, 5001L), NewsRoutes.state(server.store()).myNews(customer.customerId).reversed())
        assertFalse(MyNewsItemRepository.hasByNewsItemId(5101))

        // Another device saved one more: the refresh brings it in.
        MyNewsSystemService.add(5301, customer.token)
        MyNewsItemRepository.removeByNewsItemId(5301)
        assertTrue(MyNewsSystemService.updateList(customer.token).response.success)
        assertTrue(MyNewsItemRepository.hasByNewsItemId(5301))
    }

    @Test
    fun aCustomerReadsTheItemsOfFreeChannelsAndNeedsASubscriptionForTheOthers() {
        val item = { channelId: Long -> NewsSystemService.getListByChannelId(channelId, 0, 1, "").list.first() }
        val sport: NewsItem = item(3)
        assertEquals("not-logged", CustomerSystemService.canAccessNewsItem(sport).reason)

        val customer = newCustomer()
        NewsChannelSystemService.getList(customer.token)
        assertTrue(CustomerSystemService.canAccessNewsItem(item(1)).canAccess)
        assertEquals("unauthorized", CustomerSystemService.canAccessNewsItem(sport).reason)
        assertFalse(CustomerSystemService.canDownloadNewsItem(sport).canDownload)
        // An item without audio has nothing to download.
        assertEquals("product-engine-not-allowed", CustomerSystemService.canDownloadNewsItem(item(1)).reason)
    }

    @Test
    fun radioIsOfferedInBrazilPlaysItsPlaylistOnTheServerClockAndCountsTheAudienceOfLoggedCustomers() {
        val categories = RadioSystemService.getCategories()
        assertEquals(listOf("Notícias", "Música"), categories.categories.map { it.title })
        assertEquals(101L, categories.featuredChannel.id)
        val news = RadioSystemService.getChannelsByCategory(11)
        assertEquals(listOf("Rádio Maré Notícias", "Rádio Farol"), news.channels.map { it.title })
        assertEquals(listOf(1004L, 3001L), news.products.map { it.catalogId })

        val channel = RadioSystemService.getChannelById(101).channel
        val clock = { at: String -> NewsRoutes.state(server.store()).clock(Clock.fixed(Instant.parse(at), ZoneOffset.UTC)) }
        clock("2026-12-13T10:00:00Z")
        assertEquals("Jornal da Manhã", RadioSystemService.getChannelNowPlaying(channel).nowPlaying.title)
        clock("2026-12-13T10:00:25Z")
        val later = RadioSystemService.getChannelNowPlaying(channel).nowPlaying
        assertTrue(later.isValid)
        assertEquals("Trânsito e Tempo", later.title)
        // A channel without a realtime address has nothing to tell.
        val silent = RadioChannel(7, "", "", "", "", "", "", "", "", true)
        assertFalse(RadioSystemService.getChannelNowPlaying(silent).nowPlaying.isValid)

        assertFalse(CustomerSystemService.registerRadioChannelAudience(0, 101, "test").registered)
        val customer = newCustomer()
        assertTrue(CustomerSystemService.registerRadioChannelAudience(customer.customerId, 101, "test").registered)
        assertTrue(CustomerSystemService.registerNewsChannelAudience(customer.customerId, 2, "test").registered)
        assertEquals(listOf("radio-channel" to 101L, "news-channel" to 2L),
            NewsRoutes.state(server.store()).audience().filter { it["customerId"] == customer.customerId }.map { it["type"] to it["channelId"] })

        // Mexico has no radio.
        ApplicationCore.shared().setMarketplace(ApplicationCore.shared().marketplaceList.first { it.marketplaceId == "mx" })
        assertTrue(RadioSystemService.getCategories().categories.isEmpty())
    }

    private fun emptyCustomer(): Customer = com.brisatia.core.RecordJson.fromJson(null, Customer::class.java)
}
