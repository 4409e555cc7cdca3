package br.com.brisatia.ubookapp.ui.library

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import apiserver.ApiServer
import br.com.brisatia.ubookapp.ProgramRunner
import br.com.brisatia.ubookapp.ProgramStart
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.Screen
import br.com.brisatia.ubookapp.ui.library.PlayerTest.Companion.confirm
import br.com.brisatia.ubookapp.ui.library.PlayerTest.Companion.product
import br.com.brisatia.ubookapp.ui.library.PlayerTest.Companion.waitFor
import com.brisatia.core.ApiClient
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.repository.MyProductRepository
import com.brisatia.systemservice.CustomerSystemService
import com.brisatia.systemservice.MyProductSystemService
import java.io.File
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith

/**
 * My library and downloads, for a returning customer: a free podcast added to the main list (as the
 * details' add button does) shows in the library on the main screen, is downloaded there into the
 * app's download folder, chapter by chapter, and is removed from the list, on the server too.
 */
@RunWith(ProgramRunner::class)
class LibraryTest {

    companion object {
        lateinit var server: ApiServer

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

    @Before
    fun logIn() {
        assertTrue(CustomerSystemService.login("demo@brisatia.test", "demo1234", "test-device").response.success)
    }

    private fun onServer() = ApiClient.get("/library").data.getJSONArray("myProducts").let { list ->
        (0 until list.length()).map { list.getJSONObject(it).getLong("catalogId") }
    }

    private fun find(view: View, match: (View) -> Boolean): View? {
        if (view.visibility != View.VISIBLE) return null
        if (match(view)) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), match)?.let { return it }
        return null
    }

    /** The library's list on show with at least one item. */
    private fun shownList(main: Activity) =
        find(main.window.decorView) { it.id == R.id.rvMyProductList && it.isShown && ((it as RecyclerView).adapter?.itemCount ?: 0) > 0 } as RecyclerView?

    @Test
    fun aProductAddedIsInTheLibraryIsDownloadedAndRemoved() {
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
        val item = shownList(main)!!.getChildAt(0)

        // Its download fetches every chapter's audio into the product's download folder.
        item.findViewById<View>(R.id.btDownload).performClick()
        waitFor("the download", 60_000) { MyProductRepository.findWithoutProductByCatalogIdAndListId(3001, -1).downloaded }
        val folder = File(EnvironmentHelper.getAudioDir(3001, false))
        assertEquals(chapters.size, folder.listFiles()!!.size)

        // Removed from the list, it leaves the library on the server too.
        shownList(main)!!.getChildAt(0).findViewById<View>(R.id.btDelete).performClick()
        Screen.idle()
        confirm()
        waitFor("the removal on the server") { 3001L !in onServer() }
    }
}
