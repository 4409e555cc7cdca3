package br.com.brisatia.ubookapp.ui.library

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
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
import br.com.brisatia.ubookapp.ui.library.PlayerTest.Companion.seeks
import br.com.brisatia.ubookapp.ui.library.PlayerTest.Companion.waitFor
import com.brisatia.core.ApiClient
import com.brisatia.repository.BookmarkRepository
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Bookmarks in the player, for a returning customer on a free audiobook: one added at the current
 * position gets a note in its form, is kept on the server, is listed with its note, has the note
 * changed in its form from the list, takes the player back to its position when tapped and is
 * deleted.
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
    fun aBookmarkAddedAtThePositionIsEditedJumpedToAndDeleted() {
        val main = ProgramStart.launch(server)
        val (product, chapters) = product(1002)
        play(main, product, chapters, 0)
        var player: Activity? = null
        waitFor("the player") { player = Screen.next(main); player != null }
        waitFor("the position to advance") {
            Application.instance.playerData.playerState == PlayerStateEnum.PLAYING &&
                (Application.instance.playerData.player?.currentPosition ?: 0) > 2000
        }
        val duration = Application.instance.playerData.player!!.duration
        repeat(15) { Screen.idle(); Thread.sleep(100) }

        // The bookmark is taken at the current position; its confirmation opens the note's form.
        val chapterId = Application.instance.playerData.currentChapter!!.chapterId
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
        // The position is the one the player reported on the tap, kept locally too; under the host
        // the reported position jumps back and forth as audio arrives, so only its range is known.
        assertEquals(saved.getInt("time"), BookmarkRepository.findByRemoteId(saved.getLong("id")).time)
        assertTrue(saved.getInt("time") in 0..duration / 1000)

        // The product's bookmark list shows it; its edit button opens the form with the note, and
        // the changed note is kept on the server and locally and listed once the form returns.
        Screen.tap(player!!, R.id.btBookmarks)
        val list = { (player as FragmentActivity).supportFragmentManager.findFragmentByTag("ProductBookmarkListFragment") as DialogFragment? }
        val listView = { list()?.dialog?.window?.decorView }
        val listed = { note: String -> listView()?.let { find(it) { v -> v is TextView && v.text.toString() == note } } != null }
        waitFor("the list") { listed("O farol acende") }
        find(listView()!!) { it.id == R.id.ivEditBookmark }!!.performClick()
        Screen.idle()
        val edit = Screen.next(player!!)!!
        assertEquals("O farol acende", edit.findViewById<EditText>(R.id.edNotes)!!.text.toString())
        edit.findViewById<EditText>(R.id.edNotes)!!.setText("O farol apaga")
        Screen.tap(edit, R.id.btConfirm)
        waitFor("the changed note on the server") { bookmarks().single().getString("notes") == "O farol apaga" }
        assertEquals("O farol apaga", BookmarkRepository.findByRemoteId(saved.getLong("id")).notes)
        // The form's result reaches the list as the system hands it back; the list reloads from the server.
        shadowOf(player!!).receiveResult(edit.intent, shadowOf(edit).resultCode, null)
        waitFor("the changed note listed") { listed("O farol apaga") }

        // Tapping it takes the player to its position, in the player opened again. (The host's player
        // may report the chapter's end as the position: a seek there lands on its last moment.)
        val seeks = seeks()
        (find(listView()!!) { it is RecyclerView } as RecyclerView).getChildAt(0).performClick()
        val target = minOf(saved.getInt("time") * 1000L, duration - 1)
        waitFor("the seek to the bookmark") { seeks.any { it.second == target } }
        val first = player!!
        waitFor("the player again") { player = Screen.next(first); player != null }

        // Deleting it in the list removes it on the server.
        Screen.tap(player!!, R.id.btBookmarks)
        waitFor("the list again") { listed("O farol apaga") }
        find(listView()!!) { it.id == R.id.ivDeleteBookmark }!!.performClick()
        Screen.idle()
        PlayerTest.confirm()
        waitFor("the removal on the server") { bookmarks().all { it.getBoolean("removed") } }
    }
}
