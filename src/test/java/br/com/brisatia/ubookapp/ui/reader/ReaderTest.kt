package br.com.brisatia.ubookapp.ui.reader

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.SeekBar
import android.widget.TextView
import apiserver.ApiServer
import apiserver.SubscriptionRoutes
import br.com.brisatia.ubookapp.ProgramRunner
import br.com.brisatia.ubookapp.ProgramStart
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.Screen
import br.com.brisatia.ubookapp.ui.activity.MainActivity
import br.com.brisatia.ubookapp.ui.activity.ReaderActivity
import br.com.brisatia.ubookapp.utils.AppLinkUtil
import com.brisatia.core.ApiClient
import com.brisatia.core.ApplicationCore
import com.brisatia.core.RecordJson
import com.brisatia.domain.Customer
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.helper.SharedDataHelper
import com.brisatia.systemservice.CustomerSystemService
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * Reading: a returning customer opens a book's details from the main screen and taps the read
 * button (it runs ReaderSystemService.read, which fetches the book from the API stand-in and opens
 * ReaderActivity); a free EPUB and a free PDF turn pages, show their options, keep bookmarks,
 * settings and the place; a locked book opens its preview (whole for a customer who holds its
 * licence), and a locked book without one leads to the plans. The screen is a tall phone's: the details' list composes the read button, below the
 * cover, only where the screen reaches it.
 */
