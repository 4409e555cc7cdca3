/*
 * Checks the core's my news, access and radio services directly, without screens, against the
 * server. The server's state is read through NewsRoutes. brazil resets the shared core before each
 * test to the br marketplace and an empty customer, and a test that needs a customer logs one in
 * with returningCustomer. Channels are fetched with NewsChannelSystemService.getList before any
 * item is added or checked. Items and channels are named by the server's ids.
 */
package br.com.brisatia.ubookapp.ui.news

import apiserver.NewsRoutes
import br.com.brisatia.ubookapp.ProgramRunner
import br.com.brisatia.ubookapp.ServerTest
import com.brisatia.core.ApplicationCore
import com.brisatia.domain.Customer
import com.brisatia.domain.NewsItem
import com.brisatia.domain.RadioChannel
import com.brisatia.repository.MyNewsItemRepository
import com.brisatia.systemservice.CustomerSystemService
import com.brisatia.systemservice.MyNewsSystemService
import com.brisatia.systemservice.NewsChannelSystemService
import com.brisatia.systemservice.NewsSystemService
import com.brisatia.systemservice.RadioSystemService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

/**
 * The rules the news and radio jobs rest on, through the core's services against the API stand-in:
 * the "my news" shelf and its order, who may read an item, and the radio's cases its screens do not
 * reach.
 */
@RunWith(ProgramRunner::class)
class NewsRulesTest : ServerTest() {

    /** The core keeps its state between tests: each starts in Brazil, logged out. */
    @Before
    fun brazil() {
        val core = ApplicationCore.shared()
        // first throws if the core lists no br marketplace.
        core.setMarketplace(core.marketplaceList.first { it.marketplaceId == "br" })
        // The Customer made from null JSON replaces any customer a previous test left logged in.
        core.setCustomer(emptyCustomer())
    }

    @Test
    fun theMyNewsShelfPlaysItsItemsWithAudioNewestFirstAndRemovesWhatTheServerDropped() {
        val customer = returningCustomer()
        // The channel list is fetched before any add, the same order both tests keep.
        NewsChannelSystemService.getList(customer.token)
        for (id in listOf(5001L, 5003L, 5101L)) {
            assertTrue(MyNewsSystemService.add(id, customer.token).added)
            // The 1.1 s sleep gives the three creation times more than a second between them, so
            // newest first is 5101, 5003, 5001.
            Thread.sleep(1100)
        }
        // An add of 777 reports added false and leaves the shelf with only the three ids checked
        // next.
        assertFalse(MyNewsSystemService.add(777, customer.token).added)
        assertEquals(listOf(5101L, 5003L, 5001L), MyNewsItemRepository.findAllOrderByCreatedAtDesc().map { it.newsItemId })

        // 5003 has no audio, so the shelf goes from 5101 to 5001 and back.
        assertEquals(5101L, MyNewsSystemService.getNextByNewsItemId(0).newsItemId)
        assertEquals(5001L, MyNewsSystemService.getNextByNewsItemId(5101).newsItemId)
        // An item with id 0 means there is no next one: 5001 is the last item with audio.
        assertEquals(0L, MyNewsSystemService.getNextByNewsItemId(5001).id)
        assertEquals(5101L, MyNewsSystemService.getPreviousByNewsItemId(5001).newsItemId)
        // The same holds going back: 5101 is the first item with audio, so it has no previous one.
        assertEquals(0L, MyNewsSystemService.getPreviousByNewsItemId(5101).id)

        assertTrue(MyNewsSystemService.removeByList(arrayListOf(5101L), customer.token).removed)
        // The server keeps the ids in insertion order, 5001 then 5003, so reversed() matches the
        // newest-first shelf.
        assertEquals(listOf(5003L, 5001L), NewsRoutes.state(server.store()).myNews(customer.customerId).reversed())
        assertFalse(MyNewsItemRepository.hasByNewsItemId(5101))

        // Another device saved one more: the refresh brings it in.
        MyNewsSystemService.add(5301, customer.token)
        // Removing 5301 only locally leaves the server holding it, as if another device had saved
        // it.
        MyNewsItemRepository.removeByNewsItemId(5301)
        assertTrue(MyNewsSystemService.updateList(customer.token).response.success)
        assertTrue(MyNewsItemRepository.hasByNewsItemId(5301))
    }

    @Test
    fun aCustomerReadsTheItemsOfFreeChannelsAndNeedsASubscriptionForTheOthers() {
        // item takes the first item that the list call returns for a channel.
        val item = { channelId: Long -> NewsSystemService.getListByChannelId(channelId, 0, 1, "").list.first() }
        val sport: NewsItem = item(3)
        // Checked before any login, the item is refused as not-logged.
        assertEquals("not-logged", CustomerSystemService.canAccessNewsItem(sport).reason)

        val customer = returningCustomer()
        NewsChannelSystemService.getList(customer.token)
        // The customer here has no subscription, yet channel 1's item is open.
        assertTrue(CustomerSystemService.canAccessNewsItem(item(1)).canAccess)
        // The sport item is refused again, but now for lack of a subscription instead of login.
        assertEquals("unauthorized", CustomerSystemService.canAccessNewsItem(sport).reason)
        assertFalse(CustomerSystemService.canDownloadNewsItem(sport).canDownload)
        // An item without audio has nothing to download.
        assertEquals("product-engine-not-allowed", CustomerSystemService.canDownloadNewsItem(item(1)).reason)
    }

    @Test
    fun radioTellsNothingOfAChannelWithoutARealtimeAddressAndCountsNoGuestsAudience() {
        val silent = RadioChannel(7, "", "", "", "", "", "", "", "", true)
        assertFalse(RadioSystemService.getChannelNowPlaying(silent).nowPlaying.isValid)
        // Customer id 0 means no logged-in customer, so the audience for channel 101 is not
        // registered.
        assertFalse(CustomerSystemService.registerRadioChannelAudience(0, 101, "test").registered)
    }

    /**
     * RecordJson builds this Customer from no data; it is used as the logged-out state.
     */
    private fun emptyCustomer(): Customer = com.brisatia.core.RecordJson.fromJson(null, Customer::class.java)
}
