package br.com.brisatia.ubookapp.ui.subscription

import apiserver.SubscriptionRoutes
import br.com.brisatia.ubookapp.ProgramRunner
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.Screen
import br.com.brisatia.ubookapp.ServerTest
import br.com.brisatia.ubookapp.ui.digitallicense.exchange.views.DigitalLicenseExchangeActivity
import br.com.brisatia.ubookapp.utils.AppUtil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

/**
 * Digital licences: the list of the customer's licensed books, empty for an account with none;
 * one that the test gave a licence sees its book and exchanges it for another of the library.
 */
@RunWith(ProgramRunner::class)
class DigitalLicenseTest : ServerTest() {
    private fun listedTitle(activity: android.app.Activity, title: String) =
        Subscriber.described(activity.window.decorView, title)

    @Test
    fun aLicensedBookIsListedAndExchangedForAnother() {
        val home = Subscriber.start(server, "licenca@brisatia.test")
        AppUtil.goToDigitalLicenseListActivity(home)
        val none = Screen.next(home)!!
        Subscriber.waitFor("the list to load") { none.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvList)?.adapter != null }
        assertEquals(0, none.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvList).adapter!!.itemCount)

        SubscriptionRoutes.grantDigitalLicense(server.store(), "licenca@brisatia.test", 1001, 1)
        Subscriber.logInAgain("licenca@brisatia.test")
        AppUtil.goToDigitalLicenseListActivity(home)
        val list = Screen.next(home)!!
        Subscriber.waitFor("the licensed book") { listedTitle(list, "O Farol de Vidro") != null }

        // The exchange cell of another book's details.
        AppUtil.processDigitalLicenseExchangeAction(home, Subscriber.product(server, 1004))
        val exchange = Screen.next(home) as DigitalLicenseExchangeActivity
        Screen.tap(exchange, R.id.btExchange)

        Subscriber.waitForDialog(exchange.getString(R.string.digital_license_exchange_success_message))
        Subscriber.logInAgain("licenca@brisatia.test")
        assertEquals(1004L, Subscriber.current().bundleDigitalLicenses.single().product.catalogId)
    }
}