@RunWith(ProgramRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class ReaderTest {

    private lateinit var server: ApiServer

    @Before
    fun startServer() {
        server = ApiServer.start(0)
    }

    @After
    fun stopServer() = server.stop()

    /** A returning customer (logged in before the program starts) on the main screen. */
    private fun mainScreen(): Activity {
        // The core keeps its state in the test JVM from one test to the next: it starts again on
        // this test's server, as a new run of the program would.
        System.setProperty("brisatia.api.url", "http://127.0.0.1:${server.port()}")
        val core = ApplicationCore.shared()
        core.initialize(core.initializationData, core.deviceData)
        core.customer = RecordJson.fromJson(null, Customer::class.java)
        assertTrue(CustomerSystemService.login("demo@brisatia.test", "demo1234", "test-device").response.success)
        return ProgramStart.launch(server).also { assertEquals(MainActivity::class.java, it.javaClass) }
    }

    /**
     * The main screen with the details of [catalogId] over it (ProductDetailsFragment), opened as
     * the app's product links open them (AppLinkUtil).
     */
    private fun details(catalogId: Long): Activity {
        val main = mainScreen()
        AppLinkUtil.openProductDetails(main, catalogId, ReferenceAction("home", "product"), ReferenceScreen("home", "Home"), null, null)
        return main
    }

    /** Taps the details' read button, which shows [label] in capitals (MiddleButtonRowCell). */
    private fun read(details: Activity, label: Int = R.string.product_details_read) {
        val text = details.getString(label).uppercase()
        waitFor("the read button") { Screen.shows(details, text) }
        Screen.tap(details, text)
    }

    /** Lets the app run: the main thread's clock moves on while its background work answers. */
    private fun <T> waitFor(what: String, check: () -> T?): T {
        val end = System.currentTimeMillis() + 20_000
        while (true) {
            check()?.takeIf { it != false }?.let { return it }
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    /** The reader the read link started, started as the system would. */
    private fun readerOpened(details: Activity): ActivityController<ReaderActivity> {
        val intent = waitFor("the reader") {
            shadowOf(details).nextStartedActivity?.takeIf { it.component?.className == ReaderActivity::class.java.name }
        }
        return Robolectric.buildActivity(ReaderActivity::class.java, intent).setup().also { Screen.idle() }
    }

    /** The EPUB page on show: the navigator's view and its text. */
    private fun page(reader: ReaderActivity) = reader.findViewById<ViewGroup>(R.id.fragment_reader_container)!!.getChildAt(0) as ViewGroup

    private fun pageText(reader: ReaderActivity) = page(reader).getChildAt(0) as TextView

    /** A tap on the right edge of the page, which turns it. */
    private fun turnPage(reader: ReaderActivity) = page(reader).let { tapAt(it, it.width * 0.9f) }

    /** A tap of a finger at [x] across [view]'s middle. */
    private fun tapAt(view: View, x: Float) {
        val time = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, view.height / 2f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, view.height / 2f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Taps the dialog's button that shows [text]. */
    private fun confirm(dialog: Dialog, text: String) {
        fun find(view: View): View? = if (view is TextView && view.text.toString() == text) view
            else (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
        var target = find(dialog.window!!.decorView) ?: error("no \"$text\" in ${texts(dialog.window!!.decorView)}")
        while (!target.isClickable) target = target.parent as View
        target.performClick()
        Screen.idle()
    }

    private fun serverBookmarks(catalogId: Long) = ApiClient.get("/bookmarks?catalogId=$catalogId").data.getJSONArray("bookmarks")

    /** Adds a bookmark on the page shown, as the reader's top bar offers it. */
    private fun bookmark(reader: ReaderActivity, catalogId: Long) {
        Screen.tap(reader, R.id.btAddBookmark)
        confirm(ShadowDialog.getLatestDialog(), reader.getString(R.string.dialog_yes_button))
        waitFor("the bookmark on the server") { serverBookmarks(catalogId).length() == 1 }
        waitFor("the remove-bookmark button") { reader.findViewById<View>(R.id.btRemoveBookmark)!!.visibility == View.VISIBLE }
    }

    @Test
    fun aFreeEpubOpensTurnsAPageAndKeepsABookmark() {
        val details = details(2001)
        read(details)
        val reader = readerOpened(details).get()

        // The title page of the book the API stand-in made from the catalog entry.
        waitFor("the title page") { Screen.shows(reader, "A Cozinha da Avó Zuleica - Marta Coelho") }
        turnPage(reader)
        waitFor("the next page") { Screen.shows(reader, "Capítulo 1. Trinta receitas simples") }

        // A tap in the page's middle shows the top and bottom options, another hides them.
        val top = reader.readerTopOptionsFragment!!.requireView()
        val bottom = reader.readerBottomOptionsFragment!!.requireView()
        tapAt(page(reader), page(reader).width / 2f)
        assertEquals(listOf(0f, 0f), listOf(top.y, bottom.y))
        tapAt(page(reader), page(reader).width / 2f)
        assertTrue(top.y < 0 && bottom.y > 0)

        bookmark(reader, 2001)
        val stored = serverBookmarks(2001).getJSONObject(0).getJSONObject("data")
        assertEquals("OEBPS/text/part1.xhtml", stored.getString("epub-href"))

        // Listed by the bottom options, and removed from the list, on the server too.
        Screen.tap(reader, R.id.btShowBookmarkList)
        val list = waitFor("the bookmark list") { ShadowDialog.getLatestDialog()?.takeIf { texts(it.window!!.decorView).any { t -> t.contains("Capítulo 1") } } }
        list.findViewById<View>(R.id.btDelete)!!.performClick()
        confirm(ShadowDialog.getLatestDialog(), reader.getString(R.string.dialog_yes_button))
        waitFor("the bookmark removed on the server") { serverBookmarks(2001).getJSONObject(0).getBoolean("removed") }
        waitFor("the add-bookmark button") { reader.findViewById<View>(R.id.btAddBookmark)!!.visibility == View.VISIBLE }

        // The table of contents, from the bottom options, goes to the chapter chosen.
        Screen.tap(reader, R.id.btShowChapterList)
        val toc = waitFor("the table of contents") { ShadowDialog.getLatestDialog()?.takeIf { texts(it.window!!.decorView).contains("Capítulo 2") } }
        confirm(toc, "Capítulo 2")
        waitFor("the chapter chosen") { Screen.shows(reader, "Capítulo 2. Trinta receitas simples") }
    }

    @Test
    fun theReaderKeepsItsPlaceAndItsSettings() {
        val details = details(2001)
        read(details)
        val first = readerOpened(details)
        val reader = first.get()
        waitFor("the title page") { Screen.shows(reader, "Marta Coelho") }
        turnPage(reader)
        waitFor("the next page") { Screen.shows(reader, "Capítulo 1. Trinta receitas simples") }

        // A larger font from the settings, and a dimmer screen from the brightness bar.
        val size = pageText(reader).textSize
        Screen.tap(reader, R.id.btShowReaderSettings)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btFontSizeUp)!!.performClick()
        val larger = pageText(reader).textSize
        assertTrue(larger > size)
        // The third theme: light text on black.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btTheme3)!!.performClick()
        Screen.idle()
        assertEquals(Color.BLACK, (page(reader).background as ColorDrawable).color)
        assertEquals(Color.parseColor("#AAAAAA"), pageText(reader).currentTextColor)
        Screen.tap(reader, R.id.btChangeBrightness)
        val bar = reader.findViewById<SeekBar>(R.id.sbBrightness)!!
        waitFor("the brightness bar") { bar.visibility == View.VISIBLE }
        bar.progress = 40
        shadowOf(bar).onSeekBarChangeListener.onStopTrackingTouch(bar)
        assertEquals(0.4f, reader.window.attributes.screenBrightness)

        // Closing keeps the place, on the server too, and the settings.
        Screen.tap(reader, R.id.btClose)
        first.pause().stop().destroy()
        waitFor("the place on the server") {
            ApiClient.get("/pauses?catalogId=2001").data.getJSONArray("pauses").optJSONObject(0)
                ?.getJSONObject("data")?.optString("epub-href") == "OEBPS/text/part1.xhtml"
        }
        waitFor("the stored settings") { SharedDataHelper.getReaderSettings()?.contains("\"epubFontSize\":11") }

        read(details)
        val again = readerOpened(details).get()
        waitFor("the page where reading stopped") { Screen.shows(again, "Capítulo 1. Trinta receitas simples") }
        assertEquals(larger, pageText(again).textSize)
        assertEquals(Color.BLACK, (page(again).background as ColorDrawable).color)
    }

    @Test
    fun aFreePdfOpensTurnsAPageAndKeepsABookmark() {
        val details = details(2004)
        read(details)
        val first = readerOpened(details)
        val reader = first.get()

        val current = reader.findViewById<TextView>(R.id.tvCurrentPage)!!
        waitFor("the first page") { current.text.toString() == "1" }
        val pdf = reader.findViewById<View>(R.id.pdfView)!!
        tapAt(pdf, pdf.width * 0.9f)
        waitFor("the second page") { current.text.toString() == "2" }

        bookmark(reader, 2004)
        assertEquals("1", serverBookmarks(2004).getJSONObject(0).getJSONObject("data").getString("pdf-page"))

        // Removed from the page, on the server too.
        Screen.tap(reader, R.id.btRemoveBookmark)
        confirm(ShadowDialog.getLatestDialog(), reader.getString(R.string.dialog_yes_button))
        waitFor("the bookmark removed on the server") { serverBookmarks(2004).getJSONObject(0).getBoolean("removed") }
        waitFor("the add-bookmark button") { reader.findViewById<View>(R.id.btAddBookmark)!!.visibility == View.VISIBLE }

        // The bottom options' bar spans the book's three pages and moves to the one chosen.
        val seek = reader.findViewById<SeekBar>(R.id.sbChangeProgress)!!
        assertEquals(3, seek.max)
        seek.progress = 2
        shadowOf(seek).onSeekBarChangeListener.onStopTrackingTouch(seek)
        waitFor("the last page") { current.text.toString() == "3" }

        // Closing keeps the page, on the server too, and the book opens there again.
        Screen.tap(reader, R.id.btClose)
        first.pause().stop().destroy()
        waitFor("the page on the server") {
            ApiClient.get("/pauses?catalogId=2004").data.getJSONArray("pauses").optJSONObject(0)?.getJSONObject("data")?.optString("pdf-page") == "2"
        }
        read(details)
        val again = readerOpened(details).get().findViewById<TextView>(R.id.tvCurrentPage)!!
        waitFor("the page where reading stopped") { again.text.toString() == "3" }
    }

    @Test
    fun aLockedBookOpensItsPreview() {
        val details = details(2003)
        read(details, R.string.product_details_read_preview)
        val reader = readerOpened(details).get()

        assertTrue(reader.intent.getBooleanExtra(ReaderActivity.EXTRA_PARAM_PREVIEW_MODE, false))
        val current = reader.findViewById<TextView>(R.id.tvCurrentPage)!!
        waitFor("the preview's first page") { current.text.toString() == "1" }
        // The preview holds the title page and the first chapter only.
        assertEquals(2, reader.findViewById<com.github.barteksc.pdfviewer.PDFView>(R.id.pdfView)!!.pageCount)
        // The full book stays refused to a customer without a plan.
        assertEquals("unauthorized", ApiClient.get("/ebooks/2003/pdf").response.message)
    }

    @Test
    fun aBookTheCustomerHoldsALicenceForOpensWhole() {
        SubscriptionRoutes.grantLicense(server.store(), "demo@brisatia.test", 2003)
        val details = details(2003)
        read(details)
        val reader = readerOpened(details).get()

        assertEquals(false, reader.intent.getBooleanExtra(ReaderActivity.EXTRA_PARAM_PREVIEW_MODE, false))
        val current = reader.findViewById<TextView>(R.id.tvCurrentPage)!!
        waitFor("the book's first page") { current.text.toString() == "1" }
        // The whole book: the title page and both chapters.
        assertEquals(3, reader.findViewById<com.github.barteksc.pdfviewer.PDFView>(R.id.pdfView)!!.pageCount)
    }

    @Test
    fun aLockedBookWithoutPreviewLeadsToThePlans() {
        val details = details(2005)
        read(details)

        // The plans page opens in the web popup, and no reader opens.
        val popup = waitFor("the plans") { ShadowDialog.getLatestDialog() }
        assertTrue(popup.isShowing)
        popup.findViewById<WebView>(R.id.webView)!!
        assertEquals(null, Screen.next(details))
    }
}
