/*
 * Drives the reader screens end to end and checks what the app shows and what the server stores.
 * Each test runs the same chain: details puts a book's details over the main screen, read taps its
 * button, and readerOpened turns the intent the tap started into a ReaderActivity that the test
 * drives through its lifecycle by hand. page, pageText, turnPage and tapAt reach into the EPUB
 * page's views and send it synthetic finger taps. bookmark and serverBookmarks check each bookmark
 * against the server's list for a catalog id, and the pauses endpoint is read the same way for the
 * saved place. readerOpened has to follow read, because it takes the reader's intent off the
 * activity's started list.
 */
package br.com.brisatia.ubookapp.ui.reader

import android.app.Activity
import android.content.Intent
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
import apiserver.SubscriptionRoutes
import br.com.brisatia.ubookapp.ProgramRunner
import br.com.brisatia.ubookapp.ProgramStart
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.ReturningCustomerTest
import br.com.brisatia.ubookapp.Screen
import br.com.brisatia.ubookapp.ui.activity.MainActivity
import br.com.brisatia.ubookapp.ui.activity.ReaderActivity
import com.brisatia.core.ApiClient
import com.brisatia.helper.SharedDataHelper
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/**
 * Reading: a returning customer opens a book's details from a shelf of the main screen and taps the read
 * button (it runs ReaderSystemService.read, which fetches the book from the API stand-in and opens
 * ReaderActivity); a free EPUB and a free PDF turn pages, show their options, keep bookmarks,
 * settings and the place; a locked book opens its preview (whole for a customer who holds its
 * licence), and a locked book without one leads to the plans. The screen is a tall phone's: the details' list composes the read button, below the
 * cover, only where the screen reaches it.
 */
