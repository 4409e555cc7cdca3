/*
 * Checks that the purchase history offers the licensed-books link only once the server's store
 * holds a digital licence for the account, and that such a licence can be exchanged for another
 * book. The store is changed directly through SubscriptionRoutes. The customer logs in again after
 * each change so that the app reads the new state. The exchange starts from another book's details
 * on the main screen. Its result is read by logging in again through the core and looking at the
 * customer's digital licences.
 */
package br.com.brisatia.ubookapp.ui.subscription

import apiserver.SubscriptionRoutes
import br.com.brisatia.ubookapp.ProgramRunner
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.Screen
import br.com.brisatia.ubookapp.ServerTest
import br.com.brisatia.ubookapp.ui.digitallicense.exchange.views.DigitalLicenseExchangeActivity
import br.com.brisatia.ubookapp.ui.start.AccountSteps
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * Digital licences: the purchase history leads to the list of the customer's licensed books only
 * for an account that holds one; one that the test gave a licence sees its book there and
 * exchanges it for another of the library.
 */
@RunWith(ProgramRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class DigitalLicenseTest : ServerTest() {
    @Test
    fun aLicensedBookIsListedAndExchangedForAnother() {
        // A bought title, so that the account offers the purchase history.
        val email = newAccount()
        // An ordinary licence to catalog id 2001 is enough for the account to offer the purchase
        // history, but not the licensed-books link.
        SubscriptionRoutes.grantLicense(server.store(), email, 2001)
        val title = Subscriber.product(server, 2001).title
        val none = Subscriber.openPurchaseHistory(AccountSteps.openAccount(logInFromStart(email)))
        Screen.waitFor("the bought title") { Subscriber.showsDescribed(none, title) }
        // Checked only after the bought title shows, so the list has loaded before the link's
        // absence counts.
        assertFalse(Screen.shows(none, none.getString(R.string.see_next_books_text)))

        SubscriptionRoutes.grantDigitalLicense(server.store(), email, 1001, 1)
        // A fresh log-in, so the app fetches the account with its new digital licence.
        val main = logInFromStart(email)
        val history = Subscriber.openPurchaseHistory(AccountSteps.openAccount(main))
        val nextBooks = history.getString(R.string.see_next_books_text)
        Screen.waitFor("the way to the licensed books") { Screen.shows(history, nextBooks) }
        val list = AccountSteps.open(history, nextBooks)
        Screen.waitFor("the licensed book") { Subscriber.showsDescribed(list, "O Farol de Vidro") }

        // The exchange cell of another book's details, opened from its shelf on the main screen.
        Screen.openFromShelves(main, Subscriber.product(server, 1004).title)
        val cell = main.getString(R.string.accessibility_list_item_product_details_top_exchange_button_title)
        Screen.waitFor("the exchange cell") { Screen.shows(main, cell) }
        Screen.tap(main, cell)
        val exchange = Screen.next(main) as DigitalLicenseExchangeActivity
        Screen.tap(exchange, R.id.btExchange)

        Subscriber.waitForDialog(exchange.getString(R.string.digital_license_exchange_success_message))
        Subscriber.logInAgain(email)
        // After the exchange, the only digital licence left is for catalog id 1004, the book whose
        // exchange cell was tapped.
        assertEquals(1004L, Subscriber.current().bundleDigitalLicenses.single().product.catalogId)
    }
}
