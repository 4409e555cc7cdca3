package br.com.brisatia.ubookapp.ui.library

import android.app.Activity
import android.view.View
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
import br.com.brisatia.ubookapp.ui.library.PlayerTest.Companion.listen
import br.com.brisatia.ubookapp.ui.library.PlayerTest.Companion.product
import br.com.brisatia.ubookapp.ui.library.PlayerTest.Companion.seeks
import com.brisatia.core.ApiClient
import com.brisatia.repository.BookmarkRepository
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

/**
 * Bookmarks in the player, for a returning customer on a free audiobook: one added at the current
 * position gets a note in its form, is kept on the server, is listed with its note, has the note
 * changed in its form from the list, takes the player back to its position when tapped and is
 * deleted. The player is opened by the details' listen button, on a tall phone's screen (see
 * PlayerTest).
 */
@RunWith(ProgramRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class BookmarkTest : ReturningCustomerTest() {

    private fun bookmarks(): List<JSONObject> {
        val list = ApiClient.get("/bookmarks?catalogId=1002").data.getJSONArray("bookmarks")
        return (0 until list.length()).map { list.getJSONObject(it) }
    }

    @Test
    fun aBookmarkAddedAtThePositionIsEditedJumpedToAndDeleted() {
        val main = ProgramStart.launch(server)
        var player: Activity? = listen(main, product(1002).first.title)
        Screen.waitFor("the position to advance") {
            Application.instance.playerData.playerState == PlayerStateEnum.PLAYING &&
                (Application.instance.playerData.player?.currentPosition ?: 0) > 2000
        }
        val duration = Application.instance.playerData.player!!.duration
        repeat(15) { Screen.idle(); Thread.sleep(100) }

        // The bookmark is taken at the position the player's timer noted when the service answered
        // the tap (between the positions before the tap and at the confirmation); its confirmation
        // opens the note's form.
        val chapterId = Application.instance.playerData.currentChapter!!.chapterId
        val before = Application.instance.playerData.playerMediaCurrentPosition / 1000
        Screen.tap(player!!, R.id.btAddBookmark)
        val confirmation = {
            Screen.dialogs().lastOrNull { it.findViewById<View>(R.id.new_bookmark_container) != null }
        }
        Screen.waitFor("the bookmark's confirmation") { confirmation() != null }
        val after = Application.instance.playerData.playerMediaCurrentPosition / 1000
        confirmation()!!.findViewById<View>(R.id.new_bookmark_container).performClick()
        Screen.idle()
        val form = Screen.next(player!!)!!
        form.findViewById<EditText>(R.id.edNotes)!!.setText("O farol acende")
        Screen.tap(form, R.id.btConfirm)
        Screen.waitFor("the note on the server") { bookmarks().any { it.getString("notes") == "O farol acende" } }
        val saved = bookmarks().single()
        assertEquals(chapterId, saved.getLong("chapterId"))
        // The position is the one the player noted on the tap (to the second), kept locally too
        // (under the server's id, noted once the server has answered).
        assertTrue(saved.getInt("time") in before - 1..after + 1)
        Screen.waitFor("the bookmark kept locally") {
            BookmarkRepository.findByRemoteId(saved.getLong("id")).time == saved.getInt("time")
        }

        // The product's bookmark list shows it; its edit button opens the form with the note, and
        // the changed note is kept on the server and locally and listed once the form returns.
        Screen.tap(player!!, R.id.btBookmarks)
        val list = { (player as FragmentActivity).supportFragmentManager.findFragmentByTag("ProductBookmarkListFragment") as DialogFragment? }
        val listView = { list()?.dialog?.window?.decorView }
        val listed = { note: String -> listView()?.let { Screen.findView(it) { v -> v is TextView && v.text.toString() == note } } != null }
        Screen.waitFor("the list") { listed("O farol acende") }
        Screen.findView(listView()!!) { it.id == R.id.ivEditBookmark }!!.performClick()
        Screen.idle()
        val edit = Screen.next(player!!)!!
        assertEquals("O farol acende", edit.findViewById<EditText>(R.id.edNotes)!!.text.toString())
        edit.findViewById<EditText>(R.id.edNotes)!!.setText("O farol apaga")
        Screen.tap(edit, R.id.btConfirm)
        Screen.waitFor("the changed note on the server") { bookmarks().single().getString("notes") == "O farol apaga" }
        assertEquals("O farol apaga", BookmarkRepository.findByRemoteId(saved.getLong("id")).notes)
        // The form's result reaches the list as the system hands it back; the list reloads from the server.
        shadowOf(player!!).receiveResult(edit.intent, shadowOf(edit).resultCode, null)
        Screen.waitFor("the changed note listed") { listed("O farol apaga") }

        // Tapping it takes the player to its position, in the player opened again. (The host's player
        // may report the chapter's end as the position: a seek there lands on its last moment.)
        val seeks = seeks()
        (Screen.findView(listView()!!) { it is RecyclerView } as RecyclerView).getChildAt(0).performClick()
        val target = minOf(saved.getInt("time") * 1000L, duration - 1)
        Screen.waitFor("the seek to the bookmark") { seeks.any { it.second == target } }
        val first = player!!
        Screen.waitFor("the player again") { player = Screen.next(first); player != null }

        // Deleting it in the list removes it on the server.
        Screen.tap(player!!, R.id.btBookmarks)
        Screen.waitFor("the list again") { listed("O farol apaga") }
        Screen.findView(listView()!!) { it.id == R.id.ivDeleteBookmark }!!.performClick()
        Screen.idle()
        Screen.tapInDialog(main.getString(R.string.dialog_yes_button))
        Screen.waitFor("the removal on the server") { bookmarks().all { it.getBoolean("removed") } }
    }
}
