package br.com.brisatia.ubookapp.ui.catalog

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import br.com.brisatia.ubookapp.ProgramRunner
import br.com.brisatia.ubookapp.ProgramStart
import br.com.brisatia.ubookapp.Screen
import br.com.brisatia.ubookapp.ui.activity.MainActivity
import br.com.brisatia.ubookapp.ui.fragment.ProductListFragment
import apiserver.ApiServer
import com.brisatia.systemservice.CustomerSystemService
import org.junit.AfterClass
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * Explore and the categories, for a returning customer (the demo account): the explore tab's
 * shelves; the categories (opened by the app's category link, the way into them the code has),
 * a category's subcategories and a subcategory's products.
 */
@RunWith(ProgramRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class ExploreTest {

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

    /** A returning customer: logged in before the program starts. */
    @Before
    fun logIn() {
        assertTrue(CustomerSystemService.login("demo@brisatia.test", "demo1234", "test-device").response.success)
    }

    @Test
    fun exploreShowsItsShelvesAndACategoryLeadsToItsSubcategoriesProducts() {
        val activity = ProgramStart.launch(server)
        waitUntil(activity) { Screen.shows(activity, "Audiolivros") }

        // The explore tab of the bottom bar: its page's shelves, beside those of the home tab.
        Screen.tap(activity, "Explorar")
        waitUntil(activity) { ProgramStart.texts(activity).count { it == "Livros digitais" } == 2 }

        // The categories, then one category's subcategories, then a subcategory's products.
        val main = Robolectric.buildActivity(MainActivity::class.java,
            Intent(activity, MainActivity::class.java).setData(Uri.parse("brisatia-app://category"))).setup().get()
        waitUntil(main) { Screen.shows(main, "Negócios") }
        Screen.tap(main, "Negócios")
        waitUntil(main) { Screen.shows(main, "Liderança") }
        assertTrue(Screen.shows(main, "Produtividade"))
        Screen.tap(main, "Liderança")
        waitUntil(main) { "Resumo: Liderar sem Gritar" in productList(main) }
        assertFalse("Resumo: O Poder do Foco" in productList(main))
    }

    /** The products the product list on show holds: each item's content description or texts. */
    private fun productList(activity: Activity): String {
        fun fragments(manager: FragmentManager): List<Fragment> = manager.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }
        val list = fragments((activity as FragmentActivity).supportFragmentManager).lastOrNull { it is ProductListFragment }?.view ?: return ""
        val out = StringBuilder()
        fun collect(view: View) {
            if (view.visibility != View.VISIBLE) return
            view.contentDescription?.let { out.append(it).append('\n') }
            if (view is TextView) out.append(view.text).append('\n')
            if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i))
        }
        collect(list)
        return out.toString()
    }

    /** Lets the main thread run until [done] holds, while the screen's background calls answer. */
    private fun waitUntil(activity: Activity, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done()) {
            if (System.currentTimeMillis() > end) error("timed out on ${activity.javaClass.simpleName}: ${ProgramStart.texts(activity)}")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(50)
        }
    }
}