@RunWith(ProgramRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class ReaderTest : ReturningCustomerTest() {

    /**
     * The main screen (the returning customer's, unless [main] is given) with the details of the
     * book titled [title] over it (ProductDetailsFragment), opened from its place on a shelf.
     */
    private fun details(title: String, main: Activity = ProgramStart.launch(server)): Activity {
        // Fails here when the log-in given as main lands somewhere other than the main screen,
        // instead of failing later inside openFromShelves.
        assertEquals(MainActivity::class.java, main.javaClass)
        Screen.openFromShelves(main, title)
        return main
    }

    /** Taps the details' read button, which shows [label] in capitals (MiddleButtonRowCell). */
    private fun read(details: Activity, label: Int = R.string.product_details_read) {
        // The button shows its label in capitals, so the resource text is upper-cased before it is
        // matched against what is on screen.
        val text = details.getString(label).uppercase()
        // Tapping before the text is on screen would fail, so the tap waits for it.
        Screen.waitFor("the read button") { Screen.shows(details, text) }
        Screen.tap(details, text)
    }

    /** The reader the read link started, started as the system would. */
    private fun readerOpened(details: Activity): ActivityController<ReaderActivity> {
        var intent: Intent? = null
        Screen.waitFor("the reader") {
            // nextStartedActivity removes each intent it returns, so every poll drops one recorded
            // start; takeIf keeps only the reader's and throws away any other screen started
            // before it.
            intent = shadowOf(details).nextStartedActivity?.takeIf { it.component?.className == ReaderActivity::class.java.name }
            intent != null
        }
        // The recorded intent is passed on, so extras such as the preview flag reach the reader;
        // setup runs create, start, resume and visible, and idle then runs the work those steps
        // posted.
        return Robolectric.buildActivity(ReaderActivity::class.java, intent).setup().also { Screen.idle() }
    }

    /** The EPUB page on show: the navigator's view and its text. */
    private fun page(reader: ReaderActivity) = reader.findViewById<ViewGroup>(R.id.fragment_reader_container)!!.getChildAt(0) as ViewGroup

    /**
     * Assumes the navigator view's first child is the TextView that holds the page text; font size
     * and colour are read from it.
     */
    private fun pageText(reader: ReaderActivity) = page(reader).getChildAt(0) as TextView

    /** A tap on the right edge of the page, which turns it. */
    private fun turnPage(reader: ReaderActivity) = page(reader).let { tapAt(it, it.width * 0.9f) }

    /** A tap of a finger at [x] across [view]'s middle. */
    private fun tapAt(view: View, x: Float) {
        // Both events share one down time and the up comes 50 ms after the down, so they form a
        // short tap rather than a long press.
        val time = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, view.height / 2f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, view.height / 2f, 0))
        // Moves the main looper's clock 400 ms ahead, so callbacks the tap handling posted with a
        // delay run before the test checks the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
    }

    /**
     * Asks the server, not the app, so a check against it proves the bookmark was sent and not
     * only drawn.
     */
    private fun serverBookmarks(catalogId: Long) = ApiClient.get("/bookmarks?catalogId=$catalogId").data.getJSONArray("bookmarks")

    /** Adds a bookmark on the page shown, as the reader's top bar offers it. */
    private fun bookmark(reader: ReaderActivity, catalogId: Long) {
        Screen.tap(reader, R.id.btAddBookmark)
        // Adding a bookmark asks for confirmation first; the dialog's yes button completes it.
        Screen.tapInDialog(reader.getString(R.string.dialog_yes_button))
        // Waits for exactly one bookmark, so this helper expects the book to have none when it is
        // called.
        Screen.waitFor("the bookmark on the server") { serverBookmarks(catalogId).length() == 1 }
        // The add button gives way to the remove button only after the reader has taken in the new
        // bookmark.
        Screen.waitFor("the remove-bookmark button") { reader.findViewById<View>(R.id.btRemoveBookmark)!!.visibility == View.VISIBLE }
    }

    @Test
    fun aFreeEpubOpensTurnsAPageAndKeepsABookmark() {
        val details = details("A Cozinha da Avó Zuleica")
        read(details)
        // get() gives up the lifecycle controller, so this test never pauses or destroys the
        // reader.
        val reader = readerOpened(details).get()

        // The title page of the book the API stand-in made from the catalog entry.
        Screen.waitFor("the title page") { Screen.shows(reader, "A Cozinha da Avó Zuleica - Marta Coelho") }
        // The title page is numbered 1.
        val current = reader.findViewById<TextView>(R.id.tvCurrentPage)!!
        Screen.waitFor("the page number") { current.text.isNotEmpty() }
        // Waits for any text first, then checks that the opening page is numbered 1 and not 0.
        assertEquals("1", current.text.toString())
        turnPage(reader)
        Screen.waitFor("the next page") { Screen.shows(reader, "Capítulo 1. Trinta receitas simples") }

        // A tap in the page's middle shows the top and bottom options, another hides them.
        val top = reader.readerTopOptionsFragment!!.requireView()
        val bottom = reader.readerBottomOptionsFragment!!.requireView()
        // A tap at width / 2 lands in neither edge zone, so it toggles the options and does not
        // turn the page.
        tapAt(page(reader), page(reader).width / 2f)
        // A y of 0 for both views means the top and bottom options have slid fully into view.
        assertEquals(listOf(0f, 0f), listOf(top.y, bottom.y))
        tapAt(page(reader), page(reader).width / 2f)
        // Once hidden, the top options sit above the screen (negative y) and the bottom options
        // below it (positive y).
        assertTrue(top.y < 0 && bottom.y > 0)

        // 2001 is the catalog id the server holds for this EPUB; the bookmark is taken on the
        // chapter 1 page that turnPage reached.
        bookmark(reader, 2001)
        val stored = serverBookmarks(2001).getJSONObject(0).getJSONObject("data")
        // The bookmark stores the chapter's file inside the EPUB, the same href that the saved
        // place records later.
        assertEquals("OEBPS/text/part1.xhtml", stored.getString("epub-href"))

        // Listed by the bottom options, and removed from the list, on the server too.
        Screen.tap(reader, R.id.btShowBookmarkList)
        // The list entry carries the chapter's title, which is how the dialog is found.
        Screen.waitFor("the bookmark list") { Screen.dialogTexts().any { t -> t.contains("Capítulo 1") } }
        // The bookmark list is the newest dialog, and its delete button asks for confirmation
        // before removing.
        Screen.dialogs().last().findViewById<View>(R.id.btDelete)!!.performClick()
        Screen.tapInDialog(reader.getString(R.string.dialog_yes_button))
        // The server keeps the removed bookmark as its first entry with removed set to true, so
        // getJSONObject(0) still finds it.
        Screen.waitFor("the bookmark removed on the server") { serverBookmarks(2001).getJSONObject(0).getBoolean("removed") }
        Screen.waitFor("the add-bookmark button") { reader.findViewById<View>(R.id.btAddBookmark)!!.visibility == View.VISIBLE }

        // The table of contents, from the bottom options, goes to the chapter chosen.
        Screen.tap(reader, R.id.btShowChapterList)
        // The chapter titles are read from the dialog that the contents button opened.
        Screen.waitFor("the table of contents") { Screen.dialogTexts().contains("Capítulo 2") }
        Screen.tapInDialog("Capítulo 2")
        // Jumping to chapter 2 shows its heading.
        Screen.waitFor("the chapter chosen") { Screen.shows(reader, "Capítulo 2. Trinta receitas simples") }
    }

    @Test
    fun theReaderKeepsItsPlaceAndItsSettings() {
        // A customer who has not read the book yet (the demo account's place is another test's).
        val details = details("A Cozinha da Avó Zuleica", logInFromStart(newAccount()))
        // A fresh account has no saved place on the server, so the first read opens on the title
        // page.
        read(details)
        // The controller is kept, so the test itself can later pause, stop and destroy this
        // reader.
        val first = readerOpened(details)
        val reader = first.get()
        Screen.waitFor("the title page") { Screen.shows(reader, "Marta Coelho") }
        turnPage(reader)
        Screen.waitFor("the next page") { Screen.shows(reader, "Capítulo 1. Trinta receitas simples") }

        // A larger font from the settings, and a dimmer screen from the brightness bar.
        val size = pageText(reader).textSize
        Screen.tap(reader, R.id.btShowReaderSettings)
        // One step up on the font size; the size is measured on the page text before and after the
        // click.
        Screen.dialogs().last().findViewById<View>(R.id.btFontSizeUp)!!.performClick()
        val larger = pageText(reader).textSize
        assertTrue(larger > size)
        // The third theme: light text on black.
        Screen.dialogs().last().findViewById<View>(R.id.btTheme3)!!.performClick()
        // Lets the theme change apply before its colours are read.
        Screen.idle()
        assertEquals(Color.BLACK, (page(reader).background as ColorDrawable).color)
        // The third theme sets the page background and the text colour together.
        assertEquals(Color.parseColor("#AAAAAA"), pageText(reader).currentTextColor)
        Screen.tap(reader, R.id.btChangeBrightness)
        val bar = reader.findViewById<SeekBar>(R.id.sbBrightness)!!
        Screen.waitFor("the brightness bar") { bar.visibility == View.VISIBLE }
        // Setting progress from code does not call the stop-tracking callback, so the next line
        // calls it the way a lifted finger would.
        bar.progress = 40
        shadowOf(bar).onSeekBarChangeListener.onStopTrackingTouch(bar)
        // Progress 40 is expected to become a window brightness of 0.4, so the bar is read on a
        // scale of 100.
        assertEquals(0.4f, reader.window.attributes.screenBrightness)

        // Closing keeps the place, on the server too, and the settings.
        Screen.tap(reader, R.id.btClose)
        // Tapping close does not move a hand-built activity through its lifecycle, so the
        // controller runs pause, stop and destroy, and the place gets saved along the way.
        first.pause().stop().destroy()
        Screen.waitFor("the place on the server") {
            // optJSONObject and the safe calls keep this poll false, without throwing, until the
            // server holds a pause.
            ApiClient.get("/pauses?catalogId=2001").data.getJSONArray("pauses").optJSONObject(0)
                ?.getJSONObject("data")?.optString("epub-href") == "OEBPS/text/part1.xhtml"
        }
        // The settings are kept as a JSON string; after one step up it holds an epubFontSize of
        // 11.
        Screen.waitFor("the stored settings") { SharedDataHelper.getReaderSettings()?.contains("\"epubFontSize\":11") == true }

        // The same details screen is still showing, so its read button opens the book a second
        // time.
        read(details)
        val again = readerOpened(details).get()
        Screen.waitFor("the page where reading stopped") { Screen.shows(again, "Capítulo 1. Trinta receitas simples") }
        // The reopened reader gets back both the larger text size and the black background, from
        // the stored settings.
        assertEquals(larger, pageText(again).textSize)
        assertEquals(Color.BLACK, (page(again).background as ColorDrawable).color)
    }

    @Test
    fun aFreePdfOpensTurnsAPageAndKeepsABookmark() {
        // A free PDF; the checks go through the page counter and the pdfView, not through EPUB
        // text.
        val details = details("Guia da Horta no Quintal")
        read(details)
        val first = readerOpened(details)
        val reader = first.get()

        val current = reader.findViewById<TextView>(R.id.tvCurrentPage)!!
        Screen.waitFor("the first page") { current.text.toString() == "1" }
        val pdf = reader.findViewById<View>(R.id.pdfView)!!
        // Turns the page with a tap near the right edge, as on the EPUB page.
        tapAt(pdf, pdf.width * 0.9f)
        Screen.waitFor("the second page") { current.text.toString() == "2" }

        bookmark(reader, 2004)
        // The counter shows 2 while the bookmark stores pdf-page "1", so stored pages count from
        // zero.
        assertEquals("1", serverBookmarks(2004).getJSONObject(0).getJSONObject("data").getString("pdf-page"))

        // Removed from the page, on the server too.
        Screen.tap(reader, R.id.btRemoveBookmark)
        Screen.tapInDialog(reader.getString(R.string.dialog_yes_button))
        // As with the EPUB, the server keeps the entry and sets removed to true.
        Screen.waitFor("the bookmark removed on the server") { serverBookmarks(2004).getJSONObject(0).getBoolean("removed") }
        Screen.waitFor("the add-bookmark button") { reader.findViewById<View>(R.id.btAddBookmark)!!.visibility == View.VISIBLE }

        // The bottom options' bar spans the book's three pages and moves to the one chosen.
        val seek = reader.findViewById<SeekBar>(R.id.sbChangeProgress)!!
        // A book of three pages gives a bar from 0 to 2.
        assertEquals(2, seek.max)
        // Progress 2 is the last page, which the counter shows as 3.
        seek.progress = 2
        // Calls the stop-tracking callback by hand, since a progress set from code does not
        // trigger it.
        shadowOf(seek).onSeekBarChangeListener.onStopTrackingTouch(seek)
        Screen.waitFor("the last page") { current.text.toString() == "3" }

        // Closing keeps the page, on the server too, and the book opens there again.
        Screen.tap(reader, R.id.btClose)
        // Runs the lifecycle down by hand so the place is saved before the server is polled.
        first.pause().stop().destroy()
        Screen.waitFor("the page on the server") {
            // The third page is stored as pdf-page "2", counted from zero like the bookmark.
            ApiClient.get("/pauses?catalogId=2004").data.getJSONArray("pauses").optJSONObject(0)?.getJSONObject("data")?.optString("pdf-page") == "2"
        }
        read(details)
        val again = readerOpened(details).get().findViewById<TextView>(R.id.tvCurrentPage)!!
        // The reopened reader resumes on the saved page, which the counter shows as 3.
        Screen.waitFor("the page where reading stopped") { again.text.toString() == "3" }
    }

    @Test
    fun aLockedBookOpensItsPreview() {
        val details = details("Manual do Ciclista Urbano")
        // A locked book's button shows the preview label, so read is told which text to wait for.
        read(details, R.string.product_details_read_preview)
        val reader = readerOpened(details).get()

        // The reader learns it is in preview mode from this extra, which defaults to false when it
        // is absent.
        assertTrue(reader.intent.getBooleanExtra(ReaderActivity.EXTRA_PARAM_PREVIEW_MODE, false))
        val current = reader.findViewById<TextView>(R.id.tvCurrentPage)!!
        // Waits until the preview has loaded before its page count is read.
        Screen.waitFor("the preview's first page") { current.text.toString() == "1" }
        // The preview holds the title page and the first chapter only.
        assertEquals(2, reader.findViewById<com.github.barteksc.pdfviewer.PDFView>(R.id.pdfView)!!.pageCount)
    }

    @Test
    fun aBookTheCustomerHoldsALicenceForOpensWhole() {
        val email = newAccount()
        // Puts the licence for catalog id 2003 straight into the server's store, before the new
        // account logs in.
        SubscriptionRoutes.grantLicense(server.store(), email, 2003)
        // The log-in runs after the grant, so the app receives the licence when it first fetches
        // the account.
        val details = details("Manual do Ciclista Urbano", logInFromStart(email))
        read(details)
        val reader = readerOpened(details).get()

        // With the licence held, the read button starts the reader without preview mode.
        assertEquals(false, reader.intent.getBooleanExtra(ReaderActivity.EXTRA_PARAM_PREVIEW_MODE, false))
        val current = reader.findViewById<TextView>(R.id.tvCurrentPage)!!
        // Waits until the whole book has loaded before its page count is read.
        Screen.waitFor("the book's first page") { current.text.toString() == "1" }
        // The whole book: the title page and both chapters.
        assertEquals(3, reader.findViewById<com.github.barteksc.pdfviewer.PDFView>(R.id.pdfView)!!.pageCount)
    }

    @Test
    fun aLockedBookWithoutPreviewLeadsToThePlans() {
        // A locked book with no preview; its button shows the ordinary read label.
        val details = details("Contos do Farol")
        // The label here is the default read text, not the preview text.
        read(details)

        // The plans page opens in the web popup, and no reader opens.
        Screen.waitFor("the plans") { Screen.dialogs().any { it.findViewById<WebView>(R.id.webView) != null } }
        // Screen.next returns null when the details screen has started no activity, so no reader
        // opened.
        assertEquals(null, Screen.next(details))
    }
}
