/*
 * Drives FcmBackgroundService the way Firebase would. deliver cancels all notifications, hands the
 * service a RemoteMessage and returns the intent saved in the resulting notification's content
 * PendingIntent. tap starts MainActivity with that intent, as tapping the notification would, and
 * then idles the main thread. Each value of the data's mt field is checked by what it starts or
 * shows: a browser view, the web-view screen, a popup web view, an alert dialog or the product's
 * screen.
 */
package br.com.brisatia.ubookapp.background

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.webkit.WebView
import apiserver.BackgroundRoutes
import br.com.brisatia.ubookapp.ProgramRunner
import br.com.brisatia.ubookapp.ProgramStart
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.Screen
import br.com.brisatia.ubookapp.ServerTest
import br.com.brisatia.ubookapp.backgroundservice.FcmBackgroundService
import br.com.brisatia.ubookapp.enums.NotificationEnum
import br.com.brisatia.ubookapp.ui.activity.MainActivity
import br.com.brisatia.ubookapp.ui.activity.WebViewActivity
import com.brisatia.helper.SharedDataHelper
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import com.brisatia.helper.CustomerHelper
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

/**
 * Push messages as Firebase hands them to the app's messaging service: a new token goes to the
 * server, a message shows its notification, and tapping it opens what its type names.
 */
@RunWith(ProgramRunner::class)
class PushMessageTest : ServerTest() {

    /** The core keeps its customer across the tests of one run; each test starts logged out. */
    @After
    fun logOut() = CustomerHelper.onCustomerLogout()

    /**
     * Each call builds and creates a new service, so no state carries over between deliveries.
     */
    private fun service() = Robolectric.buildService(FcmBackgroundService::class.java).create().get()

    /** Delivers a message with [data] and answers the intent its notification opens when tapped. */
    private fun deliver(data: Map<String, String>): Intent {
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Cleared first, so the wait below is satisfied only by this message's notification.
        manager.cancelAll()
        // The builder takes a destination; the service works from the data map.
        service().onMessageReceived(RemoteMessage.Builder("sender@fcm.googleapis.com").setData(data).build())
        // The notification is looked up under the single id that push notifications use, and the
        // wait allows for it being posted after onMessageReceived returns.
        Screen.waitFor("the notification") { shadowOf(manager).getNotification(NotificationEnum.PUSH_NOTIFICATION.id) != null }
        val notification = shadowOf(manager).getNotification(NotificationEnum.PUSH_NOTIFICATION.id)
        // The key read is the value of Notification.EXTRA_TITLE; the notification's title must
        // equal the message's title field.
        assertEquals(data["title"], notification.extras.getString("android.title"))
        // The saved intent is what the notification would send when tapped; the tests start
        // MainActivity with it instead of firing the PendingIntent.
        return shadowOf(notification.contentIntent).savedIntent
    }

    private fun tap(intent: Intent): Activity {
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // Pending main-thread work runs first, so whatever the message opens has started before
        // the caller checks.
        Screen.idle()
        return main
    }

    @Test
    fun aNewTokenIsRegisteredOnTheServerForTheCustomer() {
        val customer = returningCustomer()
        ProgramStart.launch(server)

        // onNewToken is called on the service directly. With a logged customer, it stores the
        // token locally and registers it on the server for that customer.
        service().onNewToken("fcm-token-9")

        val held = BackgroundRoutes.pushTokens(server.store()).single { it["customerId"] == customer.customerId }
        assertEquals("fcm-token-9", held["pushId"])
        assertEquals(customer.customerId, held["customerId"])
        assertEquals("fcm-token-9", SharedDataHelper.getFirebasePushNotificationToken())
        assertTrue(SharedDataHelper.getPushNotificationSent())
    }

    @Test
    fun eachKindOfMessageOpensWhatItNamesAndOnlyForALoggedCustomer() {
        // Nobody is logged in yet, so this first tap must be dropped.
        val intro = ProgramStart.launch(server)
        val outside = deliver(mapOf("mt" to "external-url", "title" to "Fora", "url" to "https://example.org/a"))

        // Not logged in: the main screen sends the user to the intro and drops the message.
        tap(outside)
        // none drains every queued start when no view intent is found, so the next check sees only
        // starts made after this point.
        assertTrue(generateSequence { shadowOf(intro).nextStartedActivity }.none { it.action == Intent.ACTION_VIEW })

        // Logging the customer in while the program runs lets the same intent take effect when
        // tapped again.
        returningCustomer()
        tap(outside)
        assertTrue(generateSequence { shadowOf(intro).nextStartedActivity }.any { it.dataString == "https://example.org/a" })

        tap(deliver(mapOf("mt" to "internal-url", "title" to "Dentro", "url" to "https://example.org/b")))
        // first skips other starts and fails if no start of WebViewActivity is queued.
        val web = generateSequence { shadowOf(intro).nextStartedActivity }.first { it.component?.className == WebViewActivity::class.java.name }
        // The URL is looked for in the extras' text, so the test does not fix the key it travels
        // under.
        assertTrue(web.extras.toString(), web.extras.toString().contains("https://example.org/b"))

        tap(deliver(mapOf("mt" to "popup-url", "title" to "Oferta", "url" to "https://example.org/c")))
        // The popup type shows a dialog whose web view loads the message's url field.
        val popup = ShadowDialog.getLatestDialog().findViewById<WebView>(R.id.webView)
        assertEquals("https://example.org/c", shadowOf(popup).lastLoadedUrl)

        // tt and stt give the dialog's title and message, while title is still read by deliver as
        // the notification's title.
        tap(deliver(mapOf("mt" to "simple", "title" to "Novidade", "tt" to "Novidade", "stt" to "Um livro novo chegou")))
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Novidade", shadowOf(dialog).title)
        assertEquals("Um livro novo chegou", shadowOf(dialog).message)

        // The product type carries its catalog id under catalog-id; 1002 is the audiobook whose
        // screen name the wait expects.
        val main = tap(deliver(mapOf("mt" to "product", "title" to "Ouça agora", "catalog-id" to "1002")))
        Screen.waitFor("the product's screen") { Background.productOnScreen(main) == "Produto (Pequenos Hábitos, Grandes Manhãs)" }
    }
}
