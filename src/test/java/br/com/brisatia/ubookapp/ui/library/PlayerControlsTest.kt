package br.com.brisatia.ubookapp.ui.library

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import br.com.brisatia.ubookapp.ProgramRunner
import br.com.brisatia.ubookapp.ProgramStart
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.ReturningCustomerTest
import br.com.brisatia.ubookapp.Screen
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.PlayerStateEnum
import br.com.brisatia.ubookapp.ui.activity.PlayerChapterListActivity
import br.com.brisatia.ubookapp.ui.fragment.PlayerFragment
import br.com.brisatia.ubookapp.ui.library.PlayerTest.Companion.listen
import br.com.brisatia.ubookapp.ui.library.PlayerTest.Companion.product
import br.com.brisatia.ubookapp.ui.library.PlayerTest.Companion.seeks
import com.brisatia.domain.ProductChapter
import com.brisatia.helper.SharedDataHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The player's controls on the free audiobook 1002, for a returning customer: the skip length,
 * speed and the sleep timer from their dialogs; next, previous and the chapter list; the
 * notification's buttons; skip, rewind and the seek bar. The player is opened by the details'
 * listen button, on a tall phone's screen (see PlayerTest).
 */
@RunWith(ProgramRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class PlayerControlsTest : ReturningCustomerTest() {

    private val data get() = Application.instance.playerData
    private fun position() = data.player?.currentPosition ?: 0L
    private fun playing() = data.playerState == PlayerStateEnum.PLAYING

    /**
     * Waits until a chapter plays short of its end, once what the player's threads sent at this
     * clock has arrived: the clock held, a tap then is not raced by the chapter's own end. Under
     * the host a chapter may have played to its end meanwhile: the index of the one playing.
     */
    private fun playingBeforeTheEnd(chapters: List<ProductChapter>): Int {
        Screen.waitFor("a chapter playing before its end") {
            Thread.sleep(150)
            Screen.idle()
            playing() && position() < 50_000
        }
        return chapters.indexOfFirst { it.chapterId == data.currentChapter?.chapterId }
    }

    /** The player on show for chapter 1 of 1002, playing. */
    private fun startPlaying(main: Activity): FragmentActivity {
        val player = listen(main, product(1002).first.title)
        Screen.waitFor("the position to advance") { playing() && position() > 1000 }
        return player as FragmentActivity
    }

    /** Taps [id] and hands the player service what the tap asked of it. */
    private fun tap(player: Activity, id: Int) {
        Screen.tap(player, id)
        Screen.runServices()
        Screen.idle()
    }

    /** Taps the row that shows [option] in the player's dialog tagged [tag], opened by [open]; false if none opened. */
    private fun choose(player: FragmentActivity, tag: String, option: String, open: () -> Unit): Boolean {
        val fragment = player.supportFragmentManager.fragments.filterIsInstance<PlayerFragment>().single()
        val row = {
            (fragment.childFragmentManager.findFragmentByTag(tag) as DialogFragment?)?.dialog?.window?.decorView
                ?.let { root -> Screen.findView(root) { it is TextView && it.text.toString() == option } }
        }
        open()
        // The clock is held meanwhile, so the player stays in the state the dialog was asked in.
        val end = System.currentTimeMillis() + 3_000
        while (row() == null) {
            if (System.currentTimeMillis() > end) return false
            Screen.runServices()
            Screen.idle()
            Thread.sleep(20)
        }
        var target: View = row()!!
        while (!target.isClickable) target = target.parent as View
        target.performClick()
        Screen.runServices()
        Screen.idle()
        return true
    }

    /** A long press on [id] while the chapter plays, which offers the skip lengths. */
    private fun longPress(player: Activity, id: Int): () -> Unit = {
        Screen.waitFor("playing") { playing() }
        player.findViewById<View>(id).performLongClick()
        Screen.runServices()
    }

    @Test
    fun skipRewindAndTheSeekBarLandWhereTheyAsk() {
        val player = startPlaying(ProgramStart.launch(server))
        val seeks = seeks() as MutableList
        // The app seeks only while playing, so each act comes as soon as it plays, with nothing run
        // in between (within the wait's check); it gives the seek it made (from, to) and the
        // chapter's length.
        val seek = { act: () -> Unit ->
            Screen.waitFor("playing") {
                (Screen.runServices() == 0 && playing()).also { if (it) { seeks.clear(); act(); Screen.runServices() } }
            }
            seeks.first() to data.player!!.duration
        }
        // Skips go by whole seconds of the position, kept within the chapter; a seek to its very end
        // lands a microsecond before it, the millisecond before.
        val lands = { seconds: Long, duration: Long, at: Long ->
            assertEquals(seconds.coerceIn(0, duration / 1000) * 1000.0, at.toDouble(), 1.0)
        }

        val (rewind, length) = seek { player.findViewById<View>(R.id.btRewind).performClick() }
        lands(rewind.first / 1000 - SharedDataHelper.getPlayerRewindTime(), length, rewind.second)
        val (forward, duration) = seek { player.findViewById<View>(R.id.btForward).performClick() }
        lands(forward.first / 1000 + SharedDataHelper.getPlayerFowardTime(), duration, forward.second)

        // A drag on the bar lands at the share of the chapter it shows.
        val bar = player.findViewById<SeekBar>(R.id.sbAudioProgress)
        val drag = shadowOf(bar).onSeekBarChangeListener
        val (dragged, chapter) = seek {
            drag.onStartTrackingTouch(bar)
            bar.progress = 50
            drag.onStopTrackingTouch(bar)
        }
        assertEquals(chapter * 50 / 100, dragged.second)
    }

    @Test
    fun skipLengthsSpeedAndSleepTimerAreChosenInTheirDialogs() {
        val player = startPlaying(ProgramStart.launch(server))

        // A long press on forward offers the lengths; the one chosen shows on the button and is kept.
        Screen.waitFor("the skip lengths") { choose(player, "skipRewindDialog", "10", longPress(player, R.id.btForward)) }
        assertEquals("10", player.findViewById<TextView>(R.id.tvForwardTime).text.toString())
        assertEquals(10, SharedDataHelper.getPlayerFowardTime())

        assertTrue(choose(player, "speedDialog", "1.5x") { tap(player, R.id.btSpeed) })
        Screen.waitFor("the speed") { data.player?.playbackParameters?.speed == 1.5f }
        assertEquals("1.5x", player.findViewById<TextView>(R.id.tvPlayerSpeed).text.toString())

        assertTrue(choose(player, "sleepDialog", "10 minutos") { tap(player, R.id.btSleep) })
        val countDown = player.findViewById<TextView>(R.id.tvCountDown)
        Screen.waitFor("the countdown") { Screen.idle(); countDown.isShown && countDown.text.startsWith("00:09:") }
    }

    @Test
    fun chaptersChangeFromTheButtonsTheListAndTheNotification() {
        val main = ProgramStart.launch(server)
        val (product, chapters) = product(1002)
        var player: Activity = startPlaying(main)
        val chapterShown = { index: Int ->
            Screen.waitFor("chapter ${index + 1}") {
                Screen.runServices()
                data.currentChapter?.chapterId == chapters[index].chapterId
                    && player.findViewById<TextView>(R.id.tvChapterTitle).text.toString() == chapters[index].title
            }
        }

        val first = playingBeforeTheEnd(chapters)
        tap(player, R.id.btNext)
        chapterShown(first + 1)
        val second = playingBeforeTheEnd(chapters)
        tap(player, R.id.btPrevious)
        chapterShown(second - 1)

        // The chapter list: its third chapter plays.
        tap(player, R.id.btChapters)
        var list: Activity? = null
        Screen.waitFor("the chapter list") { Screen.runServices(); Screen.idle(); list = Screen.next(player); list != null }
        assertEquals(PlayerChapterListActivity::class.java, list!!.javaClass)
        Screen.waitFor("its chapters") { Screen.idle(); list!!.findViewById<RecyclerView>(R.id.rvChapterList).childCount > 0 }
        Screen.tap(list!!, chapters[2].title)
        Screen.waitFor("the player again") { Screen.runServices(); Screen.next(list!!)?.also { player = it } != null }
        chapterShown(2)

        // The notification shows the product; its buttons pause, play and go to the next chapter.
        val manager = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java))
        val press = { action: Int ->
            val title = player.getString(action)
            Screen.waitFor("the notification's $title") {
                Screen.runServices()
                manager.allNotifications.any { n -> n.extras.getString(Notification.EXTRA_TITLE) == product.title && n.actions.any { it.title.toString() == title } }
            }
            manager.allNotifications.last { it.extras.getString(Notification.EXTRA_TITLE) == product.title }
                .actions.single { it.title.toString() == title }.actionIntent.send()
            Screen.runServices()
        }
        // The pause is tapped while a chapter plays short of its end, or that end would start the
        // next chapter. Paused, the player stops; a "ready" from the audio still arriving may then
        // set the stored state to PLAYING, so the pause is told, as the service tells it
        // (playerIsPlaying), by the player's own flag.
        val pause = {
            playingBeforeTheEnd(chapters)
            press(R.string.player_notification_action_pause)
            Screen.waitFor("the pause") { data.player?.playWhenReady == false }
        }
        pause()
        press(R.string.player_notification_action_play)
        Screen.waitFor("the play") { Screen.runServices(); data.playerState != PlayerStateEnum.PAUSED && data.player?.playWhenReady == true }
        // Paused, the chapter cannot reach its end before the next one is asked for.
        pause()
        val paused = chapters.indexOfFirst { it.chapterId == data.currentChapter?.chapterId }
        press(R.string.accessibility_player_button_skip_next)
        chapterShown(paused + 1)
    }
}
