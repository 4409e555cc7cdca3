package br.com.brisatia.ubookapp.backgroundservice

import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import androidx.media3.common.Player
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.ActionPlaySourceEnum
import br.com.brisatia.ubookapp.enums.PauseSourceEnum
import com.brisatia.domain.AiChatMessage
import com.brisatia.util.Logger
import kotlinx.coroutines.CoroutineScope

/**
 * Every request to this service travels as an Intent whose "action" extra selects the operation,
 * so each factory below pairs one Action value with the extras that operation reads. Extra key
 * strings are shared by several factories ("chapterIndex", "time", "listId", "progress") and must
 * stay identical to the keys the receiving side reads.
 */
class PlayerBackgroundService : Service(), CoroutineScope, Player.Listener, AudioManager.OnAudioFocusChangeListener {

    companion object {
        /**
         * Starts playback of the loaded product at a given chapter index and time. listId and
         * actionPlaySource travel with it so the playback origin can be recorded.
         */
        fun newIntentToStart(
            context: Context, chapterIndex: Int, time: Int, previewMode: Boolean, listId: Long,
            actionPlaySource: ActionPlaySourceEnum
        ): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToStart]")
            val intent = Intent(context, PlayerBackgroundService::class.java)
            intent.putExtra("action", Action.START)
            intent.putExtra("chapterIndex", chapterIndex)
            intent.putExtra("time", time)
            intent.putExtra("previewMode", previewMode)
            // The enum is sent as its ordinal, not by name, so reordering or inserting constants
            // in ActionPlaySourceEnum changes what an already-built Intent means. The receiver has
            // to map the Int back with the same enum order.
            intent.putExtra("actionPlaySource", actionPlaySource.ordinal)
            intent.putExtra("listId", listId)
            return intent
        }

        fun newIntentToStartForNewsItemList(
            context: Context,
            newsItemIndex: Int,
            listId: Long,
            actionPlaySource: ActionPlaySourceEnum
        ): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToStartForNewsItemList]")
            val intent = Intent(context, PlayerBackgroundService::class.java)
            intent.putExtra("action", Action.START_FOR_NEWS_ITEM_LIST)
            intent.putExtra("newsItemIndex", newsItemIndex)
            intent.putExtra("actionPlaySource", actionPlaySource.ordinal)
            intent.putExtra("listId", listId)
            return intent
        }

        fun newIntentToStartRadio(
            context: Context, radioChannelId: Long, streaming: String, listId: Long,
            actionPlaySource: ActionPlaySourceEnum
        ): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToStartRadio]")
            val intent = Intent(context, PlayerBackgroundService::class.java)
            intent.putExtra("action", Action.START_FOR_RADIO)
            intent.putExtra("radioChannelId", radioChannelId)
            intent.putExtra("streaming", streaming)
            intent.putExtra("actionPlaySource", actionPlaySource.ordinal)
            intent.putExtra("listId", listId)
            return intent
        }

        fun newIntentToStartAiChatMessage(
            context: Context, message: AiChatMessage, token: String
        ): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToStartAiChatMessage]")
            val intent = Intent(context, PlayerBackgroundService::class.java)
            intent.putExtra("action", Action.START_FOR_AI_CHAT_MESSAGE)
            // The message object is stored as a Parcelable or Serializable extra, so AiChatMessage
            // has to support one of those for putExtra to accept it. The token travels in the same
            // Intent alongside it.
            intent.putExtra("message", message)
            intent.putExtra("token", token)
            return intent
        }

        fun newIntentToStartForNewsFullShelf(
            context: Context, listId: Long, actionPlaySource: ActionPlaySourceEnum
        ): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToStartForNewsFullShelf]")
            val intent = Intent(context, PlayerBackgroundService::class.java)
            intent.putExtra("action", Action.START_FOR_NEWS_FULL_SHELF)
            intent.putExtra("actionPlaySource", actionPlaySource.ordinal)
            intent.putExtra("listId", listId)
            return intent
        }

        fun newIntentToSave(context: Context): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToSave]")
            val intent = Intent(context, PlayerBackgroundService::class.java)
            intent.putExtra("action", Action.SAVE)
            return intent
        }

        fun newIntentToPlay(context: Context, actionPlaySource: ActionPlaySourceEnum): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToPlay]")
            val intent = Intent(context, PlayerBackgroundService::class.java)
            intent.putExtra("action", Action.PLAY)
            intent.putExtra("actionPlaySource", actionPlaySource.ordinal)
            return intent
        }

        /**
         * shouldCancelSleepTimer decides whether this pause also clears any active sleep timer.
         */
        fun newIntentToPause(context: Context, shouldCancelSleepTimer: Boolean): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToPause]")
            val intent = Intent(context, PlayerBackgroundService::class.java)
            intent.putExtra("action", Action.PAUSE)
            intent.putExtra("shouldCancelSleepTimer", shouldCancelSleepTimer)
            return intent
        }

        fun newIntentToStop(context: Context): Intent {
            // The log tag here names newIntentToPause even though this builds a STOP Intent, so
            // log lines alone cannot tell the two apart.
            Logger.d("[PlayerBackgroundService : newIntentToPause]")
            val intent = Intent(context, PlayerBackgroundService::class.java)
            intent.putExtra("action", Action.STOP)
            return intent
        }

        fun newIntentToNext(context: Context): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToNext]")
            val intent = Intent(context, PlayerBackgroundService::class.java)
            intent.putExtra("action", Action.NEXT)
            return intent
        }

        fun newIntentToPrevious(context: Context): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToPrevious]")
            val intent = Intent(context, PlayerBackgroundService::class.java)
            intent.putExtra("action", Action.PREVIOUS)
            return intent
        }

        fun newIntentToForward(context: Context, forwardValue: Int): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToForward]")
            val intent = Intent(context, PlayerBackgroundService::class.java)
            intent.putExtra("action", Action.FORWARD)
            intent.putExtra("forwardValue", forwardValue)
            return intent
        }

        fun newIntentToRewind(context: Context, rewindValue: Int): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToRewind]")
            val intent = Intent(context, PlayerBackgroundService::class.java)
            intent.putExtra("action", Action.REWIND)
            intent.putExtra("rewindValue", rewindValue)
            return intent
        }

        fun newIntentToStatus(context: Context): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToStatus]")
            val intent = Intent(context, PlayerBackgroundService::class.java)
            intent.putExtra("action", Action.STATUS)
            return intent
        }

        fun newIntentToOnAppIsInBackground(context: Context): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToOnAppIsInBackground]")
            val intent = Intent(context, PlayerBackgroundService::class.java)
            intent.putExtra("action", Action.ON_APP_IS_IN_BACKGROUND)
            return intent
        }

        fun newIntentToContinueStarting(context: Context, actionPlaySource: ActionPlaySourceEnum): Intent {
            // This log tag names newIntentToContinue and is the same one used by
            // newIntentToContinueStartingFromPause.
            Logger.d("[PlayerBackgroundService : newIntentToContinue]")
            val intent = Intent(context, PlayerBackgroundService::class.java)
            intent.putExtra("action", Action.CONTINUE_STARTING)
            intent.putExtra("actionPlaySource", actionPlaySource.ordinal)
            return intent
        }

        fun newIntentToContinueStartingFromPause(context: Context, pauseSource: PauseSourceEnum, actionPlaySource: ActionPlaySourceEnum): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToContinue]")
            val intent = Intent(context, PlayerBackgroundService::class.java)
            intent.putExtra("action", Action.CONTINUE_STARTING_FROM_PAUSE)
            // Unlike actionPlaySource, pauseSource is put as the enum itself, which goes through
            // the Serializable overload of putExtra. The receiver must read it back as a
            // Serializable rather than an Int.
            intent.putExtra("pauseSource", pauseSource)
            intent.putExtra("actionPlaySource", actionPlaySource.ordinal)
            return intent
        }

        fun newIntentToToggle(context: Context, actionPlaySource: ActionPlaySourceEnum): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToToggle]")
            val intent = Intent(context, PlayerBackgroundService::class.java)
            intent.putExtra("action", Action.TOGGLE)
            intent.putExtra("actionPlaySource", actionPlaySource.ordinal)
            return intent
        }

        fun newIntentToPlayerData(context: Context, tag: String): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToPlayerData]")
            val intent = Intent(context, PlayerBackgroundService::class.java)
            intent.putExtra("action", Action.PLAYER_DATA)
            intent.putExtra("tag", tag)
            return intent
        }

        /**
         * chapterIndex is a position in the chapter list, while newIntentToGoToChapterIdAndTime
         * addresses a chapter by its Long id. The two must not be mixed up.
         */
        fun newIntentToGoToChapterIndexAndTime(context: Context, chapterIndex: Int, time: Int): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToGoToChapterIndexAndTime]")
            val intent = Intent(context, PlayerBackgroundService::class.java)
            intent.putExtra("action", Action.GO_TO_CHAPTER_AND_TIME)
            intent.putExtra("chapterIndex", chapterIndex)
            intent.putExtra("time", time)
            return intent
        }

        fun newIntentToGoToChapterIdAndTime(context: Context, chapterId: Long, time: Int): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToGoToChapterIdAndTime]")
            val intent = Intent(context, PlayerBackgroundService::class.java)
            intent.putExtra("action", Action.GO_TO_CHAPTER_ID_AND_TIME)
            intent.putExtra("chapterId", chapterId)
            intent.putExtra("time", time)
            return intent
        }

        /**
         * GO_TO_PROGRESS and GO_TO_POSITION both send their value under the same "progress" key.
         * Only the action tells the receiver how that Int should be read.
         */
        fun newIntentToGoToProgress(context: Context, progress: Int): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToGoToProgress]")
            val intent = Intent(context, PlayerBackgroundService::class.java)
            intent.putExtra("action", Action.GO_TO_PROGRESS)
            intent.putExtra("progress", progress)
            return intent
        }

        fun newIntentToGoToPosition(context: Context, progress: Int): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToGoToPosition]")
            val intent = Intent(context, PlayerBackgroundService::class.java)
            intent.putExtra("action", Action.GO_TO_POSITION)
            intent.putExtra("progress", progress)
            return intent
        }

        /**
         * Uses the same "progress" key as the seek intents but with the SHOW_SEEK_TIME action, so
         * the receiver can tell a displayed time apart from an actual seek.
         */
        fun newIntentToShowSeekTime(context: Context, progress: Int): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToShowSeekTime]")
            val intent = Intent(context, PlayerBackgroundService::class.java)
            intent.putExtra("action", Action.SHOW_SEEK_TIME)
            intent.putExtra("progress", progress)
            return intent
        }

        fun newIntentToTerminate(context: Context): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToTerminate]")
            val intent = Intent(context, PlayerBackgroundService::class.java)
            intent.putExtra("action", Action.TERMINATE)
            return intent
        }

        fun newIntentToLoad(context: Context, chapterIndex: Int, previewMode: Boolean): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToLoad]")
            val intent = Intent(context, PlayerBackgroundService::class.java)
            intent.putExtra("action", Action.LOAD)
            intent.putExtra("chapterIndex", chapterIndex)
            intent.putExtra("previewMode", previewMode)
            return intent
        }

        fun newIntentToMediaSessionHandleIntent(context: Context, intent: Intent?): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToMediaSessionHandleIntent]")
            val serviceIntent = Intent(context, PlayerBackgroundService::class.java)
            serviceIntent.putExtra("action", Action.MEDIA_SESSION_HANDLE_INTENT)
            // The incoming intent is nested inside the service Intent under "intent" so it can be
            // unwrapped and handled on the service side. It may be null, and then the extra is
            // stored as null.
            serviceIntent.putExtra("intent", intent)
            return serviceIntent
        }

        fun newIntentToReset(context: Context): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToReset]")
            val intent = Intent(context, PlayerBackgroundService::class.java)
            intent.putExtra("action", Action.RESET)
            return intent
        }

        fun newIntentToMySpinConnected(context: Context): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToMySpinConnected]")
            val intent = Intent(context, PlayerBackgroundService::class.java)
            intent.putExtra("action", Action.MY_SPIN_CONNECTED)
            return intent
        }

        fun newIntentToMySpinDisconnected(context: Context): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToMySpinDisconnected]")
            val intent = Intent(context, PlayerBackgroundService::class.java)
            intent.putExtra("action", Action.MY_SPIN_DISCONNECTED)
            return intent
        }

        /**
         * timeToSleep is a Long while most other numeric extras here are Int, so the receiver must
         * read it with getLongExtra. Reading it as an Int would return the default value instead.
         */
        fun newIntentToStartSleepTimer(context: Context, timeToSleep: Long, sleepEndChapter: Boolean): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToStartSleepTimer]")
            val intent = Intent(context, PlayerBackgroundService::class.java)
            intent.putExtra("action", Action.START_SLEEP_TIMER)
            intent.putExtra("timeToSleep", timeToSleep)
            intent.putExtra("sleepEndChapter", sleepEndChapter)
            return intent
        }

        fun newIntentToCancelSleepTimer(context: Context): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToCancelSleepTimer]")
            val intent = Intent(context, PlayerBackgroundService::class.java)
            intent.putExtra("action", Action.CANCEL_SLEEP_TIMER)
            return intent
        }

        fun newIntentToChangePlaybackSpeed(context: Context, playbackSpeed: Float): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToChangePlaybackSpeed]")
            val intent = Intent(context, PlayerBackgroundService::class.java)
            intent.putExtra("action", Action.CHANGE_PLAYBACK_SPEED)
            intent.putExtra("playbackSpeed", playbackSpeed)
            return intent
        }

        fun newIntentToReloadCoverImage(context: Context): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToReloadCoverImage]")
            val intent = Intent(context, PlayerBackgroundService::class.java)
            intent.putExtra("action", Action.RELOAD_COVER_IMAGE)
            return intent
        }

        /**
         * A loaded product is signalled by a catalogId above zero, so zero or a negative id means
         * nothing is loaded. These checks read the shared playerData directly and do not go
         * through the service.
         */
        fun hasProductLoaded(): Boolean {
            return Application.instance.playerData.catalogId > 0
        }

        /**
         * A loaded news item is signalled the same way, by a newsItemId above zero.
         */
        fun hasNewsItemLoaded(): Boolean {
            return Application.instance.playerData.newsItemId > 0
        }

        /**
         * Radio and AI chat messages are detected by a non-null field rather than by an id. The
         * four checks are independent of each other, and more than one can be true at the same
         * time.
         */
        fun hasRadioLoaded(): Boolean {
            return Application.instance.playerData.radioChannel != null
        }

        fun hasAiChatMessageLoaded(): Boolean {
            return Application.instance.playerData.aiChatMessage != null
        }
    }
}
