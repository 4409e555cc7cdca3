package br.com.brisatia.ubookapp.ui.subscription

import android.view.View
import apiserver.ApiServer
import apiserver.SubscriptionRoutes
import br.com.brisatia.ubookapp.ProgramRunner
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.Screen
import br.com.brisatia.ubookapp.systemservice.SubscriptionCarrierSystemService
import br.com.brisatia.ubookapp.ui.activity.SubscriptionCarrierActivity
import org.junit.AfterClass
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith

/**
 * Carrier subscription: the carriers of the customer's country, one chosen, its form with the
 * phone number and the SMS code. The carrier's billing (the API stand-in) answers unpaid until
 * the test pays the number; only then is the customer a subscriber.
 */
@RunWith(ProgramRunner::class)
class CarrierSubscriptionTest {
    companion object {
        private lateinit var server: ApiServer

        /** The API's address is a setting the app reads as it starts, so the server runs first. */
        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = ApiServer.start(0)
            System.setProperty("brisatia.api.url", "http://127.0.0.1:${server.port()}")
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = server.stop()
    }

    private fun subscribed() = SubscriptionRoutes.customer(server.store(), "operadora@brisatia.test")["hasSubscription"] as Boolean

    /** Starts the program for [email] and opens the carriers' screen through SubscriptionCarrierSystemService.start. */
    private fun openCarriers(email: String): SubscriptionCarrierActivity {
        val home = Subscriber.start(server, email)
        var started = false
        SubscriptionCarrierSystemService.start(home, object : SubscriptionCarrierSystemService.StartListener {
            override fun onError() { error("the carriers did not load") }
            override fun onSuccess() { started = true }
        })
        Subscriber.waitFor("the carriers") { started }
        return Screen.next(home) as SubscriptionCarrierActivity
    }

    @Test
    fun theCarrierBillsOnlyANumberTheTestPaid() {
        val carriers = openCarriers("operadora@brisatia.test")
        assertTrue(Screen.shows(carriers, "Operadora Verde"))

        Screen.tap(carriers, "Operadora Azul")
        Screen.type(carriers, R.id.edPhoneDDD, "11")
        Screen.type(carriers, R.id.edPhoneNumber, "98765-4321")
        Screen.tap(carriers, R.id.btStartSubscription)
        Subscriber.waitFor("the SMS code step") { carriers.findViewById<View>(R.id.containerForStep2).visibility == View.VISIBLE }

        Screen.type(carriers, R.id.edActivationCode, "4321")
        Screen.tap(carriers, R.id.ckAcceptTerms)
        Screen.tap(carriers, R.id.btActivateMobileSubscription)
        Subscriber.waitForDialog("A operadora não confirmou o pagamento.")
        assertFalse(subscribed())
        assertFalse(Subscriber.current().hasSubscription)

        SubscriptionRoutes.payMobile(server.store(), "11", "987654321")
        Screen.tap(carriers, R.id.btActivateMobileSubscription)
        Subscriber.waitForDialog(carriers.getString(R.string.dialog_message_subscribtion_success))
        assertTrue(subscribed())
        assertTrue(Subscriber.current().hasSubscription)
    }

    @Test
    fun aShortNumberIsRefusedOnTheForm() {
        val carriers = openCarriers("operadora2@brisatia.test")

        Screen.tap(carriers, "Operadora Azul")
        Screen.type(carriers, R.id.edPhoneDDD, "11")
        Screen.type(carriers, R.id.edPhoneNumber, "9876")
        Screen.tap(carriers, R.id.btStartSubscription)

        Subscriber.waitForDialog(carriers.getString(R.string.erro_phone))
        assertTrue(carriers.findViewById<View>(R.id.containerForStep2).visibility != View.VISIBLE)
    }
}
