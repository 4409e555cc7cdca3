package br.com.brisatia.ubookapp.ui.subscription

import apiserver.SubscriptionRoutes
import br.com.brisatia.ubookapp.ProgramRunner
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.Screen
import br.com.brisatia.ubookapp.ServerTest
import br.com.brisatia.ubookapp.ui.activity.VoucherActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/**
 * Voucher: from the plans page's voucher button, a customer types a code, accepts the terms and
 * applies it. Only a voucher that the test added on the server's store subscribes the customer;
 * an unknown code and an empty field show the server's messages and grant nothing.
 */
@RunWith(ProgramRunner::class)
class VoucherTest : ServerTest() {
    private fun openVoucher(email: String): VoucherActivity {
        val home = Subscriber.start(server, email)
        // The plans page's voucher button.
        Subscriber.openPlans(home).goToSubscriptionByMethod("voucher", "")
        Screen.idle()
        return Screen.next(home) as VoucherActivity
    }

    private fun apply(voucher: VoucherActivity, code: String) {
        Screen.type(voucher, R.id.voucherField, code)
        Screen.tap(voucher, R.id.checkBoxAcceptVoucher)
        Screen.tap(voucher, R.id.btConfirm)
    }

    @Test
    fun aVoucherTheTestAddedSubscribesTheCustomer() {
        SubscriptionRoutes.addVoucher(server.store(), "PRESENTE30", 7, "Voucher 30 dias")
        val voucher = openVoucher("voucher@brisatia.test")
        assertFalse(Subscriber.current().hasSubscription)

        apply(voucher, "presente30")

        Subscriber.waitFor("the subscription on the server") {
            SubscriptionRoutes.customer(server.store(), "voucher@brisatia.test")["hasSubscription"] as Boolean
        }
        assertTrue(Subscriber.dialogTexts().none { it.contains("Voucher") })
    }

    @Test
    fun anUnknownCodeAndAnEmptyFieldShowTheirMessagesAndGrantNothing() {
        val voucher = openVoucher("semvoucher@brisatia.test")

        apply(voucher, "NAOEXISTE")
        Subscriber.waitForDialog("Voucher inválido ou inexistente.")

        Screen.type(voucher, R.id.voucherField, "")
        Screen.tap(voucher, R.id.btConfirm)
        Subscriber.waitForDialog("Informe o código do voucher.")

        assertFalse(voucher.isFinishing)
        assertFalse(SubscriptionRoutes.customer(server.store(), "semvoucher@brisatia.test")["hasSubscription"] as Boolean)
    }

    @Test
    fun withoutTheTermsAcceptedNoCodeIsSent() {
        SubscriptionRoutes.addVoucher(server.store(), "PRESENTE30", 7, "Voucher 30 dias")
        val voucher = openVoucher("termos@brisatia.test")

        Screen.type(voucher, R.id.voucherField, "PRESENTE30")
        Screen.tap(voucher, R.id.btConfirm)

        Subscriber.waitForDialog(voucher.getString(R.string.terms_agreement_required))
        assertFalse(SubscriptionRoutes.customer(server.store(), "termos@brisatia.test")["hasSubscription"] as Boolean)
    }
}
