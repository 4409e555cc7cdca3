package br.com.brisatia.ubookapp.ui.library

import android.app.Activity
import android.graphics.Rect
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import apiserver.LibraryRoutes
import br.com.brisatia.ubookapp.ProgramRunner
import br.com.brisatia.ubookapp.ProgramStart
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.ReturningCustomerTest
import br.com.brisatia.ubookapp.Screen
import br.com.brisatia.ubookapp.enums.NotificationEnum
import br.com.brisatia.ubookapp.ui.activity.BaseActivity
import br.com.brisatia.ubookapp.ui.library.PlayerTest.Companion.product
import com.brisatia.core.ApiClient
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.repository.MyProductChapterRepository
import com.brisatia.repository.MyProductRepository
import com.brisatia.systemservice.DownloadQueueSystemService
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * My library and downloads, for a returning customer: an audiobook added to the main list with its
 * details' add button shows in the library on the main screen and is removed there, on the server
 * too; each tab lists its own kinds of the products the library on the server holds (added from the
 * customer's other device before the program starts), narrowed by the search field and ordered by the
 * filter dialog; a free audiobook's download from its card shows its progress and is cancelled
 * there, then, asked again, fetches every chapter into the app's download folder, shows in the
 * library as downloaded (the filter's downloaded list) and its files are removed from its card.
 * Back from the library shows home again, and a second back there leaves the app.
 */
@RunWith(ProgramRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class LibraryTest : ReturningCustomerTest() {

    /**
     * Puts the products [catalogIds] in the demo account's library on the server, as the customer's
     * other device does before the program starts: a log-in there, then its add to the library.
     */
    private fun addFromOtherDevice(catalogIds: List<Long>) {
        fun post(path: String, token: String, body: Map<String, Any>): JSONObject {
            val connection = URL("http://127.0.0.1:${server.port()}$path").openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Authorization", "Bearer $token")
            connection.outputStream.use { it.write(JSONObject(body).toString().toByteArray()) }
            return JSONObject(connection.inputStream.bufferedReader().readText()).also { assertTrue(it.toString(), it.getBoolean("success")) }
        }
        val token = post("/customer/login", "", mapOf("email" to DEMO_EMAIL, "password" to "demo1234", "deviceId" to "other-device"))
            .getJSONObject("data").getJSONObject("customer").getString("token")
        catalogIds.forEach { post("/library", token, mapOf("catalogId" to it, "listId" to -1)) }
    }

    private fun onServer() = ApiClient.get("/library").data.getJSONArray("myProducts").let { list ->
        (0 until list.length()).map { list.getJSONObject(it).getLong("catalogId") }
    }

    /**
     * Adds the product titled [title] (the [catalogId] on the server) to the main list with the add
     * button of its details, opened from a shelf of the main screen, and goes back to the main screen.
     */
    private fun add(main: Activity, title: String, catalogId: Long) {
        Screen.openFromShelves(main, title)
        val button = main.getString(R.string.bt_add_to_my_product_list).uppercase()
        Screen.waitFor("the add button") { Screen.shows(main, button) }
        Screen.tap(main, button)
        Screen.waitFor("$title on the server") { catalogId in onServer() }
        @Suppress("DEPRECATION")
        main.onBackPressed()
        Screen.idle()
    }

    /** The library's list on screen with at least one item (the pager keeps its other tabs' lists too, off screen). */
    private fun shownList(main: Activity) = Screen.findView(main.window.decorView) {
        it.id == R.id.rvMyProductList && it.getGlobalVisibleRect(Rect()) && ((it as RecyclerView).adapter?.itemCount ?: 0) > 0 && it.childCount > 0 } as RecyclerView?

    /** Taps the library's tab titled [title] (the home screen's tabs come first on the screen, the library's after). */
    private fun tab(main: Activity, title: String) {
        val tabs = mutableListOf<View>()
        Screen.findView(main.window.decorView) { if (it is TextView && it.text.toString() == title) tabs += it; false }
        var tab: View = tabs.last()
        while (!tab.isClickable) tab = tab.parent as View
        tab.performClick()
        Screen.idle()
    }

    /** The titles of the cards on the library's list on screen, in their order. */
    private fun titles(main: Activity) = shownList(main)?.let { list -> (0 until list.childCount).map { list.getChildAt(it).contentDescription.toString() } }.orEmpty()

    /** The card of [title] on the library's list on screen. */
    private fun card(main: Activity, title: String) = shownList(main)?.let { list -> (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { it.contentDescription == title } }

    /** The filter button of the library's tab on screen, once its list has loaded (it is locked while loading). */
    private fun filterButton(main: Activity): View {
        var button: View? = null
        Screen.waitFor("the list to load") { button = Screen.findView(main.window.decorView) { it.id == R.id.btFilter && it.getGlobalVisibleRect(Rect()) && it.isEnabled }; button != null }
        return button!!
    }

    /** Whether [card] shows its view [id]. */
    private fun shows(card: View?, id: Int) = card?.findViewById<View>(id)?.isShown == true

    /** Taps, on the library's audiobooks tab, the download button of the card of [title]. */
    private fun downloadFromCard(main: Activity, title: String) {
        Screen.tap(main, "Minha lista")
        tab(main, main.getString(R.string.tab_label_audiobook_view))
        Screen.waitFor("the card") { shows(card(main, title), R.id.btDownload) }
        card(main, title)!!.findViewById<View>(R.id.btDownload).performClick()
    }

    /** The device is on Wi-Fi, where the app downloads by default. */
    private fun onWifi() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI) })
    }

    @Test
    fun aProductAddedIsInTheLibraryAndIsRemoved() {
        val main = ProgramStart.launch(server)
        val product = product(1001).first
        add(main, product.title, 1001)

        // The main screen's library, on its audiobooks tab, lists it.
        Screen.tap(main, "Minha lista")
        tab(main, main.getString(R.string.tab_label_audiobook_view))
        Screen.waitFor("the library's list") { card(main, product.title) != null }
        // Removed from the list, it leaves the library on the server too.
        card(main, product.title)!!.findViewById<View>(R.id.btDelete).performClick()
        Screen.idle()
        Screen.tapInDialog(main.getString(R.string.remove))
        Screen.waitFor("the removal on the server") { 1001L !in onServer() }
    }

    @Test
    fun backFromTheLibraryShowsHomeAndThenLeaves() {
        val main = ProgramStart.launch(server)
        Screen.tap(main, "Minha lista")
        // Back from the library: home is on show again, its tab checked and the current one; a
        // second back leaves the app.
        @Suppress("DEPRECATION")
        main.onBackPressed()
        Screen.idle()
        assertTrue(main.findViewById<BottomNavigationView>(R.id.bottom_navigation_left).menu.findItem(R.id.tab_home_left).isChecked)
        assertEquals(R.id.tab_home_left, (main as BaseActivity).menuItemCurrent)
        @Suppress("DEPRECATION")
        main.onBackPressed()
        Screen.idle()
        assertTrue(main.isFinishing)
    }

    @Test
    fun eachTabListsItsKindsSearchedAndOrdered() {
        addFromOtherDevice(listOf(1004L, 1001L, 2001L, 3002L, 5001L, 6001L, 7001L))
        val main = ProgramStart.launch(server)
        val library = onServer().map { product(it).first }
        Screen.tap(main, "Minha lista")
        // Each tab lists the products of the library on the server of its catalog types, as the code maps them.
        for ((title, types) in listOf(R.string.tab_label_book_view to setOf("book", "ebook"), R.string.tab_label_podcasts_view to setOf("podcast"),
                R.string.tab_label_audiobook_view to setOf("book"), R.string.tab_label_uplay_view to setOf("uplay"),
                R.string.tab_label_abridgments_view to setOf("abridgment"), R.string.tab_label_newsstand_view to setOf("magazine"))) {
            tab(main, main.getString(title))
            val expected = library.filter { it.catalogType in types }.map { it.title }.sorted()
            Screen.waitFor("the tab ${main.getString(title)}") { titles(main).sorted() == expected }
        }
        // On the audiobooks tab, the search field keeps the titles, authors or narrators that hold the text.
        tab(main, main.getString(R.string.tab_label_audiobook_view))
        filterButton(main)
        val search = Screen.findView(main.window.decorView) { it.id == R.id.edSearchTerms && it.getGlobalVisibleRect(Rect()) } as TextView
        search.text = "Marquetti"
        search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH)
        Screen.waitFor("the search") { titles(main) == listOf("O Farol de Vidro") }
        search.text = ""
        val books = library.filter { it.catalogType == "book" }.map { it.title }
        Screen.waitFor("the whole tab") { titles(main).size == books.size }
        // The filter dialog orders them by title.
        filterButton(main).performClick()
        Screen.idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvTitle).performClick()
        Screen.waitFor("the order by title") { titles(main) == books.sortedBy { it.lowercase() } }
    }

    @Test
    fun aFreeAudiobookIsDownloadedChapterByChapterAndItsFilesRemoved() {
        onWifi()
        val main = ProgramStart.launch(server)
        val (product, chapters) = product(1002)
        add(main, product.title, 1002)
        add(main, "O Farol de Vidro", 1001)
        val folder = File(EnvironmentHelper.getAudioDir(1002, false))

        // The stand-in holds the second chapter's audio, so the download waits there.
        val held = LibraryRoutes.holdDownload(server.store(), chapters[1].chapterId)
        downloadFromCard(main, product.title)

        // One chapter of five in: the card shows the progress and the stop button.
        Screen.waitFor("the progress") { shows(card(main, product.title), R.id.btStopDownload)
            && card(main, product.title)!!.findViewById<ProgressBar>(R.id.pbDownloadProgress).let { it.isShown && it.progress == 20 } }
        assertEquals(1, folder.listFiles()!!.size)

        // Stopped, it keeps the first chapter, and the card offers the download again. The system
        // hands the stop to the service before the screen's next message, as on a device; then the
        // held answer comes, and the stopped download ends.
        card(main, product.title)!!.findViewById<View>(R.id.btStopDownload).performClick()
        Screen.waitFor("the stop handed to the service") { Screen.runServices(); DownloadQueueSystemService.getAll().isEmpty() }
        held.countDown()
        Screen.waitFor("the stop") { shows(card(main, product.title), R.id.btDownload) && !shows(card(main, product.title), R.id.btStopDownload) }
        assertEquals(20, card(main, product.title)!!.findViewById<ProgressBar>(R.id.pbDownloadProgress).progress)
        assertEquals(1, MyProductChapterRepository.countByCatalogIdAndDownloaded(1002, true))
        assertTrue(!MyProductRepository.findWithoutProductByCatalogIdAndListId(1002, -1).downloaded)
        // The download service ends with it.
        val notifications = shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.app.NotificationManager::class.java))
        Screen.waitFor("the service's end") { notifications.getNotification(NotificationEnum.DOWNLOAD.id) == null }
        assertEquals(1, MyProductChapterRepository.countByCatalogIdAndDownloaded(1002, true))

        // Downloaded again from its card: the download service fetches every chapter.
        downloadFromCard(main, product.title)
        Screen.waitFor("the download", 60_000) {
            MyProductRepository.findWithoutProductByCatalogIdAndListId(1002, -1).downloaded
        }
        assertEquals(chapters.size, folder.listFiles()!!.size)
        assertEquals(chapters.size, MyProductChapterRepository.countByCatalogIdAndDownloaded(1002, true))

        // The library shows it downloaded, and so does the filter dialog's downloaded list, which
        // leaves out a product not downloaded.
        Screen.waitFor("the downloaded card") { card(main, "O Farol de Vidro") != null && shows(card(main, product.title), R.id.btDownload)
            && shadowOf(card(main, product.title)!!.findViewById<ImageButton>(R.id.btDownload).drawable).createdFromResId == R.drawable.ic_product_download_checked }
        filterButton(main).performClick()
        Screen.idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvDownload).performClick()
        Screen.waitFor("the downloaded list") { titles(main) == listOf(product.title) }

        // Its card's download button removes the files, once confirmed: the product stays in the
        // list, not downloaded, so the downloaded list is left empty.
        card(main, product.title)!!.findViewById<View>(R.id.btDownload).performClick()
        Screen.idle()
        Screen.tapInDialog(main.getString(R.string.remove))
        Screen.waitFor("the files' removal") { titles(main).isEmpty() }
        assertTrue(!folder.exists())
        assertTrue(MyProductRepository.findWithoutProductByCatalogIdAndListId(1002, -1).id > 0)
        assertTrue(!MyProductRepository.findWithoutProductByCatalogIdAndListId(1002, -1).downloaded)
        assertEquals(0, MyProductChapterRepository.countByCatalogIdAndDownloaded(1002, true))
    }
}
