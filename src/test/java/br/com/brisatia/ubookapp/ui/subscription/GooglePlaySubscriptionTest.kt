/*
 * Runs the in-app purchase of the Google Play plan end to end, with PlayBillingService acting as
 * the Play Store's billing service and SubscriptionRoutes setting what the server's store holds.
 * buyThePlan is the shared path: it calls the plans page's JavaScript interface for the Google
 * Play method, waits until the billing library's proxy activity has been started, and closes the
 * purchase screen that the activity leads to. Whether the plan is given depends on both sides:
 * PlayBillingService.pay decides whether Play reports a purchase, and
 * SubscriptionRoutes.payGoogleOrder decides whether the server accepts it. Screen.Jobs is
 * installed as a shadow so that the retrieval job the settings enqueue gets run.
 */
package br.com.brisatia.ubookapp.ui.subscription

import android.app.Activity
import apiserver.SubscriptionRoutes
import br.com.brisatia.ubookapp.PlayBillingService
import br.com.brisatia.ubookapp.ProgramRunner
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.Screen
import br.com.brisatia.ubookapp.ServerTest
import br.com.brisatia.ubookapp.ui.start.AccountSteps
import com.android.billingclient.api.ProxyBillingActivity
import com.brisatia.repository.PurchaseRepository
import com.brisatia.systemservice.CustomerSystemService
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/**
 * In-app subscription: the plans page's Google Play plan runs Play's billing flow with the
 * customer's account on the Play Store's billing service (a stand-in on the host), whose buyer
 * cancels unless the test paid the product. A purchase the app sends counts only when the test
 * paid its order on the server's store too. Retrieving Google purchases in the settings finds
 * those the Play Store holds.
 */
@RunWith(ProgramRunner::class)
@Config(shadows = [Screen.Jobs::class])
class GooglePlaySubscriptionTest : ServerTest() {
    /**
     * Reads hasSubscription from the server's store; the cast fails if the field is missing or is
     * not a Boolean.
     */
    private fun subscribed(email: String) = SubscriptionRoutes.customer(server.store(), email)["hasSubscription"] as Boolean

    /** Taps the plans page's Google Play plan; the Play Store's purchase screen that the flow opens closes. */
    private fun buyThePlan(home: Activity) {
        // The billing code in the JSON is the same product id that PlayBillingService.pay takes.
        Subscriber.openPlans(home).goToSubscriptionByMethod("google-iab", """{"billingCode":"brisatia.monthly"}""")
        val screens = shadowOf(home)
        Screen.waitFor("the billing flow") {
            // What else was started meanwhile (the Play Store's screen, a permission request) is not this job's.
            while (screens.peekNextStartedActivity()?.let { it.component?.className != ProxyBillingActivity::class.java.name } == true) {
                // Taking the intent moves the queue on, so the loop stops at the proxy activity or
                // once nothing is left.
                screens.nextStartedActivity
            }
            // True only when the proxy activity is next, since the loop has drained everything
            // ahead of it.
            screens.peekNextStartedActivity() != null
        }
        // Screen.next takes the proxy activity; the !! fails the test if none was started.
        PlayBillingService.closePurchaseScreen(Screen.next(home)!!)
    }

    @Test
    fun aPurchaseNotPaidOnPlayOrNotConfirmedByTheServerBuysNoPlan() {
        val email = newAccount()
        val home = AccountSteps.openAccount(logInFromStart(email))

        buyThePlan(home)
        Subscriber.waitForDialog(home.getString(R.string.dialog_subscription_iab_purchase_error_user_canceled))
        assertFalse(subscribed(email))
        AccountSteps.tapInDialog(home.getString(R.string.dialog_ok_button))

        // Paid on Play, but the server's store has no such paid order.
        PlayBillingService.pay("brisatia.monthly")
        buyThePlan(home)
        Subscriber.waitForDialog(home.getString(R.string.error_google_iab_invalid_purchase))
        assertFalse(subscribed(email))
        // The app's own customer must not gain the plan either, not only the server's record.
        assertFalse(Subscriber.current().hasSubscription)
    }

    @Test
    fun aPurchasePaidOnPlayAndConfirmedByTheServerGivesThePlan() {
        val email = newAccount()
        val home = AccountSteps.openAccount(logInFromStart(email))
        val order = PlayBillingService.pay("brisatia.monthly")
        // The Play order id is marked as paid on the server's store, so the server confirms the
        // purchase the app sends.
        SubscriptionRoutes.payGoogleOrder(server.store(), order)

        buyThePlan(home)

        Subscriber.waitForDialog(home.getString(R.string.dialog_subscription_iab_purchase_success))
        assertTrue(subscribed(email))
        assertTrue(Subscriber.current().hasSubscription)
        // The purchase was made for the customer's account, as the core gave it to the flow.
        val account = CustomerSystemService.getGoogleIabObfuscatedAccount().account
        // isNotEmpty is checked first because any string contains the empty string; the purchase's
        // original JSON, as the repository kept it, must then contain the account that the
        // customer service gave the flow.
        assertTrue(account.isNotEmpty() && PurchaseRepository.findByOrderId(order).data["original-json"]!!.contains(account))
    }

    @Test
    fun retrievingGooglePurchasesFindsThoseThePlayStoreHolds() {
        val settings = AccountSteps.openSettings(AccountSteps.openAccount(logInFromStart(newAccount())))
        val retrieve = settings.getString(R.string.manage_subscriptions_option_retrieve_google)

        // The screen enqueues the job; the system runs it (Screen.Jobs).
        Screen.tap(settings, retrieve)
        Subscriber.waitForDialog(settings.getString(R.string.recovery_iab_purchases_without_purchases))
        AccountSteps.tapInDialog(settings.getString(R.string.dialog_ok_button))

        // Once a product is paid on Play, the same retrieval must find a purchase.
        PlayBillingService.pay("brisatia.monthly")
        Screen.tap(settings, retrieve)
        Subscriber.waitForDialog(settings.getString(R.string.recovery_iab_purchases_with_purchases))
    }
}
