/*
 * Checks the purchase history from two ends: the account screen's option and list, and the core's
 * buy-with-credit call against the server's store. Licences and credits are added straight to the
 * store through SubscriptionRoutes. Each check after such a change logs in again so that the app
 * sees it. The credit test calls ProductSystemService directly, without a screen, and reads the
 * result's response and product list.
 */
package br.com.brisatia.ubookapp.ui.subscription

import apiserver.SubscriptionRoutes
import br.com.brisatia.ubookapp.ProgramRunner
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.Screen
import br.com.brisatia.ubookapp.ServerTest
import br.com.brisatia.ubookapp.ui.start.AccountSteps
import com.brisatia.systemservice.ProductSystemService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/**
 * Purchase history: the customer's bought titles from the server, as the account's option opens
 * the list; a new account, which bought none, is not offered the option. Buying with credit is
 * refused without credit and spends a credit that the test gave.
 */
@RunWith(ProgramRunner::class)
class PurchaseHistoryTest : ServerTest() {
    @Test
    fun aTitleTheAccountBoughtShowsInTheList() {
        val email = newAccount()
        val none = AccountSteps.openAccount(logInFromStart(email))
        // Waits for the account to load, so the missing options are not just options that have not
        // loaded yet.
        Screen.waitFor("the account") { Screen.shows(none, email) }
        // Both labels are checked because Subscriber.openPurchaseHistory picks one or the other by
        // EnvironmentHelper's environment check.
        assertFalse(Screen.shows(none, none.getString(R.string.account_option_purchase_history)))
        assertFalse(Screen.shows(none, none.getString(R.string.account_option_purchase_history_for_brisatia)))

        SubscriptionRoutes.grantLicense(server.store(), email, 2001)
        val list = Subscriber.openPurchaseHistory(AccountSteps.openAccount(logInFromStart(email)))
        val title = Subscriber.product(server, 2001).title
        // Each title shows as its cover, described by the title.
        Screen.waitFor("\"$title\" in the list") { Subscriber.showsDescribed(list, title) }
    }

    @Test
    fun buyingWithCreditIsRefusedWithoutCreditAndSpendsAGivenCredit() {
        val email = newAccount()
        logInFromStart(email)

        val refused = ProductSystemService.buyItemWithCredit(2001)
        assertFalse(refused.response.success)
        assertEquals("notEnoughCredit", refused.response.message)

        SubscriptionRoutes.grantCredits(server.store(), email, 1)
        val bought = ProductSystemService.buyItemWithCredit(2001)
        assertTrue(bought.response.success)
        assertEquals(listOf(2001L), bought.list.map { it.catalogId })
        // The one credit went on the first title, so a second title is refused.
        assertEquals("notEnoughCredit", ProductSystemService.buyItemWithCredit(2003).response.message)

        val customer = SubscriptionRoutes.customer(server.store(), email)
        // The store's balance went from the one credit given to 0, and exactly one licence was
        // added.
        assertEquals(0L, customer["creditsAvailable"])
        assertEquals(1, (customer["licenses"] as List<*>).size)
    }
}
