package br.com.brisatia.ubookapp.ui.subscription

import apiserver.SubscriptionRoutes
import br.com.brisatia.ubookapp.ProgramRunner
import br.com.brisatia.ubookapp.R
import android.content.Intent
import androidx.core.app.JobIntentService
import androidx.fragment.app.FragmentActivity
import br.com.brisatia.ubookapp.Screen
import br.com.brisatia.ubookapp.ServerTest
import br.com.brisatia.ubookapp.backgroundservice.ProcessIABPurchasesBackgroundService
import br.com.brisatia.ubookapp.ui.settings.views.SettingsActivity
import br.com.brisatia.ubookapp.ui.settings.views.SettingsFragment
import com.brisatia.domain.Purchase
import kotlin.concurrent.thread
import org.robolectric.Robolectric
import com.brisatia.systemservice.SubscriptionSystemService
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/**
 * In-app subscription: the plans page's Google Play plan starts Play Billing, which this host
 * does not have, so the app says so and nothing is bought. A purchase the app sends counts only
 * when Google Play confirmed its order (here: the test paid it on the server's store).
 */
@RunWith(ProgramRunner::class)
class GooglePlaySubscriptionTest : ServerTest() {
    private fun subscribed(email: String) = SubscriptionRoutes.customer(server.store(), email)["hasSubscription"] as Boolean

    @Test
    fun thePlayStoreIsUnavailableSoThePlanIsNotBought() {
        val home = Subscriber.start(server, "play@brisatia.test")

        Subscriber.openPlans(home).goToSubscriptionByMethod("google-iab", """{"billingCode":"brisatia.monthly"}""")

        val unavailable = home.getString(R.string.dialog_subscription_iab_initialize_error, "")
        Subscriber.waitForDialog(unavailable)
        assertFalse(subscribed("play@brisatia.test"))
        assertFalse(Subscriber.current().hasSubscription)
    }

    @Test
    fun retrievingGooglePurchasesFindsNoneWithoutThePlayStore() {
        val home = Subscriber.start(server, "recuperar@brisatia.test")
        home.startActivity(Intent(home, SettingsActivity::class.java))
        val settings = Screen.next(home) as FragmentActivity

        Screen.tap(settings, settings.getString(R.string.manage_subscriptions_option_retrieve_google))

        // The system runs the job the screen enqueued, with the screen's tag, on a worker thread.
        val fragment = settings.supportFragmentManager.fragments.filterIsInstance<SettingsFragment>().single()
        val tag = SettingsFragment::class.java.getDeclaredField("processIABPurchasesFinishedTag")
            .apply { isAccessible = true }.get(fragment) as String
        val service = Robolectric.buildService(ProcessIABPurchasesBackgroundService::class.java).create().get()
        val work = Intent(settings, ProcessIABPurchasesBackgroundService::class.java).putExtra("tag", tag).putExtra("restorePurchaseMode", true)
        val job = thread {
            JobIntentService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java)
                .apply { isAccessible = true }.invoke(service, work)
        }
        Subscriber.waitFor("the job") { !job.isAlive }

        Subscriber.waitForDialog(settings.getString(R.string.recovery_iab_purchases_without_purchases))
        assertTrue(SubscriptionRoutes.customer(server.store(), "recuperar@brisatia.test")["hasSubscription"] == false)
    }

    @Test
    fun aPurchaseCountsOnlyWhenItsOrderWasPaid() {
        Subscriber.start(server, "pedido@brisatia.test")
        val purchase = Purchase(1, "subs", "GPA.0001", hashMapOf("original-json" to "{}"), false, Date(), Date())

        val refused = SubscriptionSystemService.addGoogleIabPurchase(purchase, true)
        assertEquals("invalidPurchase", refused.response.message)
        assertFalse(subscribed("pedido@brisatia.test"))

        SubscriptionRoutes.payGoogleOrder(server.store(), "GPA.0001")
        val paid = SubscriptionSystemService.addGoogleIabPurchaseWithRetry(purchase, true)
        assertTrue(paid.response.success)
        assertTrue(subscribed("pedido@brisatia.test"))
        assertTrue(Subscriber.current().hasSubscription)
    }
}
