package br.com.brisatia.ubookapp.ui.news

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import apiserver.ApiServer
import apiserver.NewsRoutes
import br.com.brisatia.ubookapp.ProgramRunner
import br.com.brisatia.ubookapp.ProgramStart
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.Screen
import br.com.brisatia.ubookapp.ui.activity.MainActivity
import br.com.brisatia.ubookapp.ui.activity.NewsSearchActivity
import br.com.brisatia.ubookapp.ui.activity.PlayerActivity
import br.com.brisatia.ubookapp.ui.activity.news.NewsDetailsActivity
import br.com.brisatia.ubookapp.ui.activity.news.NewsManageChannelListActivity
import com.brisatia.core.ApplicationCore
import com.brisatia.domain.Customer
import com.brisatia.systemservice.CustomerSystemService
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The news jobs from the start of the program, as a returning customer of Brazil (logged in through
 * the API stand-in before the program starts): searching news from the news tab.
 */
@RunWith(ProgramRunner::class)
class NewsTest {

    companion object {
        private lateinit var server: ApiServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = ApiServer.start(0)
            System.setProperty("brisatia.api.url", "http://127.0.0.1:${server.port()}")
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = server.stop()

        /** Runs the main thread, frame by frame, until [done], while the app's background calls answer. */
        fun waitFor(activity: Activity, what: String, done: () -> Boolean) {
            repeat(200) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
                layout(activity)
                if (done()) return
                Thread.sleep(20)
            }
            error("$what never showed on ${activity.javaClass.simpleName}: ${ProgramStart.texts(activity)}")
        }

        /** A layout pass over the whole window at the screen's size, as the system's next frame makes. */
        private fun layout(activity: Activity) {
            val root = activity.window.decorView
            val metrics = activity.resources.displayMetrics
            root.measure(
                android.view.View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, android.view.View.MeasureSpec.EXACTLY)
            )
            root.layout(0, 0, metrics.widthPixels, metrics.heightPixels)
        }

        fun waitForText(activity: Activity, text: String) = waitFor(activity, "\"$text\"") { Screen.shows(activity, text) }

        /** The view [id] in the list row that shows [title]. */
        fun inRow(activity: Activity, title: String, id: Int): View {
            var view: View? = find(activity.window.decorView) { it is TextView && it.text.toString() == title }
                ?: error("no row shows \"$title\"")
            while (view!!.parent !is RecyclerView) view = view.parent as View
            return view.findViewById(id)
        }

        private fun find(view: View, match: (View) -> Boolean): View? {
            if (view.visibility != View.VISIBLE) return null
            if (match(view)) return view
            if (view is android.view.ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), match)?.let { return it }
            return null
        }

        /**
         * A returning customer: signed up and logged in through the stand-in before the start; a
         * subscriber when the test's own call on the server's store grants it.
         */
        fun startAsCustomer(server: ApiServer, marketplace: String = "br", subscriber: Boolean = false): Pair<Activity, Customer> {
            val core = ApplicationCore.shared()
            core.setMarketplace(core.marketplaceList.first { it.marketplaceId == marketplace })
            val email = "leitor-${System.nanoTime()}@brisatia.test"
            CustomerSystemService.signup("Leitor", email, "segredo1", "segredo1", "device-news", true)
            if (subscriber) server.store().grantSubscription(email)
            val customer = CustomerSystemService.login(email, "segredo1", "device-news").customer
            core.setCustomer(customer)
            val main = ProgramStart.launch(server)
            assertEquals(MainActivity::class.java, main.javaClass)
            return main to customer
        }
    }

    @Test
    fun aSearchShowsTheItemsItFindsOrSaysNothingWasFound() {
        val (main, _) = startAsCustomer(server)
        Screen.tap(main, "Notícias")
        Screen.tap(main, R.id.btNewsSearch)
        val search = Screen.next(main)!!
        assertEquals(NewsSearchActivity::class.java, search.javaClass)

        val field = search.findViewById<EditText>(R.id.edQuery)
        field.setText("museu")
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitForText(search, "Museu reabre com acervo de gravuras")

        field.setText("eleições")
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitForText(search, search.getString(R.string.couldnt_find) + " \"eleições\"")
        assertFalse(Screen.shows(search, "Museu reabre com acervo de gravuras"))
    }
}
