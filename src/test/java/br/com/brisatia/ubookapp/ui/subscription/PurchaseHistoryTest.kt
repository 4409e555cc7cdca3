package br.com.brisatia.ubookapp.ui.subscription

import apiserver.SubscriptionRoutes
import br.com.brisatia.ubookapp.ProgramRunner
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.Screen
import br.com.brisatia.ubookapp.ServerTest
import br.com.brisatia.ubookapp.utils.AppUtil
import com.brisatia.systemservice.ProductSystemService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/**
 * Purchase history: the customer's bought titles from the server, as the profile opens the list;
 * none for a new account. Buying with credit is refused without credit and spends a credit that
 * the test gave.
 */
@RunWith(ProgramRunner::class)
class PurchaseHistoryTest : ServerTest() {
    @Test
    fun aNewAccountHasNoPurchases() {
        val home = Subscriber.start(server, "historico@brisatia.test")
        AppUtil.goToPurchaseHistoryActivity(home)
        val empty = Screen.next(home)!!
        val emptyText = empty.getString(R.string.error_purchase_history_empty_result)
        Subscriber.waitFor("the empty history") { Screen.shows(empty, emptyText) }
    }

    @Test
    fun aTitleTheAccountBoughtShowsInTheList() {
        val home = Subscriber.start(server, "comprou@brisatia.test")
        SubscriptionRoutes.grantLicense(server.store(), "comprou@brisatia.test", 2001)
        val title = Subscriber.product(server, 2001).title
        AppUtil.goToPurchaseHistoryActivity(home)
        val list = Screen.next(home)!!
        // Each title shows as its cover, described by the title.
        Subscriber.waitFor("\"$title\" in the list") { Subscriber.composeDescribed(list, title) }
    }

    @Test
    fun buyingWithCreditIsRefusedWithoutCreditAndSpendsAGivenCredit() {
        Subscriber.start(server, "credito@brisatia.test")

        val refused = ProductSystemService.buyItemWithCredit(2001)
        assertFalse(refused.response.success)
        assertEquals("notEnoughCredit", refused.response.message)

        SubscriptionRoutes.grantCredits(server.store(), "credito@brisatia.test", 1)
        val bought = ProductSystemService.buyItemWithCredit(2001)
        assertTrue(bought.response.success)
        assertEquals(listOf(2001L), bought.list.map { it.catalogId })
        assertEquals("notEnoughCredit", ProductSystemService.buyItemWithCredit(2003).response.message)

        val customer = SubscriptionRoutes.customer(server.store(), "credito@brisatia.test")
        assertEquals(0L, customer["creditsAvailable"])
        assertEquals(1, (customer["licenses"] as List<*>).size)
    }
}
