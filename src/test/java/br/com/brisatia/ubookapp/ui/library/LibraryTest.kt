package br.com.brisatia.ubookapp.ui.library

import android.app.Activity
import android.graphics.Rect
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.brisatia.ubookapp.ProgramRunner
import br.com.brisatia.ubookapp.ProgramStart
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.ReturningCustomerTest
import br.com.brisatia.ubookapp.Screen
import br.com.brisatia.ubookapp.systemservice.DownloadSystemService
import br.com.brisatia.ubookapp.ui.library.PlayerTest.Companion.confirm
import br.com.brisatia.ubookapp.ui.library.PlayerTest.Companion.product
import br.com.brisatia.ubookapp.ui.library.PlayerTest.Companion.waitFor
import com.brisatia.core.ApiClient
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.repository.MyProductChapterRepository
import com.brisatia.repository.MyProductRepository
import com.brisatia.systemservice.MyProductSystemService
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * My library and downloads, for a returning customer: a free podcast added to the main list (as the
 * details' add button does) shows in the library on the main screen and is removed there, on the
 * server too; a free audiobook's download fetches every chapter into the app's download folder.
 */
@RunWith(ProgramRunner::class)
class LibraryTest : ReturningCustomerTest() {

    private fun onServer() = ApiClient.get("/library").data.getJSONArray("myProducts").let { list ->
        (0 until list.length()).map { list.getJSONObject(it).getLong("catalogId") }
    }

    private fun find(view: View, match: (View) -> Boolean): View? {
        if (view.visibility != View.VISIBLE) return null
        if (match(view)) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), match)?.let { return it }
        return null
    }

    /** The library's list on screen with at least one item (the pager keeps its other tabs' lists too, off screen). */
    private fun shownList(main: Activity) = find(main.window.decorView) {
        it.id == R.id.rvMyProductList && it.getGlobalVisibleRect(Rect()) && ((it as RecyclerView).adapter?.itemCount ?: 0) > 0 && it.childCount > 0 } as RecyclerView?

    @Test
    fun aProductAddedIsInTheLibraryAndIsRemoved() {
        val main = ProgramStart.launch(server)
        val (product, chapters) = product(3001)
        // The details' add button, for the main list (-1).
        assertTrue(MyProductSystemService.add(product.catalogId, 0, -1, false).added)
        assertTrue(3001L in onServer())

        // The main screen's library, on its audiobooks tab, lists it.
        Screen.tap(main, "Minha lista")
        // Its podcasts tab: the home screen's tabs come first on the screen, the library's after.
        val tabs = mutableListOf<View>()
        find(main.window.decorView) { if (it is TextView && it.text.toString() == main.getString(R.string.tab_label_podcasts_view)) tabs += it; false }
        var tab: View = tabs.last()
        while (!tab.isClickable) tab = tab.parent as View
        tab.performClick()
        Screen.idle()
        waitFor("the library's list") { shownList(main) != null }
        // Removed from the list, it leaves the library on the server too.
        shownList(main)!!.getChildAt(0).findViewById<View>(R.id.btDelete).performClick()
        Screen.idle()
        confirm()
        waitFor("the removal on the server") { 3001L !in onServer() }
    }

    @Test
    fun aFreeAudiobookIsDownloadedChapterByChapterAndItsFilesRemoved() {
        // The device is on Wi-Fi, where the app downloads by default.
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI) })
        val main = ProgramStart.launch(server)
        val (product, chapters) = product(1002)

        // The details' download button, for the main list (-1): the download service takes it.
        DownloadSystemService.download(main, product, 0, "details", -1, null, null, null, null, null)
        waitFor("the download", 60_000) {
            MyProductRepository.findWithoutProductByCatalogIdAndListId(1002, -1).downloaded
        }
        val folder = File(EnvironmentHelper.getAudioDir(1002, false))
        assertEquals(chapters.size, folder.listFiles()!!.size)
        assertTrue(1002L in onServer())
        assertEquals(chapters.size, MyProductChapterRepository.countByCatalogIdAndDownloaded(1002, true))

        // Removing the files leaves the product in the list, not downloaded.
        MyProductSystemService.removeFilesByProduct(product)
        assertTrue(!folder.exists())
        assertTrue(!MyProductRepository.findWithoutProductByCatalogIdAndListId(1002, -1).downloaded)
        assertEquals(0, MyProductChapterRepository.countByCatalogIdAndDownloaded(1002, true))
    }
}
