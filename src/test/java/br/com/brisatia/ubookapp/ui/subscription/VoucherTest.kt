/*
 * Drives the voucher screen from the plans page and checks both the screen's messages and the
 * server's store. A voucher is added to the store first; send types a code into the field and taps
 * confirm. The refused attempts come in a fixed order: without the terms accepted, then an unknown
 * code, then an empty field, and only then the real code. The screen must stay open through every
 * refusal.
 */
package br.com.brisatia.ubookapp.ui.subscription

import apiserver.SubscriptionRoutes
import br.com.brisatia.ubookapp.ProgramRunner
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.Screen
import br.com.brisatia.ubookapp.ServerTest
import br.com.brisatia.ubookapp.ui.activity.VoucherActivity
import br.com.brisatia.ubookapp.ui.start.AccountSteps
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/**
 * Voucher: from the plans page's voucher button (the account's subscribe button opens the plans),
 * a customer types a code, accepts the terms and applies it. Only a voucher that the test added on
 * the server's store subscribes the customer: the voucher screen closes and the account, opened
 * again, shows the plan. A code sent without the terms accepted, an unknown code and an empty field
 * show their messages and grant nothing.
 */
@RunWith(ProgramRunner::class)
class VoucherTest : ServerTest() {
    private fun send(voucher: VoucherActivity, code: String) {
        Screen.type(voucher, R.id.voucherField, code)
        Screen.tap(voucher, R.id.btConfirm)
    }

    @Test
    fun aVoucherTheTestAddedSubscribesTheCustomer() {
        // The name given here is the plan name that the account must show at the end.
        SubscriptionRoutes.addVoucher(server.store(), "PRESENTE30", 7, "Voucher 30 dias")
        val email = newAccount()
        val main = logInFromStart(email)
        val account = AccountSteps.openAccount(main)
        Screen.waitFor("the account") { Screen.shows(account, account.getString(R.string.no_subscription_caption)) }
        val voucher = Subscriber.openVoucher(account)

        // Harmless mistakes first: the code sent before the terms are accepted.
        send(voucher, "PRESENTE30")
        AccountSteps.expectMessage(voucher.getString(R.string.terms_agreement_required))
        // An unknown code and an empty field, with the server's messages.
        Screen.tap(voucher, R.id.checkBoxAcceptVoucher)
        send(voucher, "NAOEXISTE")
        AccountSteps.expectMessage("Voucher inválido ou inexistente.")
        send(voucher, "")
        AccountSteps.expectMessage("Informe o código do voucher.")
        assertFalse(voucher.isFinishing)
        assertFalse(SubscriptionRoutes.customer(server.store(), email)["hasSubscription"] as Boolean)

        // Sent in lower case and still accepted, so the code must match regardless of case.
        send(voucher, "presente30")

        Screen.waitFor("the voucher screen to close") { voucher.isFinishing }
        assertTrue(SubscriptionRoutes.customer(server.store(), email)["hasSubscription"] as Boolean)
        assertTrue(Subscriber.current().hasSubscription)
        // Opened again so that the account screen reads the new plan.
        val again = AccountSteps.openAccount(main)
        Screen.waitFor("the plan on the account") { Screen.shows(again, "Voucher 30 dias") }
    }
}
