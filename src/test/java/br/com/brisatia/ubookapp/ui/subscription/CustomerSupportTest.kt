/*
 * Follows a logged-in customer from the account's settings into the support form, then checks the
 * server's store, not the screen, for what was sent. A new account is created and logged in,
 * settings are opened through AccountSteps, and the form is filled field by field with
 * Screen.typeCompose. The store's support messages are read after each send, so the empty list
 * after the refused send shows that nothing went out.
 */
package br.com.brisatia.ubookapp.ui.subscription

import apiserver.SubscriptionRoutes
import br.com.brisatia.ubookapp.ProgramRunner
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.Screen
import br.com.brisatia.ubookapp.ServerTest
import br.com.brisatia.ubookapp.ui.customersupport.views.CustomerSupportActivity
import br.com.brisatia.ubookapp.ui.start.AccountSteps
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/**
 * Customer support: as the settings' "send an issue" opens it, the form comes with the customer's e-mail
 * and the technical-problems category; a form with an empty message is refused on the screen and
 * nothing is sent; the customer types the message and sends it, and the API stand-in keeps it.
 */
@RunWith(ProgramRunner::class)
class CustomerSupportTest : ServerTest() {
    @Test
    fun aMessageIsSentAndKeptByTheServer() {
        val email = newAccount()
        val settings = AccountSteps.openSettings(AccountSteps.openAccount(logInFromStart(email)))
        val support = AccountSteps.open(settings, settings.getString(R.string.send_an_issue))
        assertEquals(CustomerSupportActivity::class.java, support.javaClass)
        // The form must be prefilled with the logged-in customer's e-mail.
        assertTrue(Screen.shows(support, email))

        // A harmless mistake: the message left empty.
        Screen.typeCompose(support, 1, "O áudio para")
        Screen.tap(support, support.getString(R.string.customer_support_send_button))
        AccountSteps.expectMessage(support.getString(R.string.dialog_missing_form_data))
        assertTrue(SubscriptionRoutes.supportMessages(server.store()).isEmpty())

        // Field 2 is the message and field 1 the subject, as the kept record's subject and message
        // show.
        Screen.typeCompose(support, 2, "O capítulo 2 para no meio.")
        Screen.tap(support, support.getString(R.string.customer_support_send_button))

        Subscriber.waitForDialog(support.getString(R.string.dialog_sent_form_data))
        // single() fails if more than one message was kept, so the refused send must have added
        // none.
        val kept = SubscriptionRoutes.supportMessages(server.store()).single()
        assertEquals(email, kept["email"])
        assertEquals("O áudio para", kept["subject"])
        assertEquals("O capítulo 2 para no meio.", kept["message"])
        assertEquals(support.getString(R.string.customer_support_category_list_technical_problems), kept["category"])
    }
}
