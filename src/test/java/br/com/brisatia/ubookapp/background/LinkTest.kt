/*
 * Tests how the app handles view links. open resolves an intent against the manifest's filters as
 * the system would, then builds and sets up the chosen activity with that intent. link makes a
 * browsable ACTION_VIEW intent for a URI. A product link and a web address on the test server must
 * both land on the product's screen inside MainActivity. An external-url link must start a browser
 * view of its decoded target. An unknown link must neither start a viewer nor show a product.
 */
package br.com.brisatia.ubookapp.background

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import br.com.brisatia.ubookapp.ProgramRunner
import br.com.brisatia.ubookapp.ProgramStart
import br.com.brisatia.ubookapp.Screen
import br.com.brisatia.ubookapp.ServerTest
import br.com.brisatia.ubookapp.ui.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import java.time.Duration
import com.brisatia.helper.CustomerHelper
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Deep links (brisatia-app://...) as the system hands them to the app through the manifest's
 * filter, and app links (the marketplace's web addresses, which a push message carries), each
 * opening its screen from the main screen; unknown links leave the main screen as it is.
 */
@RunWith(ProgramRunner::class)
class LinkTest : ServerTest() {

    /** The core keeps its customer across the tests of one run; each test starts logged out. */
    @After
    fun logOut() = CustomerHelper.onCustomerLogout()

    /** The activity the system starts for [intent], as the manifest's filters resolve it. */
    private fun open(intent: Intent): Activity {
        val app = RuntimeEnvironment.getApplication()
        // Flag 0 asks for no extra match options; null means no manifest filter takes the link,
        // and the assertion then names the link's data.
        val resolved = app.packageManager.resolveActivity(intent, 0)
        assertNotNull("no activity of the manifest takes ${intent.data}", resolved)
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(resolved!!.activityInfo.name) as Class<Activity>
        // The intent is copied and pointed at the resolved class, so the caller's intent stays
        // unchanged. setup takes the activity through create, start and resume.
        return Robolectric.buildActivity(type, Intent(intent).setClassName(app, type.name)).setup().get()
    }

    /**
     * Every category of an intent must appear in a matching filter, so only filters that declare
     * BROWSABLE take these links, as for links arriving from a browser.
     */
    private fun link(uri: String) = Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE)

    @Test
    fun linkFormsOpenTheirScreensAndUnknownOnesNothing() {
        returningCustomer()
        ProgramStart.launch(server)

        // The product link resolves to the main screen itself, which then shows the product's
        // screen later, hence the wait.
        val main = open(link("brisatia-app://product/1002"))
        assertEquals(MainActivity::class.java, main.javaClass)
        Screen.waitFor("the product's screen") { Background.productOnScreen(main) == "Produto (Pequenos Hábitos, Grandes Manhãs)" }

        // The target address is percent-encoded into one path segment, so its own slashes and
        // colon do not split the link.
        val outside = open(link("brisatia-app://external-url/" + Uri.encode("https://example.org/x")))
        Screen.waitFor("the browser") {
            // Started activities are drained in order until one is the browser view, since other
            // starts may come first.
            generateSequence { shadowOf(outside).nextStartedActivity }.any { it.action == Intent.ACTION_VIEW && it.dataString == "https://example.org/x" }
        }

        // An app link: the marketplace's own address, as a push message's deeplink brings it.
        val web = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .setData(Uri.parse("http://127.0.0.1:${server.port()}/audiobook/1002"))
        // This intent names MainActivity's class directly, so no filter resolution is involved.
        val app = Robolectric.buildActivity(MainActivity::class.java, web).setup().get()
        Screen.waitFor("the app link's screen") { Background.productOnScreen(app) == "Produto (Pequenos Hábitos, Grandes Manhãs)" }
        // It opens in the app: no browser.
        assertTrue(generateSequence { shadowOf(app).nextStartedActivity }.none { it.action == Intent.ACTION_VIEW })

        val unknown = open(link("brisatia-app://nowhere/1"))
        // The wait ends when the activity's intent has lost its data, which the test takes as the
        // link having been read.
        Screen.waitFor("the link to be read") { unknown.intent.data == null }
        // A further second of main-looper time lets any delayed start happen before the checks
        // below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(generateSequence { shadowOf(unknown).nextStartedActivity }.none { it.action == Intent.ACTION_VIEW })
        // No product fragment is on top, so the unknown link opened nothing.
        assertEquals(null, Background.productOnScreen(unknown))
    }
}
