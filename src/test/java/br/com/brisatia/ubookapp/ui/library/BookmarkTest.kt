package br.com.brisatia.ubookapp.ui.library

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import android.widget.EditText
import br.com.brisatia.ubookapp.ProgramRunner
import br.com.brisatia.ubookapp.ProgramStart
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.ReturningCustomerTest
import br.com.brisatia.ubookapp.Screen
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.PlayerStateEnum
import br.com.brisatia.ubookapp.ui.library.PlayerTest.Companion.play
import br.com.brisatia.ubookapp.ui.library.PlayerTest.Companion.product
import br.com.brisatia.ubookapp.ui.library.PlayerTest.Companion.waitFor
import com.brisatia.core.ApiClient
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowDialog

/**
 * Bookmarks in the player, for a returning customer on a free audiobook: one added at the current
 * position gets a note in its form, is kept on the server, is listed with its note and is deleted.
 */
@RunWith(ProgramRunner::class)
class BookmarkTest : ReturningCustomerTest() {

    private fun find(view: View, match: (View) -> Boolean): View? {
        if (match(view)) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), match)?.let { return it }
        return null
    }

    private fun bookmarks(): List<JSONObject> {
        val list = ApiClient.get("/bookmarks?catalogId=1002").data.getJSONArray("bookmarks")
        return (0 until list.length()).map { list.getJSONObject(it) }
    }

    @Test
    fun aBookmarkAddedAtThePositionKeepsItsNoteAndIsDeleted() {
        val main = ProgramStart.launch(server)
        val (product, chapters) = product(1002)
        play(main, product, chapters, 0)
        var player: Activity? = null
        waitFor("the player") { player = Screen.next(main); player != null }
        waitFor("the position to advance") {
            Application.instance.playerData.playerState == PlayerStateEnum.PLAYING &&
                (Application.instance.playerData.player?.currentPosition ?: 0) > 2000
        }
        repeat(15) { Screen.idle(); Thread.sleep(100) }

        // The bookmark is taken at the current position; its confirmation opens the note's form.
        val chapterId = Application.instance.playerData.currentChapter!!.chapterId
        val seconds = Application.instance.playerData.playerMediaCurrentPositionInSeconds
        Screen.tap(player!!, R.id.btAddBookmark)
        val confirmation = {
            ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(R.id.new_bookmark_container) != null }
        }
        waitFor("the bookmark's confirmation") { confirmation() != null }
        confirmation()!!.findViewById<View>(R.id.new_bookmark_container).performClick()
        Screen.idle()
        val form = Screen.next(player!!)!!
        form.findViewById<EditText>(R.id.edNotes)!!.setText("O farol acende")
        Screen.tap(form, R.id.btConfirm)
        waitFor("the note on the server") { bookmarks().any { it.getString("notes") == "O farol acende" } }
        val saved = bookmarks().single()
        assertEquals(chapterId, saved.getLong("chapterId"))
        // The position is the one the player reports on the tap: the player goes on meanwhile.
        assertTrue(saved.getInt("time") in seconds..Application.instance.playerData.playerMediaCurrentPositionInSeconds)

        // The product's bookmark list shows it; deleting it there removes it on the server.
        Screen.tap(player!!, R.id.btBookmarks)
        val list = { (player as FragmentActivity).supportFragmentManager.findFragmentByTag("ProductBookmarkListFragment") as DialogFragment? }
        val listView = { list()?.dialog?.window?.decorView }
        waitFor("the list") { listView()?.let { find(it) { v -> v is TextView && v.text.toString() == "O farol acende" } } != null }
        find(listView()!!) { it.id == R.id.ivDeleteBookmark }!!.performClick()
        Screen.idle()
        PlayerTest.confirm()
        waitFor("the removal on the server") { bookmarks().all { it.getBoolean("removed") } }
    }
}
