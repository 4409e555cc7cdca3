package br.com.brisatia.ubookapp.ui.subscription

import android.app.Activity
import apiserver.SubscriptionRoutes
import br.com.brisatia.ubookapp.PlayBillingService
import br.com.brisatia.ubookapp.ProgramRunner
import br.com.brisatia.ubookapp.R
import android.content.Intent
import androidx.core.app.JobIntentService
import androidx.fragment.app.FragmentActivity
import br.com.brisatia.ubookapp.Screen
import br.com.brisatia.ubookapp.ServerTest
import br.com.brisatia.ubookapp.backgroundservice.ProcessIABPurchasesBackgroundService
import br.com.brisatia.ubookapp.ui.start.AccountSteps
import br.com.brisatia.ubookapp.ui.settings.views.SettingsFragment
import com.android.billingclient.api.ProxyBillingActivity
import com.brisatia.repository.PurchaseRepository
import com.brisatia.systemservice.CustomerSystemService
import kotlin.concurrent.thread
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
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
class GooglePlaySubscriptionTest : ServerTest() {
    private fun subscribed(email: String) = SubscriptionRoutes.customer(server.store(), email)["hasSubscription"] as Boolean

    /** Taps the plans page's Google Play plan; the Play Store's purchase screen that the flow opens closes. */
    private fun buyThePlan(home: Activity) {
        Subscriber.openPlans(home).goToSubscriptionByMethod("google-iab", """{"billingCode":"brisatia.monthly"}""")
        val screens = shadowOf(home)
        Screen.waitFor("the billing flow") {
            // What else was started meanwhile (the Play Store's screen, a permission request) is not this job's.
            while (screens.peekNextStartedActivity()?.let { it.component?.className != ProxyBillingActivity::class.java.name } == true) {
                screens.nextStartedActivity
            }
            screens.peekNextStartedActivity() != null
        }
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
        assertFalse(Subscriber.current().hasSubscription)
    }

    @Test
    fun aPurchasePaidOnPlayAndConfirmedByTheServerGivesThePlan() {
        val email = newAccount()
        val home = AccountSteps.openAccount(logInFromStart(email))
        val order = PlayBillingService.pay("brisatia.monthly")
        SubscriptionRoutes.payGoogleOrder(server.store(), order)

        buyThePlan(home)

        Subscriber.waitForDialog(home.getString(R.string.dialog_subscription_iab_purchase_success))
        assertTrue(subscribed(email))
        assertTrue(Subscriber.current().hasSubscription)
        // The purchase was made for the customer's account, as the core gave it to the flow.
        val account = CustomerSystemService.getGoogleIabObfuscatedAccount().account
        assertTrue(account.isNotEmpty() && PurchaseRepository.findByOrderId(order).data["original-json"]!!.contains(account))
    }

    /** Taps "retrieve Google purchases" in the settings; the system runs the job the screen enqueued. */
    private fun retrieveGooglePurchases(settings: FragmentActivity) {
        Screen.tap(settings, settings.getString(R.string.manage_subscriptions_option_retrieve_google))

        // The system runs the job with the screen's tag, on a worker thread.
        val fragment = settings.supportFragmentManager.fragments.filterIsInstance<SettingsFragment>().single()
        val tag = SettingsFragment::class.java.getDeclaredField("processIABPurchasesFinishedTag")
            .apply { isAccessible = true }.get(fragment) as String
        val service = Robolectric.buildService(ProcessIABPurchasesBackgroundService::class.java).create().get()
        val work = Intent(settings, ProcessIABPurchasesBackgroundService::class.java).putExtra("tag", tag).putExtra("restorePurchaseMode", true)
        val job = thread {
            JobIntentService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java)
                .apply { isAccessible = true }.invoke(service, work)
        }
        Screen.waitFor("the job") { !job.isAlive }
    }

    @Test
    fun retrievingGooglePurchasesFindsThoseThePlayStoreHolds() {
        val settings = AccountSteps.openSettings(AccountSteps.openAccount(logInFromStart(newAccount()))) as FragmentActivity

        retrieveGooglePurchases(settings)
        Subscriber.waitForDialog(settings.getString(R.string.recovery_iab_purchases_without_purchases))
        AccountSteps.tapInDialog(settings.getString(R.string.dialog_ok_button))

        PlayBillingService.pay("brisatia.monthly")
        retrieveGooglePurchases(settings)
        Subscriber.waitForDialog(settings.getString(R.string.recovery_iab_purchases_with_purchases))
    }
}
