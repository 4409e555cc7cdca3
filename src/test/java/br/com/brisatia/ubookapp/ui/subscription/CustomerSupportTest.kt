package br.com.brisatia.ubookapp.ui.subscription

import apiserver.SubscriptionRoutes
import br.com.brisatia.ubookapp.ProgramRunner
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.Screen
import br.com.brisatia.ubookapp.ServerTest
import br.com.brisatia.ubookapp.ui.customersupport.views.CustomerSupportActivity
import br.com.brisatia.ubookapp.utils.AppUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/**
 * Customer support: as the settings' "send an issue" opens it, the form comes with the customer's e-mail
 * and the technical-problems category; the customer types a subject and a message and sends them,
 * and the API stand-in keeps the message. A form with an empty message is refused on the screen.
 */
@RunWith(ProgramRunner::class)
class CustomerSupportTest : ServerTest() {
    private fun openSupport(email: String): CustomerSupportActivity {
        val home = Subscriber.start(server, email)
        // As the settings' "send an issue" opens it.
        AppUtil.goToCustomerSupportActivity(home, home.getString(R.string.send_an_issue),
            home.getString(R.string.customer_support_category_list_technical_problems))
        return Screen.next(home) as CustomerSupportActivity
    }

    @Test
    fun aMessageIsSentAndKeptByTheServer() {
        val support = openSupport("ajuda@brisatia.test")
        assertTrue(Screen.shows(support, "ajuda@brisatia.test"))

        Screen.typeCompose(support, 1, "O áudio para")
        Screen.typeCompose(support, 2, "O capítulo 2 para no meio.")
        Screen.tap(support, support.getString(R.string.customer_support_send_button))

        Subscriber.waitForDialog(support.getString(R.string.dialog_sent_form_data))
        val kept = SubscriptionRoutes.supportMessages(server.store()).single()
        assertEquals("ajuda@brisatia.test", kept["email"])
        assertEquals("O áudio para", kept["subject"])
        assertEquals("O capítulo 2 para no meio.", kept["message"])
        assertEquals(support.getString(R.string.customer_support_category_list_technical_problems), kept["category"])
    }

    @Test
    fun anEmptyMessageIsRefusedAndNothingIsSent() {
        val support = openSupport("vazio@brisatia.test")

        Screen.typeCompose(support, 1, "Assunto")
        Screen.tap(support, support.getString(R.string.customer_support_send_button))

        Subscriber.waitForDialog(support.getString(R.string.dialog_missing_form_data))
        assertTrue(SubscriptionRoutes.supportMessages(server.store()).none { it["email"] == "vazio@brisatia.test" })
    }
}
