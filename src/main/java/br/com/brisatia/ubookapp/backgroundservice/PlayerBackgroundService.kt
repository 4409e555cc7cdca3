/*
 * Runs the app's audio playback as a started Android service for four kinds of item: catalog
 * products split into chapters, news items, radio streams and AI chat messages. Callers build
 * intents with the companion factories, each tagged with an Action. onStartCommand hands each one
 * to an onAction handler, which calls the player* routines that drive one ExoPlayer and keep their
 * state in the shared Application.instance.playerData. Player.Listener callbacks feed state back;
 * setPlayerStateAndNotify publishes it on EventBus, updateSessionData copies it into the
 * MediaSessionCompat, and showPlayerNotification turns it into the foreground media notification.
 * Pauses, audience and consumption events are written locally first and uploaded from IO
 * coroutines, while audio focus, call state, a sleep timer and a radio now-playing poll can pause
 * or resume playback.
 */
package br.com.brisatia.ubookapp.backgroundservice

import android.app.Service
import android.content.Intent
import android.media.AudioManager
import android.os.Build
import android.os.Parcelable
import androidx.media.session.MediaButtonReceiver
import androidx.media3.common.Player
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.ActionPlaySourceEnum
import br.com.brisatia.ubookapp.enums.PauseSourceEnum
import br.com.brisatia.ubookapp.event.EventPlayerData
import com.brisatia.helper.ProductChapterHelper
import com.brisatia.util.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher
import org.greenrobot.eventbus.EventBus
import android.content.BroadcastReceiver
import android.support.v4.media.session.MediaSessionCompat
import android.text.TextUtils
import br.com.brisatia.ubookapp.enums.PlayerStateEnum
import br.com.brisatia.ubookapp.utils.AppUtil
import com.brisatia.helper.AiChatHelper
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.helper.SharedDataHelper
import com.brisatia.repository.DownloadRepository
import com.brisatia.repository.MyNewsItemRepository
import com.brisatia.repository.MyProductChapterRepository
import java.io.File
import java.util.Locale
import kotlinx.coroutines.launch
import com.brisatia.domain.AiChatMessage
import com.brisatia.domain.NewsItem
import com.brisatia.systemservice.MyNewsSystemService
import android.net.Uri
import androidx.media3.common.MediaItem
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import br.com.brisatia.ubookapp.event.EventOpenAppRating
import br.com.brisatia.ubookapp.utils.Utils
import com.brisatia.helper.CustomerHelper
import com.brisatia.repository.PauseRepository
import androidx.media3.common.C
import kotlin.math.max
import kotlin.math.min
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.media3.common.PlaybackException
import br.com.brisatia.ubookapp.event.EventPlayerMediaDataChanged
import br.com.brisatia.ubookapp.event.EventPlayerStateChanged
import com.brisatia.domain.LocalPause
import com.brisatia.time.DateTime
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask
import android.app.PendingIntent
import android.graphics.BitmapFactory
import androidx.core.app.NotificationCompat
import androidx.media.app.NotificationCompat.MediaStyle
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.enums.ChannelEnum
import br.com.brisatia.ubookapp.enums.NotificationEnum
import br.com.brisatia.ubookapp.ui.activity.PlayerActivity
import com.cioccarellia.kite.Kite
import com.brisatia.domain.Event
import com.brisatia.helper.EventHelper
import com.brisatia.repository.EventRepository
import java.util.UUID
import android.telephony.PhoneStateListener
import android.telephony.TelephonyCallback
import android.telephony.TelephonyManager
import android.view.KeyEvent
import br.com.brisatia.ubookapp.utils.ParcelableUtil.Companion.parcelable
import com.brisatia.helper.ApplicationDataHelper
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.CountDownTimer
import androidx.media3.common.PlaybackParameters
import br.com.brisatia.ubookapp.event.EventPlayerCoverImageChanged
import br.com.brisatia.ubookapp.event.EventSleepTimerChanged
import br.com.brisatia.ubookapp.utils.UtilKotlin
import coil3.ImageLoader
import coil3.asDrawable
import coil3.request.ImageRequest
import coil3.request.SuccessResult
import coil3.request.allowHardware
import coil3.request.error
import coil3.request.placeholder
import kotlinx.coroutines.withContext
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.os.IBinder
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.ReferenceUtil
import com.brisatia.domain.ReferenceProduct
import com.brisatia.domain.RemotePause
import com.brisatia.helper.LocalPauseHelper
import com.brisatia.systemservice.PauseSystemService
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import android.content.Context

/**
 * Implements Player.Listener and OnAudioFocusChangeListener itself, so the same instance is
 * registered with ExoPlayer in playerPlay and given to the AudioManager in requestAudioFocus.
 * Nearly all state lives in Application.instance.playerData rather than in fields. Because of
 * that, the companion's has*Loaded checks and other components can read it without a service
 * reference, and a service recreated under START_STICKY sees whatever playerData still holds.
 */
class PlayerBackgroundService : Service(), CoroutineScope, Player.Listener, AudioManager.OnAudioFocusChangeListener {

        /**
         * The factories only build explicit intents for this service; sending them is up to the
         * caller. The "action" extra holds an Action value as a Serializable, which onStartCommand
         * reads back and dispatches on. An ActionPlaySourceEnum travels as its ordinal Int and is
         * turned back into the enum by setNewActionPlaySource, which falls back to PLAYER_FRAGMENT
         * for any index outside the enum.
         */
        companion object {
            private const val REQUEST_CODE_NOTIFICATION_PENDING_INTENT = 51789
            private const val TIMER_INTERVAL = 1000

        /**
         * The product itself is not carried in the extras. playerLoadNewProduct reads it from
         * playerData.product and stops with ERROR when that is null, so the caller must set it
         * first. A chapterIndex of -1 lets playerLoadFromPauseOrFromStart pick the chapter from
         * the saved pauses. time is a start offset in seconds, kept as playerSeekToTime and
         * applied once the player reaches STATE_READY.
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
            intent.putExtra("actionPlaySource", actionPlaySource.ordinal)
            intent.putExtra("listId", listId)
            return intent
        }

        /**
         * newsItemIndex points into playerData.newsItemList, which the caller must fill
         * beforehand. playerLoadNewForNewsItem keeps that list, and playerPrepareToPlayNews
         * rejects an empty list or an index past its end with ERROR.
         */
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

        /**
         * Only the channel id and the play source are read back by playerLoadRadio. The channel
         * object is taken from playerData.radioChannel, which must already be set, because its id,
         * title and stream URL are dereferenced with !! later.
         */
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

        /**
         * The message is read back with getParcelable, so it has to arrive as a Parcelable
         * AiChatMessage. The token is later passed to AiChatHelper.getAudioStreamUrl to build the
         * stream address. No play source is sent, and the AI chat start path leaves the stored one
         * unchanged.
         */
        fun newIntentToStartAiChatMessage(
            context: Context, message: AiChatMessage, token: String
        ): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToStartAiChatMessage]")
            val intent = Intent(context, PlayerBackgroundService::class.java)
            intent.putExtra("action", Action.START_FOR_AI_CHAT_MESSAGE)
            intent.putExtra("message", message)
            intent.putExtra("token", token)
            return intent
        }

        /**
         * Carries no item index. playerLoadNewForFullNewsShelf asks MyNewsSystemService for the
         * item after id 0 and plays it. Later NEXT and PREVIOUS commands walk the shelf by news
         * item id, not by list index.
         */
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

        /**
         * SAVE leaves playback as it is. onActionSave stores a pause for the current position
         * (createNewPause writes one only while playing) and records the elapsed-time and
         * consumption events.
         */
        fun newIntentToSave(context: Context): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToSave]")
            val intent = Intent(context, PlayerBackgroundService::class.java)
            intent.putExtra("action", Action.SAVE)
            return intent
        }

        /**
         * PLAY either resumes or, for a catalog item still marked as first play, works out where
         * to start from the saved pauses; see onActionPlay.
         */
        fun newIntentToPlay(context: Context, actionPlaySource: ActionPlaySourceEnum): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToPlay]")
            val intent = Intent(context, PlayerBackgroundService::class.java)
            intent.putExtra("action", Action.PLAY)
            intent.putExtra("actionPlaySource", actionPlaySource.ordinal)
            return intent
        }

        /**
         * shouldCancelSleepTimer decides whether a running sleep countdown is cancelled along with
         * the pause. onActionPause treats a missing extra as true, and the notification's pause
         * button sends true.
         */
        fun newIntentToPause(context: Context, shouldCancelSleepTimer: Boolean): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToPause]")
            val intent = Intent(context, PlayerBackgroundService::class.java)
            intent.putExtra("action", Action.PAUSE)
            intent.putExtra("shouldCancelSleepTimer", shouldCancelSleepTimer)
            return intent
        }

        /**
         * STOP ends the current item through playerStop: it saves a pause, stops and rewinds the
         * player, zeroes the progress and removes the foreground notification, but keeps the
         * ExoPlayer instance for reuse.
         */
        fun newIntentToStop(context: Context): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToPause]")
            val intent = Intent(context, PlayerBackgroundService::class.java)
            intent.putExtra("action", Action.STOP)
            return intent
        }

        /**
         * NEXT is ignored in preview mode, and while the end-of-chapter sleep mode is active it
         * pauses instead of advancing; see playerNext.
         */
        fun newIntentToNext(context: Context): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToNext]")
            val intent = Intent(context, PlayerBackgroundService::class.java)
            intent.putExtra("action", Action.NEXT)
            return intent
        }

        /**
         * PREVIOUS cancels the end-of-chapter sleep mode, and for a catalog item with no earlier
         * chapter it stops playback; see playerPrevious.
         */
        fun newIntentToPrevious(context: Context): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToPrevious]")
            val intent = Intent(context, PlayerBackgroundService::class.java)
            intent.putExtra("action", Action.PREVIOUS)
            return intent
        }

        /**
         * forwardValue is in seconds. playerForward adds it to the current position in whole
         * seconds and seeks only while playing. onActionForward uses 30 when the extra is missing.
         */
        fun newIntentToForward(context: Context, forwardValue: Int): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToForward]")
            val intent = Intent(context, PlayerBackgroundService::class.java)
            intent.putExtra("action", Action.FORWARD)
            intent.putExtra("forwardValue", forwardValue)
            return intent
        }

        /**
         * rewindValue is in seconds and is subtracted from the current position in whole seconds;
         * a negative result is clamped to 0 inside playerSeekTo. The notification's rewind button
         * always builds this intent with 30.
         */
        fun newIntentToRewind(context: Context, rewindValue: Int): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToRewind]")
            val intent = Intent(context, PlayerBackgroundService::class.java)
            intent.putExtra("action", Action.REWIND)
            intent.putExtra("rewindValue", rewindValue)
            return intent
        }

        /**
         * STATUS changes nothing; it only re-posts EventPlayerStateChanged, built from the current
         * playerData.
         */
        fun newIntentToStatus(context: Context): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToStatus]")
            val intent = Intent(context, PlayerBackgroundService::class.java)
            intent.putExtra("action", Action.STATUS)
            return intent
        }

        /**
         * Marks the current item for first-play handling, but only when nothing is playing. The
         * next PLAY or TOGGLE for a catalog item then re-reads the saved pauses instead of just
         * resuming.
         */
        fun newIntentToOnAppIsInBackground(context: Context): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToOnAppIsInBackground]")
            val intent = Intent(context, PlayerBackgroundService::class.java)
            intent.putExtra("action", Action.ON_APP_IS_IN_BACKGROUND)
            return intent
        }

        /**
         * Continues a start for the current item type. For catalog items this plays chapter 0 from
         * the beginning through playerPlayDefault, for news the current index, for radio the
         * stream. AI chat messages have no branch in this handler.
         */
        fun newIntentToContinueStarting(context: Context, actionPlaySource: ActionPlaySourceEnum): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToContinue]")
            val intent = Intent(context, PlayerBackgroundService::class.java)
            intent.putExtra("action", Action.CONTINUE_STARTING)
            intent.putExtra("actionPlaySource", actionPlaySource.ordinal)
            return intent
        }

        /**
         * pauseSource is stored as a Serializable enum and read back with the typed getter on API
         * 33 and later. A missing or wrongly typed value makes the handler start nothing.
         */
        fun newIntentToContinueStartingFromPause(context: Context, pauseSource: PauseSourceEnum, actionPlaySource: ActionPlaySourceEnum): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToContinue]")
            val intent = Intent(context, PlayerBackgroundService::class.java)
            intent.putExtra("action", Action.CONTINUE_STARTING_FROM_PAUSE)
            intent.putExtra("pauseSource", pauseSource)
            intent.putExtra("actionPlaySource", actionPlaySource.ordinal)
            return intent
        }

        /**
         * TOGGLE pauses when playerIsPlaying is true. Otherwise it starts or resumes, with a
         * first-play rule for catalog items similar to PLAY's.
         */
        fun newIntentToToggle(context: Context, actionPlaySource: ActionPlaySourceEnum): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToToggle]")
            val intent = Intent(context, PlayerBackgroundService::class.java)
            intent.putExtra("action", Action.TOGGLE)
            intent.putExtra("actionPlaySource", actionPlaySource.ordinal)
            return intent
        }

        /**
         * The tag is copied unchanged into the posted EventPlayerData, so a subscriber can tell
         * the reply to its own request apart from others. Nothing is posted for an AI chat
         * message.
         */
        fun newIntentToPlayerData(context: Context, tag: String): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToPlayerData]")
            val intent = Intent(context, PlayerBackgroundService::class.java)
            intent.putExtra("action", Action.PLAYER_DATA)
            intent.putExtra("tag", tag)
            return intent
        }

        /**
         * chapterIndex is a position in playerData.chapters and time is seconds into that chapter.
         * The handler pauses first, which saves a pause at the old position while it is playing,
         * then prepares the new chapter.
         */
        fun newIntentToGoToChapterIndexAndTime(context: Context, chapterIndex: Int, time: Int): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToGoToChapterIndexAndTime]")
            val intent = Intent(context, PlayerBackgroundService::class.java)
            intent.putExtra("action", Action.GO_TO_CHAPTER_AND_TIME)
            intent.putExtra("chapterIndex", chapterIndex)
            intent.putExtra("time", time)
            return intent
        }

        /**
         * The chapter id is mapped to its list position with ProductChapterHelper. When the id is
         * not in playerData.chapters the command is dropped before anything is paused.
         */
        fun newIntentToGoToChapterIdAndTime(context: Context, chapterId: Long, time: Int): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToGoToChapterIdAndTime]")
            val intent = Intent(context, PlayerBackgroundService::class.java)
            intent.putExtra("action", Action.GO_TO_CHAPTER_ID_AND_TIME)
            intent.putExtra("chapterId", chapterId)
            intent.putExtra("time", time)
            return intent
        }

        /**
         * progress is a percentage from 0 to 100 of the current media duration, and
         * playerGoToProgress seeks only while playing. Example: 25 on a 600000 ms chapter seeks to
         * 150000 ms.
         */
        fun newIntentToGoToProgress(context: Context, progress: Int): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToGoToProgress]")
            val intent = Intent(context, PlayerBackgroundService::class.java)
            intent.putExtra("action", Action.GO_TO_PROGRESS)
            intent.putExtra("progress", progress)
            return intent
        }

        /**
         * Same 0 to 100 percentage as GO_TO_PROGRESS, but it acts only while paused. It updates
         * the stored position fields and listeners without seeking the ExoPlayer.
         */
        fun newIntentToGoToPosition(context: Context, progress: Int): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToGoToPosition]")
            val intent = Intent(context, PlayerBackgroundService::class.java)
            intent.putExtra("action", Action.GO_TO_POSITION)
            intent.putExtra("progress", progress)
            return intent
        }

        fun newIntentToShowSeekTime(context: Context, progress: Int): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToShowSeekTime]")
            val intent = Intent(context, PlayerBackgroundService::class.java)
            intent.putExtra("action", Action.SHOW_SEEK_TIME)
            intent.putExtra("progress", progress)
            return intent
        }

        /**
         * TERMINATE tears down the player, media session, timers and notification, then stops the
         * service; the notification's close button sends it.
         */
        fun newIntentToTerminate(context: Context): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToTerminate]")
            val intent = Intent(context, PlayerBackgroundService::class.java)
            intent.putExtra("action", Action.TERMINATE)
            return intent
        }

        /**
         * LOAD prepares the catalog item's state without starting audio. It marks the item as
         * first play, so the next PLAY or TOGGLE chooses the start point instead of resuming.
         */
        fun newIntentToLoad(context: Context, chapterIndex: Int, previewMode: Boolean): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToLoad]")
            val intent = Intent(context, PlayerBackgroundService::class.java)
            intent.putExtra("action", Action.LOAD)
            intent.putExtra("chapterIndex", chapterIndex)
            intent.putExtra("previewMode", previewMode)
            return intent
        }

        /**
         * Wraps a media button intent so it can be sent to the service.
         * onActionMediaSessionHandleIntent unwraps it and passes it to
         * MediaButtonReceiver.handleIntent, which routes its key event to the session callback.
         */
        fun newIntentToMediaSessionHandleIntent(context: Context, intent: Intent?): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToMediaSessionHandleIntent]")
            val serviceIntent = Intent(context, PlayerBackgroundService::class.java)
            serviceIntent.putExtra("action", Action.MEDIA_SESSION_HANDLE_INTENT)
            serviceIntent.putExtra("intent", intent)
            return serviceIntent
        }

        /**
         * RESET stops the player, releases the ExoPlayer and clears the item fields in playerData.
         * Unlike TERMINATE, it keeps the media session, the player timer and the service.
         */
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
         * timeToSleep is in milliseconds, the unit CountDownTimer takes. With sleepEndChapter
         * true, any countdown is cancelled and playback pauses at the next chapter change instead,
         * because playerNext checks sleepTimeEndChapterActive.
         */
        fun newIntentToStartSleepTimer(context: Context, timeToSleep: Long, sleepEndChapter: Boolean): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToStartSleepTimer]")
            val intent = Intent(context, PlayerBackgroundService::class.java)
            intent.putExtra("action", Action.START_SLEEP_TIMER)
            intent.putExtra("timeToSleep", timeToSleep)
            intent.putExtra("sleepEndChapter", sleepEndChapter)
            return intent
        }

        /**
         * Cancels both sleep modes at once: the countdown and the end-of-chapter flag.
         */
        fun newIntentToCancelSleepTimer(context: Context): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToCancelSleepTimer]")
            val intent = Intent(context, PlayerBackgroundService::class.java)
            intent.putExtra("action", Action.CANCEL_SLEEP_TIMER)
            return intent
        }

        /**
         * The speed is stored in playerData.playbackSpeed and applied to the current player.
         * playerPlay applies it again for every new media source, and loading a new item replaces
         * it through resetPlaybackSpeed.
         */
        fun newIntentToChangePlaybackSpeed(context: Context, playbackSpeed: Float): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToChangePlaybackSpeed]")
            val intent = Intent(context, PlayerBackgroundService::class.java)
            intent.putExtra("action", Action.CHANGE_PLAYBACK_SPEED)
            intent.putExtra("playbackSpeed", playbackSpeed)
            return intent
        }

        /**
         * Re-posts the sticky cover image event when a cover bitmap is held; with no bitmap
         * nothing is posted.
         */
        fun newIntentToReloadCoverImage(context: Context): Intent {
            Logger.d("[PlayerBackgroundService : newIntentToReloadCoverImage]")
            val intent = Intent(context, PlayerBackgroundService::class.java)
            intent.putExtra("action", Action.RELOAD_COVER_IMAGE)
            return intent
        }

        /**
         * These checks read playerData directly, so any component can call them without a
         * reference to the service. A catalog product counts as loaded when catalogId is above 0.
         */
        fun hasProductLoaded(): Boolean {
            return Application.instance.playerData.catalogId > 0
        }

        /**
         * A news item counts as loaded when newsItemId is above 0. playerLoadNewForFullNewsShelf
         * leaves it at 0 when the shelf has no item.
         */
        fun hasNewsItemLoaded(): Boolean {
            return Application.instance.playerData.newsItemId > 0
        }

        /**
         * Radio, and AI chat below, are detected by a non-null object rather than by an id.
         */
        fun hasRadioLoaded(): Boolean {
            return Application.instance.playerData.radioChannel != null
        }

        fun hasAiChatMessageLoaded(): Boolean {
            return Application.instance.playerData.aiChatMessage != null
        }
        }

        /**
         * Coroutines launched without a dispatcher run on the main thread. Disk and network work
         * is started with an explicit launch(Dispatchers.IO) and returns with
         * launch(Dispatchers.Main) or withContext before touching the player.
         */
        override val coroutineContext: MainCoroutineDispatcher = Dispatchers.Main

        @Synchronized
        private fun onActionStart(intent: Intent) {

            Logger.d("[PlayerBackgroundService : onActionStart]")

            // Encerra o estado atual do player
            playerStop()

            // Carrega o novo produto
            playerLoadNewProduct(intent)

            // Exibe a notificação do player
            showPlayerNotification()

            // Indica que a rotina de primeira reprodução não deve ser executada para este item
            Application.instance.playerData.isFirstPlayForCurrentProduct = false

            // Carrega a reprodução a partir do ponto de pausa ou do início
            playerLoadFromPauseOrFromStart()

            // Carrega a lista remota de marcações de capítulo
            loadRemoteBookmarkList()

        }

        /**
         * Same stop, load and play sequence as onActionStart, for an entry of
         * playerData.newsItemList. There is no pause lookup: playback starts at position 0 of the
         * indexed item.
         */
        @Synchronized
        private fun onActionStartForNewsItemList(intent: Intent) {

            Logger.d("[PlayerBackgroundService : onActionStartForNewsItemList]")

            // Encerra o estado atual do player
            playerStop()

            // Carrega o novo produto
            playerLoadNewForNewsItem(intent)

            // Exibe a notificação do player
            showPlayerNotification()

            // Indica que a rotina de primeira reprodução não deve ser executada para este item
            Application.instance.playerData.isFirstPlayForCurrentProduct = false

            // Dá início a reprodução
            playerPlayDefaultNews()

            // Notifica caso seja a primeira escuta da notícia
            notifyIfFirstListenNews()

        }

        /**
         * Radio streams never resume from a saved pause. playerPlayDefaultRadio prepares the
         * channel's stream with offset 0 and restarts the now-playing poll when that feature is
         * enabled.
         */
        @Synchronized
        private fun onActionStartRadio(intent: Intent) {

            Logger.d("[PlayerBackgroundService : onActionStartRadio]")

            // Encerra o estado atual do player
            playerStop()

            // Carrega o novo produto
            playerLoadRadio(intent)

            // Exibe a notificação do player
            showPlayerNotification()

            // Indica que a rotina de primeira reprodução não deve ser executada para este item
            Application.instance.playerData.isFirstPlayForCurrentProduct = false

            // Dá início a reprodução
            playerPlayDefaultRadio()

            // Notifica caso seja a primeira escuta da rádio
            notifyIfFirstListenRadio()

        }

        /**
         * playerLoadAiChatMessage copies the message and token from the extras, then playback
         * streams the audio built from the token. If no message arrived, hasValidAiChatMessageData
         * makes the play step return without playing.
         */
        @Synchronized
        private fun onActionStartAiChatMessage(intent: Intent) {

            Logger.d("[PlayerBackgroundService : onActionStartAiChatMessage]")

            // Encerra o estado atual do player
            playerStop()

            // Carrega o novo produto
            playerLoadAiChatMessage(intent)

            // Exibe a notificação do player
            showPlayerNotification()

            // Indica que a rotina de primeira reprodução não deve ser executada para este item
            Application.instance.playerData.isFirstPlayForCurrentProduct = false

            // Dá início a reprodução
            playerPlayDefaultAiChatMessage()

            // Notifica caso seja a primeira escuta da mensagem
            notifyIfFirstListenAiChatMessage()

        }

        /**
         * The first shelf item is picked during loading and plays from position 0. With an empty
         * shelf newsItemId stays 0, and playerPrepareToPlayNews reports ERROR.
         */
        @Synchronized
        private fun onActionStartForNewsFullShelf(intent: Intent) {

            Logger.d("[PlayerBackgroundService : onActionStartForNewsFullShelf]")

            // Encerra o estado atual do player
            playerStop()

            // Carrega o novo produto
            playerLoadNewForFullNewsShelf(intent)

            // Exibe a notificação do player
            showPlayerNotification()

            // Indica que a rotina de primeira reprodução não deve ser executada para este item
            Application.instance.playerData.isFirstPlayForCurrentProduct = false

            // Dá início a reprodução
            playerPlayDefaultNews()

            // Notifica caso seja a primeira escuta da notícia
            notifyIfFirstListenNews()

        }

        /**
         * Loads without playing; playerLoadNewProduct still posts the notification. Setting
         * isFirstPlayForCurrentProduct to true makes the next PLAY reset chapterIndex to -1 and
         * choose the start point from the saved pauses. The next TOGGLE instead calls
         * playerLoadFromPauseOrFromStart with the chapterIndex this intent stored.
         */
        @Synchronized
        private fun onActionLoad(intent: Intent) {

            Logger.d("[PlayerBackgroundService : onActionLoad]")

            // Encerra o estado atual do player
            playerStop()

            // Carrega o novo produto
            playerLoadNewProduct(intent)

            // Indica que o produto ainda não foi reproduzido para este novo item de catálogo
            Application.instance.playerData.isFirstPlayForCurrentProduct = true

        }

        /**
         * Records progress without touching playback. createNewPause(true) stores a pause only
         * while playing. savePlayerElapsedTime writes the events and resets the counters, so a
         * second SAVE right after this one skips the consumption event, because the end position
         * is back to 0.
         */
        private fun onActionSave() {

            Logger.d("[PlayerBackgroundService : onActionSave]")

            // Aplica um novo ponto de pausa para marcar o ponto atual da reprodução
            createNewPause(true)

            // Salva o tempo de reprodução decorrido
            savePlayerElapsedTime()

            // Registra um log, informando que um novo item foi salvo
            Logger.i("[PlayerBackgroundService : onActionSave] Novo item salvo")

        }

        /**
         * Handles play per item type; when no type flag is set, no playback step runs. The play
         * source from the extras is stored first, so the state events posted while starting
         * already carry it, and audio focus is requested before the player is touched.
         */
        private fun onActionPlay(intent: Intent) {

            Logger.d("[PlayerBackgroundService : onActionPlay]")

            Application.instance.playerData.playerSeekingTime = false

            // For a catalog item flagged as first play, chapterIndex is reset to -1. This makes
            // playerLoadFromPauseOrFromStart compare the local and remote pauses instead of
            // replaying the chapter chosen at LOAD time; otherwise playerContinue resumes. Invalid
            // product data stops here, before audio focus is requested.
            if (Application.instance.playerData.isCatalogItem) {

                // Impede a reprodução quando o conteúdo para reprodução está inválido
                if (!hasValidProductData()) {
                    Logger.e("[PlayerBackgroundService : onActionPlay] Product informations is invalid.")
                    return
                }

                // Configura o parâmetro 'Actio Play Source'
                setNewActionPlaySource(intent.getIntExtra("actionPlaySource", ActionPlaySourceEnum.PLAYER_FRAGMENT.ordinal))

                // Obtem o estado para reprodução
                requestAudioFocus()

                // Verifica se é a primeira reprodução
                if (Application.instance.playerData.isFirstPlayForCurrentProduct) {

                    // Indica que o produto já foi reproduzido, impedindo que a rotina para novos carregamentos seja utilizada novamente
                    Application.instance.playerData.isFirstPlayForCurrentProduct = false

                    // Reinicia o índice do capítulo atual
                    Application.instance.playerData.chapterIndex = -1

                    // Carrega a reprodução a partir do ponto de pausa ou do início
                    playerLoadFromPauseOrFromStart()

                    // Carrega a lista remota de marcações de capítulo
                    loadRemoteBookmarkList()

                } else {

                    // Retoma a execução
                    playerContinue()

                }
            } else {

                // For news, radio and AI chat, both branches call playerContinue; the first-play
                // check only clears the flag.
                if (Application.instance.playerData.isNewsItem) {

                    // Configura o parâmetro 'Actio Play Source'
                    setNewActionPlaySource(intent.getIntExtra("actionPlaySource", ActionPlaySourceEnum.PLAYER_FRAGMENT.ordinal))

                    // Obtem o estado para reprodução
                    requestAudioFocus()

                    // Verifica se é a primeira reprodução
                    if (Application.instance.playerData.isFirstPlayForCurrentProduct) {

                        // Indica que o produto já foi reproduzido, impedindo que a rotina para novos carregamentos seja utilizada novamente
                        Application.instance.playerData.isFirstPlayForCurrentProduct = false

                        // Retoma a execução
                        playerContinue()

                    } else {

                        // Retoma a execução
                        playerContinue()

                    }

                } else {

                    // For radio, playerContinue prepares the stream again from offset 0 each time.
                    if (Application.instance.playerData.isRadio) {

                        // Configura o parâmetro 'Actio Play Source'
                        setNewActionPlaySource(intent.getIntExtra("actionPlaySource", ActionPlaySourceEnum.PLAYER_FRAGMENT.ordinal))

                        // Obtem o estado para reprodução
                        requestAudioFocus()

                        // Verifica se é a primeira reprodução
                        if (Application.instance.playerData.isFirstPlayForCurrentProduct) {

                            // Indica que o produto já foi reproduzido, impedindo que a rotina para novos carregamentos seja utilizada novamente
                            Application.instance.playerData.isFirstPlayForCurrentProduct = false

                            // Retoma a execução
                            playerContinue()

                        } else {

                            // Retoma a execução
                            playerContinue()

                        }

                    } else {

                        // For AI chat, playerContinue likewise streams the message again from
                        // offset 0.
                        if (Application.instance.playerData.isAiChatMessage) {

                            // Configura o parâmetro 'Actio Play Source'
                            setNewActionPlaySource(intent.getIntExtra("actionPlaySource", ActionPlaySourceEnum.PLAYER_FRAGMENT.ordinal))

                            // Obtem o estado para reprodução
                            requestAudioFocus()

                            // Verifica se é a primeira reprodução
                            if (Application.instance.playerData.isFirstPlayForCurrentProduct) {

                                // Indica que o produto já foi reproduzido, impedindo que a rotina para novos carregamentos seja utilizada novamente
                                Application.instance.playerData.isFirstPlayForCurrentProduct = false

                                // Retoma a execução
                                playerContinue()

                            } else {

                                // Retoma a execução
                                playerContinue()

                            }

                        }

                    }

                }

            }

        }

        /**
         * The sleep countdown is cancelled unless the intent explicitly carries false.
         */
        private fun onActionPause(intent: Intent) {

            Logger.d("[PlayerBackgroundService : onActionPause]")

            // Pausa a reprodução do player
            playerPause(intent.getBooleanExtra("shouldCancelSleepTimer", true))

        }

        private fun onActionStop() {

            Logger.d("[PlayerBackgroundService : onActionStop]")

            // Para a reprodução do player
            playerStop()

        }

        private fun onActionNext() {

            Logger.d("[PlayerBackgroundService : onActionNext]")

            // Avança para o próximo capítulo
            playerNext()

        }

        /**
         * The value is stored in playerData before playerForward runs, because playerForward reads
         * it from there. The media session and media key paths call playerForward directly and
         * reuse whatever value was stored last.
         */
        private fun onActionForward(intent: Intent) {

            Logger.d("[PlayerBackgroundService : onActionForward]")

            // Configura o valor do avanço
            Application.instance.playerData.forwardValue = intent.getIntExtra("forwardValue", 30)

            // Avança a posição da reprodução neste capítulo
            playerForward()

        }

        private fun onActionPrevious() {

            Logger.d("[PlayerBackgroundService : onActionPrevious]")

            // Volta para o capítulo anterior
            playerPrevious()

        }

        /**
         * Stored before playerRewind reads it. The session's onRewind and the rewind media key
         * reuse the last stored value.
         */
        private fun onActionRewind(intent: Intent) {

            Logger.d("[PlayerBackgroundService : onActionRewind]")

            // Configura o valor do retrocesso
            Application.instance.playerData.rewindValue = intent.getIntExtra("rewindValue", 30)

            // Retrocede a posição da reprodução neste capítulo
            playerRewind()

        }

        private fun onActionStatus() {

            Logger.d("[PlayerBackgroundService : onActionStatus]")

            // Publica via evento o status atual do player
            notifyEventPlayerStateChanged()

        }

        /**
         * Unlike onActionPlay, there is no validity check and no audio focus request here. The
         * prepare routines reject missing chapters, list entries or stream URLs with ERROR, and
         * playerPlay requests focus when it prepares the media. For catalog items this always
         * starts chapter 0 at time 0.
         */
        private fun onActionContinueStarting(intent: Intent) {

            Logger.i("[PlayerBackgroundService : onActionContinueStarting]")

            // Configura o parâmetro 'Actio Play Source'
            setNewActionPlaySource(intent.getIntExtra("actionPlaySource", ActionPlaySourceEnum.PLAYER_FRAGMENT.ordinal))

            if (Application.instance.playerData.isCatalogItem) {

                // Da seguimento a rotina de reprodução do item de catalogo
                playerPlayDefault()

            } else {

                if (Application.instance.playerData.isNewsItem) {

                    // Da seguimento a rotina de reprodução do item de notícia
                    playerPlayDefaultNews()

                } else {

                    if (Application.instance.playerData.isRadio) {

                        // Da seguimento a rotina de reprodução do item de Radio
                        playerPlayDefaultRadio()

                    }

                }

            }

        }

        private fun onActionToggle(intent: Intent) {

            Logger.d("[PlayerBackgroundService : onActionToggle]")

            // Configura o parâmetro 'Actio Play Source'
            setNewActionPlaySource(intent.getIntExtra("actionPlaySource", ActionPlaySourceEnum.PLAYER_FRAGMENT.ordinal))

            // Atua com base no estado atual do player, seja pausa-lo ou dar seguimento a reprodução
            playerToggle()

        }

        /**
         * Builds the full snapshot a player screen needs for the current item type. The catalog
         * variant also carries the chapter list and index. Values come straight from playerData,
         * not from the ExoPlayer.
         */
        private fun onActionPlayerData(intent: Intent) {

            Logger.d("[PlayerBackgroundService : onActionPlayerData]")

            // Captura o identificador enviado junto aos dados do player
            val tag = intent.getStringExtra("tag").orEmpty()

            if (Application.instance.playerData.isCatalogItem) {

                // Exibe no fragmento de player os dados relativos ao item de catalgo atual
                EventBus.getDefault().post(EventPlayerData(
                    Application.instance.playerData.playerState,
                    Application.instance.playerData.product,
                    Application.instance.playerData.chapters,
                    Application.instance.playerData.chapterIndex,
                    Application.instance.playerData.playerMediaCurrentPosition,
                    Application.instance.playerData.playerMediaDuration,
                    Application.instance.playerData.playerMediaCurrentPositionInSeconds.toLong(),
                    Application.instance.playerData.playerMediaDurationInSeconds,
                    Application.instance.playerData.playerMediaCurrentProgress,
                    Application.instance.playerData.isPreviewMode,
                    tag,
                    Application.instance.playerData.isPlayingChapterDownloaded
                ))

            } else if (Application.instance.playerData.isNewsItem) {

                // Exibe no fragmento de player os dados relativos ao item de noticia atual
                EventBus.getDefault().post(EventPlayerData(
                    Application.instance.playerData.playerState,
                    Application.instance.playerData.newsItem,
                    Application.instance.playerData.playerMediaCurrentPosition,
                    Application.instance.playerData.playerMediaDuration,
                    Application.instance.playerData.playerMediaCurrentPositionInSeconds.toLong(),
                    Application.instance.playerData.playerMediaDurationInSeconds,
                    Application.instance.playerData.playerMediaCurrentProgress,
                    Application.instance.playerData.isPreviewMode,
                    tag,
                    Application.instance.playerData.isPlayingChapterDownloaded
                ))

            } else if (Application.instance.playerData.isRadio) {

                // Exibe no fragmento de player os dados relativos ao item de radio atual
                EventBus.getDefault().post(EventPlayerData(
                    Application.instance.playerData.playerState,
                    Application.instance.playerData.radioChannel,
                    Application.instance.playerData.playerMediaCurrentPosition,
                    Application.instance.playerData.playerMediaDuration,
                    Application.instance.playerData.playerMediaCurrentPositionInSeconds.toLong(),
                    Application.instance.playerData.playerMediaDurationInSeconds,
                    Application.instance.playerData.playerMediaCurrentProgress,
                    Application.instance.playerData.isPreviewMode,
                    tag,
                    Application.instance.playerData.isPlayingChapterDownloaded
                ))

            }

        }

        private fun onActionGoToChapterAndTime(intent: Intent) {

            Logger.d("[PlayerBackgroundService : onActionGoToChapterAndTime]")

            // Recupera o indice na lista de capítulos e o tempo do capítulo no qual o player deve avançar
            val chapterIndex = intent.getIntExtra("chapterIndex", -1)
            // time is in seconds. The playerPause call below first stores a pause at the old
            // position while playing, then playerGoToChapterIndexAndTime prepares the player
            // again, which leaves it playing at the new chapter.
            val time = intent.getIntExtra("time", 0)

            // Pausa a reprodução
            playerPause()

            // Avança para o capítulo indicado
            playerGoToChapterIndexAndTime(chapterIndex, time)

        }

        private fun onActionGoToChapterIdAndTime(intent: Intent) {

            Logger.d("[PlayerBackgroundService : onActionGoToChapterIdAndTime]")

            // Recupera o id do capítulo e o tempo do capítulo no qual o player deve avançar
            val chapterId = intent.getLongExtra("chapterId", -1L)
            val time = intent.getIntExtra("time", 0)

            // Obtém o indice correspondente ao capítulo na lista de capítulos
            val chapterIndex = ProductChapterHelper.getIndexByChapterIdAndList(chapterId, Application.instance.playerData.chapters)
            // A chapter id not found in playerData.chapters ends the command here, before playback
            // is paused.
            if (chapterIndex < 0) {
                return
            }

            // Pausa a reprodução
            playerPause()

            // Avança para o capítulo indicado
            playerGoToChapterIndexAndTime(chapterIndex, time)

        }

        /**
         * A missing extra gives -1, which playerGoToProgress's range check rejects, leaving
         * playback unchanged.
         */
        private fun onActionGoToProgress(intent: Intent) {

            Logger.d("[PlayerBackgroundService : onActionGoToProgress]")

            // Recupera o progresso o qual o player deve se movimentar neste capítulo
            val progress = intent.getIntExtra("progress", -1)

            // Avança a reprodução para o progresso fornecido por parâmetro
            playerGoToProgress(progress)

        }

        /**
         * A missing extra gives -1, which playerGoToPosition's range check rejects.
         */
        private fun onActionGoToPosition(intent: Intent) {

            Logger.d("[PlayerBackgroundService : onActionGoToPosition]")

            // Recupera o progresso o qual o player deve se movimentar neste capítulo
            val progress = intent.getIntExtra("progress", -1)

            // Avança a reprodução para o progresso fornecido por parâmetro
            playerGoToPosition(progress)

        }

        private fun onActionShowSeekTime(intent: Intent) {

            Logger.d("[PlayerBackgroundService : onActionShowSeekTime]")

            // Recupera o progresso o qual deve ser exibido o tempo de reprodução
            val progress = intent.getIntExtra("progress", -1)

            // Exibe o tempo para o progresso indicado
            playerShowSeekTime(progress)

        }

        /**
         * The play source is stored even when pauseSource turns out to be missing and nothing is
         * started.
         */
        private fun onActionContinueStartingFromPause(intent: Intent) {

            Logger.d("[PlayerBackgroundService : onActionContinueStartingFromPause]")

            // Configura o parâmetro 'Actio Play Source'
            setNewActionPlaySource(intent.getIntExtra("actionPlaySource", ActionPlaySourceEnum.PLAYER_FRAGMENT.ordinal))

            // Recupera o ponto de parada informado
            val pauseSource = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) intent.getSerializableExtra("pauseSource", PauseSourceEnum::class.java) else (intent.getSerializableExtra("pauseSource") as? PauseSourceEnum)

            // Da seguimento ao novo início da reprodução
            if (pauseSource != null) {
                // REMOTE turns the last remote pause into a local one and plays from it, and LOCAL
                // plays from the local pause already loaded. Any other case, or missing pause
                // data, plays chapter 0 from the start; see continueStartingFromPauseSource.
                continueStartingFromPauseSource(pauseSource)
            }

        }

        /**
         * terminatePlayer releases everything while the service still runs. Then stopSelf and
         * stopService(intent), whose intent targets this same class, ask the system to stop it,
         * and onDestroy runs terminatePlayer again on the already cleared state.
         */
        private fun onActionTerminate(intent: Intent) {

            Logger.d("[PlayerBackgroundService : onActionTerminate]")

            // Encerra todo o estado do player.
            terminatePlayer()

            // Indica no próprio foreground service para que seja encerrado
            stopSelf()

            // Encerra o serviço indicado pela intent
            stopService(intent)

        }

        private fun onActionStartSleepTimer(intent: Intent) {

            Logger.d("[PlayerBackgroundService : onActionStartSleepTimer]")

            // Recupera o valor de tempo para o modo Sleep
            val timeToSleep = intent.getLongExtra("timeToSleep", 0)
            // Stored before either branch runs, because startSleepTimer reads selectedTimeToSleep
            // from playerData as its countdown length and the tick events report it as the total.
            Application.instance.playerData.selectedTimeToSleep = timeToSleep

            // Recupera o modo de controle do Sleep Timer
            val sleepEndChapter = intent.getBooleanExtra("sleepEndChapter", false)

            // The flag must be assigned after this branch, because cancelSleepTimer clears
            // sleepTimeEndChapterActive. Example: with sleepEndChapter true, any countdown is
            // cancelled, the flag is then set, and the next playerNext pauses instead of moving
            // on. In the countdown branch the old timer is cancelled and startSleepTimer stores
            // the new one in its place.
            if (sleepEndChapter) {

                // Cancela o Sleep timer
                cancelSleepTimer()

            } else {

                // Encerra uma contagem anterior antes de iniciar a nova
                Application.instance.playerData.sleepTimer?.cancel()

                // Inicia o Sleep timer
                startSleepTimer()

            }

            // Marca se o temporizador deve ser encerrado ao fim do capítulo
            Application.instance.playerData.sleepTimeEndChapterActive = sleepEndChapter

        }

        private fun onActionCancelSleepTimer() {

            Logger.d("[PlayerBackgroundService : onActionCancelSleepTimer]")

            // Cancela o Sleep Timer
            cancelSleepTimer()

        }

        private fun onActionOnAppIsInBackground() {

            Logger.d("[PlayerBackgroundService : onActionOnAppIsInBackground]")

            // Sets the first-play flag only when nothing is playing; a playing item is left alone.
            setFirstPlayForCurrentProduct()

        }

        private fun onActionMediaSessionHandleIntent(intent: Intent) {

            // The session is created in onCreate and released by terminatePlayer, so a button
            // intent arriving after termination is dropped by the null check below.
            Logger.d("[PlayerBackgroundService : onActionMediaSessionHandleIntent]")

            // Impede que a manipulação da intent seja executada caso a MediaSession esteja nula
            if (Application.instance.playerData.mediaSession == null) {
                Logger.e("[PlayerBackgroundService : onActionMediaSessionHandleIntent] A MediaSession está nula")
                return
            }

            // Recupera a intent para posterior envio a MediaSession
            val intentToMediaSession = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) intent.getParcelableExtra("intent", Intent::class.java) else (intent.getParcelableExtra<Parcelable>("intent") as? Intent)
            // The wrapped intent is read with the typed getter on API 33 and later and with a safe
            // cast before that; a missing or non-Intent extra is logged and dropped.
            if (intentToMediaSession == null) {
                Logger.e("[PlayerBackgroundService : onActionMediaSessionHandleIntent] A intent a ser manipulada está nula")
                return
            }

            // Realiza o envio da Intent para processa-la na MediaSession
            MediaButtonReceiver.handleIntent(Application.instance.playerData.mediaSession, intentToMediaSession)

        }

        private fun onActionReset() {

            Logger.d("[PlayerBackgroundService : onActionReset]")

            resetPlayer()

        }

        private fun onActionChangePlaybackSpeed(intent: Intent) {

            Logger.d("[PlayerBackgroundService : onActionChangePlaybackSpeed]")

            // Salva a nova velocidade de reprodução, e configura na instancia atual do player
            setPlaybackSpeed(intent.getFloatExtra("playbackSpeed", 1f))
            // Applies the stored speed at once when a player exists. Otherwise it takes effect
            // when playerPlay sets up the next media source. Pitch stays at 1.
            updatePlaybackSpeedOfPlayer()

        }

        private fun onActionReloadCoverImage() {

            Logger.d("[PlayerBackgroundService : onActionReloadCoverImage]")

            // Exibe novamente o album art de capa no fragment do componente de player
            notifyEventPlayerCoverImageChanged()

        }


    private var isAudioFocusGranted = false
    private var mediaSessionCompat: MediaSessionCompat? = null
    private var headsetReceiver: BroadcastReceiver? = null
    private var shouldContinuePlayingAfterMount = false

    private var lastPlayerDataSynced: Int = 0
    private var lastCurrentTimeSynced = 0L
    private var aiChatMessageReprocessRequested = false
    private var aiChatRequestInProgress = false
    private var aiChatFallbackTriggered = false
    private var aiChatProgressTicks = 0

    // escuta dos eventos de reprodução
    private fun playerAddListeners() {
        Logger.i("[PlayerBackgroundService : playerAddListeners] Adicionando os listeners do Player")
        Application.instance.playerData.player?.addListener(this)
    }
    private fun playerRemoveListeners() {
        Logger.i("[PlayerBackgroundService : playerRemoveListeners] Removendo os listeners do Player")
        Application.instance.playerData.player?.removeListener(this)
    }



    // preparação para iniciar a reprodução do capítulo
    private fun playerPrepareToPlay(chapterIndexToPlay: Int, startFromTimeToPlay: Int) {
        // Prepares a catalog chapter. In preview mode it plays the product's sample audio from 0.
        // Otherwise it checks the index, stores chapterIndex, currentChapter and chapterId,
        // prefers a downloaded file over the chapter's remote fileUrl, records an audience event
        // and hands the URL to playerPlay. Every failure sets ERROR, pushes it to the media
        // session and drops the foreground notification, so events, session and notification agree
        // on the failed state. startFromTimeToPlay is in seconds.
        Logger.i("[PlayerBackgroundService : playerPrepareToPlay] Capítulo: $chapterIndexToPlay | Tempo: $startFromTimeToPlay")

        // verifica se o modo preview está habilitado
        if (Application.instance.playerData.isPreviewMode) {
            Logger.d("[PlayerBackgroundService : playerPrepareToPlay] Modo preview: SIM")

            // verifica se o produto é inválido
            val product = Application.instance.playerData.product!!
            // Preview uses only product.sampleAudio; chapters and saved pauses are ignored and
            // playback always starts at 0.
            val sampleAudio = product.sampleAudio
            if (TextUtils.isEmpty(sampleAudio)) {
                Logger.e("[PlayerBackgroundService : playerPrepareToPlay] A URL do arquivo preview a ser reproduzido é inválida")
                setPlayerStateAndNotify(PlayerStateEnum.ERROR)
                updateSessionData()
                removePlayerNotification()
                return
            }

            // chama o prepare do Player
            Logger.i("[PlayerBackgroundService : playerPrepareToPlay] Pronto para tocar o áudio preview: $sampleAudio | Tempo: 0")
            playerPlay(sampleAudio!!, 0)

            // mostra a notificação do Player
            showPlayerNotification()
            return
        }
        Logger.d("[PlayerBackgroundService : playerPrepareToPlay] Modo preview: NÃO")

        // verifica se a lista de capítulos é inválida
        if (Application.instance.playerData.chapters == null) {
            // Outside preview, the chapter list must already be loaded into playerData before a
            // start.
            Logger.e("[PlayerBackgroundService : playerPrepareToPlay] A lista de capítulos é inválida")
            setPlayerStateAndNotify(PlayerStateEnum.ERROR)
            updateSessionData()
            removePlayerNotification()
            return
        }

        // verifica se o índice do capítulo é maior que o tamanho da lista de capítulos
        val chapters = Application.instance.playerData.chapters!!
        // Example: with 3 chapters the largest index accepted is 2, so index 3 ends in ERROR.
        if (chapterIndexToPlay > chapters.size - 1) {
            Logger.e("[PlayerBackgroundService : playerPrepareToPlay] O índice do capítulo a ser reproduzido é maior que o tamanho da lista de capítulos (out of bounds)")
            setPlayerStateAndNotify(PlayerStateEnum.ERROR)
            updateSessionData()
            removePlayerNotification()
            return
        }

        // atualiza o índice atual do capítulo
        Application.instance.playerData.chapterIndex = chapterIndexToPlay

        // pega o capítulo da lista de capítulos
        val chapter = Application.instance.playerData.chapters?.get(chapterIndexToPlay)

        // verifica se o capítulo é inválido
        if (chapter == null) {
            // A null entry in the chapter list is treated like a bad index.
            Logger.e("[PlayerBackgroundService : playerPrepareToPlay] O capítulo a ser reproduzido é inválido")
            setPlayerStateAndNotify(PlayerStateEnum.ERROR)
            updateSessionData()
            removePlayerNotification()
            return
        }

        // atualiza o capítulo atual
        Application.instance.playerData.currentChapter = chapter

        // atualiza o chapterId atual
        Application.instance.playerData.chapterId = Application.instance.playerData.currentChapter!!.chapterId

        // verifica se a imagem do capitulo é válida
        if (TextUtils.isEmpty(chapter.coverImage)) {
            // atualiza a imagem da biblioteca a ser exibida no Menu Nav
            AppUtil.setAndNotifyLastProduct(
                Application.instance.playerData.catalogId,
                Application.instance.playerData.safeCatalogType,
                Application.instance.playerData.chapterId,
                Application.instance.playerData.product?.coverImage ?: "",
                Application.instance.playerData.newsItemId,
                Application.instance.playerData.radioChannelId!!
            )
        } else {
            // atualiza a imagem da biblioteca a ser exibida no Menu Nav
            AppUtil.setAndNotifyLastProduct(
                Application.instance.playerData.catalogId,
                Application.instance.playerData.safeCatalogType,
                Application.instance.playerData.chapterId,
                chapter.coverImage,
                Application.instance.playerData.newsItemId,
                Application.instance.playerData.radioChannelId!!
            )
        }

        // encontra o capítulo no banco de dados
        val myProductChapter = MyProductChapterRepository.findByChapterId(
            Application.instance.playerData.currentChapter?.chapterId!!
        )

        // variável que irá receber o arquivo de áudio
        var audioFile: File? = null

        // variável que irá receber a URL do arquivo de áudio
        var audioUrl: String? = ""

        // verifica se o capítulo foi encontrado localmente
        if (myProductChapter.id > 0) {
            // A local record (id above 0) is needed before a downloaded file is considered;
            // without one the chapter is streamed from fileUrl.
            Logger.i("[PlayerBackgroundService : playerPrepareToPlay] O capítulo a ser reproduzido foi encontrado localmente")

            // verifica se o capítulo foi baixado
            if (myProductChapter.downloaded) {
                // encontra o download no banco de dados
                val download = DownloadRepository
                    .findByCatalogIdAndChapterId(
                        Application.instance.playerData.currentChapter!!.catalogId,
                        Application.instance.playerData.currentChapter!!.chapterId
                    )
                // A chapter flagged as downloaded still needs a matching download row; an id above
                // 0 means the row was found, and EnvironmentHelper builds the file path from it.
                if (download.id > 0) {
                    // pega o caminho do arquivo de áudio
                    val audioFilePath = EnvironmentHelper.getAudioFilePath(
                        Application.instance.playerData.currentChapter!!.catalogId,
                        download,
                        false
                    )

                    // valida o caminho do arquivo de áudio
                    if (!TextUtils.isEmpty(audioFilePath)) {
                        audioFile = File(audioFilePath)
                    }
                    // When the path is empty, audioFile stays null and audioUrl keeps its initial
                    // empty string, so the check below ends in ERROR rather than streaming.
                    if (audioFile == null) {
                        Logger.e("[PlayerBackgroundService : playerPrepareToPlay] The chapter file path is invalid")
                    } else {
                        // atualiza a flag que indica que o capítulo foi baixado
                        Application.instance.playerData.isPlayingChapterDownloaded = true

                        // pega a URl do arquivo
                        audioUrl = audioFile.path

                        // chama o prepare do Player (file)
                        Logger.d(String.format(Locale.getDefault(), "[PlayerBackgroundService : playerPrepareToPlay] Ready to play local file: %s | %d", audioUrl, startFromTimeToPlay))
                    }
                } else {
                    // A missing download row has the same outcome: audioUrl stays empty and
                    // playback ends in ERROR.
                    Logger.e("[PlayerBackgroundService : playerPrepareToPlay] The chapter download was not found locally")
                }
            } else {
                // atualiza a flag que indica que o capítulo foi baixado
                Application.instance.playerData.isPlayingChapterDownloaded = false

                // pega a URl do arquivo
                audioUrl = Application.instance.playerData.currentChapter!!.fileUrl
            }
        } else {
            // isPlayingChapterDownloaded is set on every path, so the state events and the
            // PLAYER_DATA reply report whether the current chapter plays from disk or the network.
            Logger.i("[PlayerBackgroundService : playerPrepareToPlay] O capítulo a ser reproduzido não foi encontrado localmente")

            // atualiza a flag que indica que o capítulo foi baixado
            Application.instance.playerData.isPlayingChapterDownloaded = false

            // pega a URl do arquivo
            audioUrl = Application.instance.playerData.currentChapter!!.fileUrl
        }

        // verifica se a URL do arquivo é inválida
        if (TextUtils.isEmpty(audioUrl)) {
            // Reached with an empty URL from any branch above; nothing is played and no audience
            // is recorded. On success, saveAudience runs before playerPlay, so the audience event
            // is written even if the media later fails to load.
            Logger.e("[PlayerBackgroundService : playerPrepareToPlay] A URL do arquivo a ser reproduzido é inválida")
            setPlayerStateAndNotify(PlayerStateEnum.ERROR)
            updateSessionData()
            removePlayerNotification()
            return
        }

        // chama o prepare do Player
        Logger.i("[PlayerBackgroundService : playerPrepareToPlay] Pronto para tocar o áudio: $audioUrl | Tempo: $startFromTimeToPlay")

        // salva audiência
        saveAudience()

        // toca o áudio
        playerPlay(audioUrl!!, startFromTimeToPlay)

        // mostra a notificação do Player
        showPlayerNotification()
    }

    /**
     * Prepares a news item. In list mode it takes the entry at the given index of
     * playerData.newsItemList and stores its index, object and id. In full-shelf mode the index
     * argument is not used, and newsItem and newsItemId must already point at the item to play. A
     * downloaded file is preferred to the remote audioUrl, startFromTime is in seconds, and
     * failures end in ERROR as on the chapter path.
     */
    private fun playerPrepareToPlayNews(newsItemIndexToPlay: Int, startFromTime: Int) {
        Logger.i("[PlayerBackgroundService : playerPrepareToPlayNews] Notícia: $newsItemIndexToPlay | Tempo: $startFromTime")

        if (!Application.instance.playerData.isFullNewsShelf) {
            // verifica se a lista de notícias é inválida
            val newsItemListCount = Application.instance.playerData.newsItemList?.size ?: 0
            // A null list counts as empty through the ?: 0 above, so both cases fail here.
            if (newsItemListCount == 0) {
                Logger.e("[PlayerBackgroundService : playerPrepareToPlayNews] The news list is invalid")
                setPlayerStateAndNotify(PlayerStateEnum.ERROR)
                updateSessionData()
                removePlayerNotification()
                return
            }

            // verifica se o índice da notícia é maior que o tamanho da lista de notícias
            if (newsItemIndexToPlay > newsItemListCount - 1) {
                // Example: a list of 4 items accepts indexes 0 to 3, so 4 fails here.
                Logger.e("[PlayerBackgroundService : playerPrepareToPlayNews] The news index is bigger than news list size (out of bounds)")
                setPlayerStateAndNotify(PlayerStateEnum.ERROR)
                updateSessionData()
                removePlayerNotification()
                return
            }

            // pega a notícia
            val newsItem = Application.instance.playerData.newsItemList?.get(newsItemIndexToPlay)

            // pega o newsItemId da notícia
            val newsItemId = newsItem!!.newsItemId

            // atualiza os dados da notícia no PlayerData
            Application.instance.playerData.newsItemIndex = newsItemIndexToPlay
            Application.instance.playerData.newsItem = newsItem
            Application.instance.playerData.newsItemId = newsItemId
        } else {
            // verifica se o newsItemId é inválido
            if (Application.instance.playerData.newsItemId == 0L) {
                // Full-shelf mode relies on the newsItemId set by playerLoadNewForFullNewsShelf,
                // playerNext or playerPrevious; 0 means the shelf had no item.
                Logger.e("[PlayerBackgroundService : playerPrepareToPlayNews] Invalid news item to play")
                setPlayerStateAndNotify(PlayerStateEnum.ERROR)
                updateSessionData()
                removePlayerNotification()
                return
            }
        }

        // atualiza a imagem da biblioteca a ser exibida no Menu Nav
        AppUtil.setAndNotifyLastProduct(0, "", 0, "", Application.instance.playerData.newsItemId, 0)

        // encontra a notícia no banco de dados
        val myNewsItem = MyNewsItemRepository.findByNewsItemId(
            Application.instance.playerData.newsItemId
        )

        // verifica se o newsItem foi encontrado localmente
        if (myNewsItem.id > 0) {
            // A downloaded news item plays its local file only when both the MyNewsItem row and
            // its download row exist and the path is not empty. Any gap ends in ERROR rather than
            // falling back to streaming.
            Logger.d("[PlayerBackgroundService : playerPrepareToPlayNews] The news item was found locally")

            // verifica se o newsItem foi baixado
            if (myNewsItem.downloaded) {
                // encontra o download no banco de dados
                val download = DownloadRepository.findByNewsItemId(
                    Application.instance.playerData.newsItemId
                )
                if (download.id > 0) {
                    // pega o caminho do arquivo de áudio
                    val newsAudioFilePath = EnvironmentHelper.getNewsAudioFilePath(
                        Application.instance.playerData.newsItemId,
                        download
                    )

                    // valida o caminho do arquivo de áudio
                    if (!TextUtils.isEmpty(newsAudioFilePath)) {
                        // chama o prepare do Player (file)
                        Logger.d(String.format(Locale.getDefault(), "[PlayerBackgroundService : playerPrepareToPlayNews] Ready to play local file: %s | %d", newsAudioFilePath, startFromTime))

                        // salva audiência
                        Application.instance.playerData.isPlayingChapterDownloaded = true
                        // The audience event is saved right before the local file is handed to
                        // playerPlay.
                        saveAudienceForNews()

                        // toca o áudio
                        playerPlay(newsAudioFilePath!!, startFromTime)
                    } else {
                        Logger.e("[PlayerBackgroundService : playerPrepareToPlayNews] The news item file path is invalid")
                        setPlayerStateAndNotify(PlayerStateEnum.ERROR)
                        updateSessionData()
                        removePlayerNotification()
                    }
                } else {
                    Logger.e("[PlayerBackgroundService : playerPrepareToPlayNews] The news item download was not found locally")
                    setPlayerStateAndNotify(PlayerStateEnum.ERROR)
                    updateSessionData()
                    removePlayerNotification()
                }
            } else {
                // chama o prepare do Player (streaming)
                Logger.d(String.format(Locale.getDefault(), "[PlayerBackgroundService : playerPrepareToPlayNews] Ready to play remote file: %s | %d", Application.instance.playerData.newsItem!!.audioUrl, startFromTime))

                // atualiza a flag que indica que o áudio foi baixado
                Application.instance.playerData.isPlayingChapterDownloaded = false

                // salva audiência
                saveAudienceForNews()

                // chama o prepare do Player
                playerPlay(Application.instance.playerData.newsItem!!.audioUrl!!, startFromTime)
            }
        } else {
            // chama o prepare do Player (streaming)
            Logger.d(String.format(Locale.getDefault(), "[PlayerBackgroundService : playerPrepareToPlayNews] Ready to play remote file: %s | %d", Application.instance.playerData.newsItem!!.audioUrl, startFromTime))

            // atualiza a flag que indica que o áudio foi baixado
            Application.instance.playerData.isPlayingChapterDownloaded = false

            // salva audiência
            saveAudienceForNews()

            // toca o áudio
            playerPlay(Application.instance.playerData.newsItem!!.audioUrl!!, startFromTime)
        }
    }

    private fun playerPrepareToPlayRadio(startFromTime: Int) {
        // Plays the channel's live stream. The channel object must already be in playerData, and a
        // null streamUrl ends in ERROR. startFromTime is passed to playerPlay as a pending seek,
        // which playerSeekTo applies only once the player reports a known duration.
        Logger.i("[PlayerBackgroundService : playerPrepareToPlayRadio]")

        var streamUrl: String? = ""
        val radioChannel = Application.instance.playerData.radioChannel!!

        // verifica se o radioChannel é inválido
        if (radioChannel.streamUrl == null) {
            Logger.e("[PlayerBackgroundService : playerPrepareToPlayRadio] The radio channel invalid")
            setPlayerStateAndNotify(PlayerStateEnum.ERROR)
            updateSessionData()
            removePlayerNotification()
            return
        }

        // atualiza a imagem da biblioteca a ser exibida no Menu Nav
        AppUtil.setAndNotifyLastProduct(0, "", 0, "", 0,
            Application.instance.playerData.radioChannel!!.id)

        // reinicia o timer de atualização do "Agora"
        cancelNowPlayingTimer()
        // cancelNowPlayingTimer and startNowPlayingTimer both return at once when
        // hasRadioNowPlaying is off, so no poll runs with the feature disabled. Otherwise the poll
        // restarts and its first query refers to this channel.
        startNowPlayingTimer()

        // chama o prepare do Player (streaming)
        Logger.d(String.format(Locale.getDefault(), "[PlayerBackgroundService : playerPrepareToPlayRadio] Ready to play remote file: %s | %d", Application.instance.playerData.radioChannel!!.streamUrl, startFromTime))

        // atualiza a flag que indica que o áudio foi baixado
        Application.instance.playerData.isPlayingChapterDownloaded = false

        // salva audiência
        saveAudienceForRadio()

        // pega a URl do arquivo
        streamUrl = Application.instance.playerData.radioChannel!!.streamUrl

        // toca o áudio
        playerPlay(streamUrl!!, startFromTime)
    }

    private fun playerPrepareToPlayAiChatMessage(startFromTime: Int) {
        Logger.i("[PlayerBackgroundService : playerPrepareToPlayAiChatMessage]")
        // Returns without a log or an ERROR state when no message is loaded.
        if (!hasValidAiChatMessageData())
            return

        // indica se a voz escolhida para o chat é a feminina
        val isFemaleVoice = SharedDataHelper.getAiChatVoice() == "female_1"
        // The stream URL is built from the message token and from whether the stored chat voice
        // equals "female_1".
        val streamUrl = AiChatHelper.getAudioStreamUrl(Application.instance.playerData.aiChatMessageToken, isFemaleVoice)

        cancelNowPlayingTimer()
        startNowPlayingTimer()

        Application.instance.playerData.isPlayingChapterDownloaded = false
        saveAudienceForAiChatMessage()

        Logger.d(String.format(Locale.getDefault(), "[PlayerBackgroundService : playerPrepareToPlayAiChatMessage] Ready to play remote file: %s | %d", streamUrl, startFromTime))
        // streamUrl is asserted non-null here; playerPlayDefaultAiChatMessage passes 0 as the
        // start time.
        playerPlay(streamUrl!!, startFromTime)
    }

    private fun playerLoadNewProduct(intent: Intent) {
        // Resets playerData for a catalog item whose product object the caller has already stored.
        // Only the chapter index, seek time, preview flag, list id and play source come from the
        // extras. News and radio fields are cleared so hasNewsItemLoaded and hasRadioLoaded report
        // false. Cover loading then starts in the background, and STARTING is published to events,
        // session and notification.
        Logger.d("[PlayerBackgroundService : playerLoadNewProduct]")

        // Defaults: chapter -1 lets the pause lookup choose, time -1 means no pending seek, and
        // listId 0 when none is sent.
        val newChapterIndex = intent.getIntExtra("chapterIndex", -1)
        val newPlayerSeekToTime = intent.getIntExtra("time", -1)
        val newPreviewMode = intent.getBooleanExtra("previewMode", false)
        val newActionPlaySource = intent.getIntExtra(
            "actionPlaySource",
            ActionPlaySourceEnum.PLAYER_FRAGMENT.ordinal
        )
        val newPlayerListId = intent.getLongExtra("listId", 0L)

        // Without a product the load stops after publishing ERROR, and playerData keeps the
        // previous item's ids.
        if (Application.getInstance().playerData.product == null) {
            Logger.e("[PlayerBackgroundService : playerLoadNewProduct] O produto informado é inválido")

            setPlayerStateAndNotify(PlayerStateEnum.ERROR)
            updateSessionData()

            return
        }

        // The raw chapterIndex is stored as received; it is only checked against the chapter list
        // later, in playerPrepareToPlay.
        Application.getInstance().playerData.chapterIndex = newChapterIndex
        Application.getInstance().playerData.catalogId = Application.getInstance().playerData.product!!.catalogId
        Application.getInstance().playerData.catalogType = Application.getInstance().playerData.product!!.catalogType
        Application.getInstance().playerData.newsItem = null
        Application.getInstance().playerData.newsItemId = 0L
        Application.getInstance().playerData.radioChannel = null
        Application.getInstance().playerData.radioChannelId = 0L
        Application.getInstance().playerData.newsItemList = null
        Application.getInstance().playerData.newsItemIndex = 0
        Application.getInstance().playerData.isFullNewsShelf = false

        Application.getInstance().playerData.isPreviewMode = newPreviewMode

        // The previous item's cover is dropped so it is not shown with the new item;
        // loadProductCoverImage stores the new one when it arrives.
        Application.getInstance().playerData.coverImageBitmap = null
        Application.getInstance().playerData.isCoverImageBitmapLoaded = false

        Application.getInstance().playerData.lastProgressIndexSaved = -1.0
        Application.getInstance().playerData.isPlayingChapterDownloaded = false

        // Stored as the pending seek in seconds; onPlaybackStateChanged applies it at STATE_READY,
        // and -1 means none.
        Application.getInstance().playerData.playerSeekToTime = newPlayerSeekToTime
        Application.getInstance().playerData.listId = newPlayerListId

        notifyEventPlayerCoverImageChanged()
        // New items start at the saved speed preference, or at 1x for radio and kids mode.
        resetPlaybackSpeed()
        setNewActionPlaySource(newActionPlaySource)

        // Runs in an IO coroutine and returns at once. The bitmap arrives later through the sticky
        // cover event and the update methods run on the main thread.
        loadProductCoverImage()

        // STARTING is published before the session and notification are updated, so both show the
        // new item in its starting state.
        setPlayerStateAndNotify(PlayerStateEnum.STARTING)

        // Notifica o media session e o sistema de notificação que tem um novo item para tocar
        updateSessionData()
        showPlayerNotification()

        // Atualiza o último produto visto no aplicativo
        AppUtil.setAndNotifyLastProduct(
            Application.getInstance().playerData.catalogId,
            Application.getInstance().playerData.safeCatalogType,
            0L,
            Application.getInstance().playerData.product!!.coverImage,
            Application.getInstance().playerData.newsItemId,
            Application.getInstance().playerData.radioChannelId!!
        )

        Logger.d(
            String.format(
                Locale.getDefault(),
                "[PlayerBackgroundService : playerLoadNewProduct] Novo item definido: %s | %d | %d",
                Application.getInstance().playerData.safeCatalogType,
                Application.getInstance().playerData.product!!.catalogId,
                Application.getInstance().playerData.chapterIndex
            )
        )
    }

    private fun playerLoadNewForNewsItem(intent: Intent) {
        // Loads the news item at newsItemIndex of playerData.newsItemList. The list is kept, not
        // cleared, because the index refers to it. newsItem and newsItemId stay empty until
        // playerPrepareToPlayNews picks the entry, and the catalog and radio fields are cleared as
        // in the product load.
        Logger.d("[PlayerBackgroundService : playerLoadNewForNewsItem]")

        val newNewsItemIndex = intent.getIntExtra("newsItemIndex", -1)
        val newPreviewMode = intent.getBooleanExtra("previewMode", false)
        val newActionPlaySource = intent.getIntExtra(
            "actionPlaySource",
            ActionPlaySourceEnum.PLAYER_FRAGMENT.ordinal
        )
        val newPlayerListId = intent.getLongExtra("listId", 0L)

        Application.getInstance().playerData.product = null
        Application.getInstance().playerData.chapterIndex = -1
        Application.getInstance().playerData.catalogId = 0L
        Application.getInstance().playerData.catalogType = null
        Application.getInstance().playerData.newsItem = null
        Application.getInstance().playerData.newsItemId = 0L
        Application.getInstance().playerData.radioChannel = null
        Application.getInstance().playerData.radioChannelId = 0L
        Application.getInstance().playerData.newsItemIndex = newNewsItemIndex
        Application.getInstance().playerData.isFullNewsShelf = false

        Application.getInstance().playerData.isPreviewMode = newPreviewMode

        Application.getInstance().playerData.coverImageBitmap = null
        Application.getInstance().playerData.isCoverImageBitmapLoaded = false

        Application.getInstance().playerData.lastProgressIndexSaved = -1.0
        Application.getInstance().playerData.isPlayingChapterDownloaded = false

        // No pending seek: a news list item starts at the offset its play routine passes, 0 on a
        // fresh start.
        Application.getInstance().playerData.playerSeekToTime = -1
        Application.getInstance().playerData.listId = newPlayerListId

        notifyEventPlayerCoverImageChanged()
        resetPlaybackSpeed()
        setNewActionPlaySource(newActionPlaySource)

        loadProductCoverImage()

        setPlayerStateAndNotify(PlayerStateEnum.STARTING)

        // Notifica o media session e o sistema de notificação que tem um novo item para tocar
        updateSessionData()
        showPlayerNotification()

        // Atualiza o último produto visto no aplicativo
        AppUtil.setAndNotifyLastProduct(
            0L,
            "",
            0L,
            "",
            Application.getInstance().playerData.newsItemId,
            0L
        )

        Logger.d(
            String.format(
                Locale.getDefault(),
                "[PlayerBackgroundService : playerLoadNewProduct] Novo item definido: %d",
                Application.getInstance().playerData.newsItemId
            )
        )
    }

    private fun playerLoadRadio(intent: Intent) {
        // Loads a radio channel. Only the id and play source come from the intent; radioChannel
        // itself must be set by the caller, because its id is read with !! below. Song title and
        // artist are cleared so the notification does not show the previous channel's now-playing
        // text before the first poll answers.
        Logger.d("[PlayerBackgroundService : playerLoadRadio]")

        val newRadioChannelId = intent.getLongExtra("radioChannelId", 0L)
        val newPreviewMode = intent.getBooleanExtra("previewMode", false)
        val newActionPlaySource = intent.getIntExtra(
            "actionPlaySource",
            ActionPlaySourceEnum.PLAYER_FRAGMENT.ordinal
        )
        val newPlayerListId = intent.getLongExtra("listId", 0L)

        Application.getInstance().playerData.product = null
        Application.getInstance().playerData.chapterIndex = -1
        Application.getInstance().playerData.catalogId = 0L
        Application.getInstance().playerData.catalogType = null
        Application.getInstance().playerData.newsItem = null
        Application.getInstance().playerData.newsItemId = 0L
        Application.getInstance().playerData.newsItemIndex = 0
        Application.getInstance().playerData.isFullNewsShelf = false

        Application.getInstance().playerData.isPreviewMode = newPreviewMode

        Application.getInstance().playerData.coverImageBitmap = null
        Application.getInstance().playerData.isCoverImageBitmapLoaded = false

        Application.getInstance().playerData.lastProgressIndexSaved = -1.0
        Application.getInstance().playerData.isPlayingChapterDownloaded = false

        Application.getInstance().playerData.playerSeekToTime = -1
        Application.getInstance().playerData.listId = newPlayerListId

        Application.getInstance().playerData.radioChannelId = newRadioChannelId
        Application.getInstance().playerData.radioSongTitle = ""
        Application.getInstance().playerData.radioSongArtist = ""

        notifyEventPlayerCoverImageChanged()
        resetPlaybackSpeed()
        setNewActionPlaySource(newActionPlaySource)

        loadProductCoverImage()

        setPlayerStateAndNotify(PlayerStateEnum.STARTING)

        // Notifica o media session e o sistema de notificação que tem um novo item para tocar
        updateSessionData()
        showPlayerNotification()

        // Atualiza o último produto visto no aplicativo
        AppUtil.setAndNotifyLastProduct(
            0L,
            "",
            0L,
            "",
            0L,
            Application.getInstance().playerData.radioChannel!!.id
        )

        Logger.d(
            String.format(
                Locale.getDefault(),
                "[PlayerBackgroundService : playerLoadRadio] Novo item definido: %d",
                Application.getInstance().playerData.radioChannel!!.id
            )
        )
    }

    private fun playerLoadAiChatMessage(intent: Intent) {
        // Loads an AI chat message. The message and token are read from the extras, every catalog,
        // news and radio field is cleared, preview is forced off and listId is 0. No play source
        // is read, so the stored one stays as it was.
        Logger.d("[PlayerBackgroundService : playerLoadAiChatMessage]")

        // getParcelable with a class argument exists from API 33. Older versions use the untyped
        // call plus a safe cast, so a value of the wrong type yields null instead of an exception.
        val newAiChatMessage = intent.extras?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.getParcelable("message", AiChatMessage::class.java)
            } else {
                @Suppress("DEPRECATION")
                it.getParcelable<Parcelable>("message") as? AiChatMessage
            }
        }
        val newAiChatMessageToken = intent.extras?.getString("token")

        Application.getInstance().playerData.product = null
        Application.getInstance().playerData.radioChannel = null
        Application.getInstance().playerData.radioChannelId = 0L
        Application.getInstance().playerData.chapterIndex = -1
        Application.getInstance().playerData.catalogId = 0L
        Application.getInstance().playerData.catalogType = null
        Application.getInstance().playerData.newsItem = null
        Application.getInstance().playerData.newsItemId = 0L
        Application.getInstance().playerData.newsItemIndex = 0
        Application.getInstance().playerData.isFullNewsShelf = false

        Application.getInstance().playerData.isPreviewMode = false

        Application.getInstance().playerData.coverImageBitmap = null
        Application.getInstance().playerData.isCoverImageBitmapLoaded = false

        Application.getInstance().playerData.lastProgressIndexSaved = -1.0
        Application.getInstance().playerData.isPlayingChapterDownloaded = false

        Application.getInstance().playerData.playerSeekToTime = -1
        Application.getInstance().playerData.listId = 0L

        Application.getInstance().playerData.aiChatMessage = newAiChatMessage
        Application.getInstance().playerData.aiChatMessageToken = newAiChatMessageToken

        notifyEventPlayerCoverImageChanged()
        resetPlaybackSpeed()

        loadProductCoverImage()

        setPlayerStateAndNotify(PlayerStateEnum.STARTING)

        // Notifica o media session e o sistema de notificação que tem um novo item para tocar
        updateSessionData()
        showPlayerNotification()

        Logger.d(
            String.format(
                Locale.getDefault(),
                "[PlayerBackgroundService : playerLoadAiChatMessage] Novo item definido: %d",
                0
            )
        )
    }

    private fun playerLoadNewForFullNewsShelf(intent: Intent) {
        // Loads the first item of the full news shelf. getNextByNewsItemId(0L) returns the first
        // entry, and an id above 0 means one exists. isFullNewsShelf switches playerNext,
        // playerPrevious and hasListenedToLastItem to walking the shelf by id.
        Logger.d("[PlayerBackgroundService : playerLoadNewForFullNewsShelf]")

        val newActionPlaySource = intent.getIntExtra(
            "actionPlaySource",
            ActionPlaySourceEnum.PLAYER_FRAGMENT.ordinal
        )
        val newPlayerListId = intent.getLongExtra("listId", 0L)

        var nextNewsItemId = 0L
        var nextNewsItem: NewsItem? = null

        val firstValidNews = MyNewsSystemService.getNextByNewsItemId(0L)
        if (firstValidNews.id > 0L) {
            nextNewsItem = firstValidNews.newsItem!!
            nextNewsItemId = nextNewsItem.newsItemId
        }

        Application.getInstance().playerData.chapterIndex = -1
        Application.getInstance().playerData.catalogId = 0L
        Application.getInstance().playerData.catalogType = null
        Application.getInstance().playerData.newsItem = nextNewsItem
        Application.getInstance().playerData.newsItemId = nextNewsItemId
        Application.getInstance().playerData.newsItemList = null
        Application.getInstance().playerData.radioChannel = null
        Application.getInstance().playerData.radioChannelId = 0L
        Application.getInstance().playerData.newsItemIndex = 0
        Application.getInstance().playerData.isFullNewsShelf = true

        Application.getInstance().playerData.isPreviewMode = false

        Application.getInstance().playerData.coverImageBitmap = null
        Application.getInstance().playerData.isCoverImageBitmapLoaded = false

        Application.getInstance().playerData.lastProgressIndexSaved = -1.0
        Application.getInstance().playerData.isPlayingChapterDownloaded = false

        Application.getInstance().playerData.playerSeekToTime = -1
        Application.getInstance().playerData.listId = newPlayerListId

        notifyEventPlayerCoverImageChanged()
        resetPlaybackSpeed()
        setNewActionPlaySource(newActionPlaySource)

        loadProductCoverImage()

        setPlayerStateAndNotify(PlayerStateEnum.STARTING)

        // Notifica o media session e o sistema de notificação que tem um novo item para tocar
        updateSessionData()
        showPlayerNotification()

        // Atualiza o último produto visto no aplicativo
        AppUtil.setAndNotifyLastProduct(
            0L,
            "",
            0L,
            "",
            Application.getInstance().playerData.newsItemId,
            0L
        )

        Logger.d(
            String.format(
                Locale.getDefault(),
                "[PlayerBackgroundService : playerLoadNewForFullNewsShelf] Novo item definido: %d",
                Application.getInstance().playerData.newsItemId
            )
        )
    }

    // Without a chapter selected, compares the local and the remote pause to choose where to start;
    // otherwise plays the selected chapter from the pending seek time.
    private fun playerLoadFromPauseOrFromStart() {
        // Preview mode and an explicit chapterIndex skip both pause stores; only the -1 case
        // compares them.
        Logger.d("[PlayerBackgroundService : playerLoadFromPauseOrFromStart]")

        if (Application.instance.playerData.isPreviewMode) {
            // Preview ignores the index, so -1 is passed and the sample plays from 0.
            playerGoToChapterIndexAndTime(-1, 0)
            return
        }

        if (Application.instance.playerData.chapterIndex == -1) {
            Logger.d(
                "[PlayerBackgroundService : playerLoadFromPauseOrFromStart] Obtendo um pause remoto para notificar o player...")
            // Offline, only the local pause can be used, so the remote lookup is skipped.
            if (Utils.isNetworkAvailable) {
                // The database read and the network call run on IO. Every branch then switches
                // back to the main dispatcher before touching the player, because ExoPlayer has to
                // be used from the thread it was created on.
                launch(Dispatchers.IO) {
                    Application.instance.playerData.localPause =
                            PauseRepository.findByCatalogId(Application.instance.playerData.product!!.catalogId)

                    // loadRemotePauseAsync returns null for a failed call or an invalid pause, so
                    // a non-null result has already passed isValidRemotePause.
                    val pauseRemoteDeferred = loadRemotePauseAsync()
                    val result = pauseRemoteDeferred.await()
                    // No usable remote pause: playback continues from the local one.
                    if (result == null) {
                        launch(Dispatchers.Main) {
                            playFromLocalPause()
                        }
                    } else {
                        Application.instance.playerData.remotePause = result
                        Logger.i(
                            "[PlayerBackgroundService : playerLoadFromPauseOrFromStart] Pause obtido remotamente")

                        if (isValidLocalPause(Application.instance.playerData.localPause) &&
                                isValidRemotePause(Application.instance.playerData.remotePause)) {
                            // When both pauses are valid, the later pausedAt wins. Example: a
                            // pause made on another device after the last local one sends playback
                            // to the remote position.
                            if (Application.instance.playerData.remotePause!!.pausedAt.after(
                                            Application.instance.playerData.localPause!!.pausedAt)) {
                                Logger.d(
                                    "[PlayerBackgroundService : playerLoadFromPauseOrFromStart] O pause remoto \u00e9 mais recente")
                                launch(Dispatchers.Main) {
                                    continueFromRemotePause()
                                }
                            } else {
                                Logger.d(
                                    "[PlayerBackgroundService : playerLoadFromPauseOrFromStart] O pause local \u00e9 mais recente")
                                launch(Dispatchers.Main) {
                                    continueFromLocalPause()
                                }
                            }
                        } else if (isValidLocalPause(Application.instance.playerData.localPause)) {
                            // Only one valid pause: that one is used.
                            launch(Dispatchers.Main) {
                                continueFromLocalPauseAgain()
                            }
                        } else if (isValidRemotePause(Application.instance.playerData.remotePause)) {
                            launch(Dispatchers.Main) {
                                continueFromRemotePauseAgain()
                            }
                        } else {
                            // Neither pause is valid: the start continues with
                            // playerLoadFromPauseOrFromStartStep on the main thread.
                            launch(Dispatchers.Main) {
                                playerLoadFromPauseOrFromStartStep()
                            }
                        }
                    }
                }
            } else {
                // playerPlayFromLocalPause reads the local pause again from PauseRepository and
                // falls back to chapter 0 at time 0.
                playerPlayFromLocalPause()
            }
        } else {
            val chapterStartMilisecond: Int
            // An explicit chapter starts at the pending seek from the start intent, in seconds, or
            // at 0 when none was given.
            if (Application.instance.playerData.playerSeekToTime > -1) {
                chapterStartMilisecond = Application.instance.playerData.playerSeekToTime
            } else {
                chapterStartMilisecond = 0
            }

            playerPrepareToPlay(Application.instance.playerData.chapterIndex,
                                chapterStartMilisecond)
        }
    }

    /**
     * Resets the consumption window: elapsed seconds and the start and end positions go to 0, and
     * the flag asks for the start position to be captured again. Called after every save, so
     * consecutive events cover separate intervals.
     */
    private fun resetElapsedTime() {
        Application.instance.playerData.elapsedTime = 0
        Application.instance.playerData.playerElapsedTimeStartPosition = 0
        Application.instance.playerData.playerElapsedTimeEndPosition = 0
        Application.instance.playerData.isPlayerElapsedTimeNeedStoreStartPosition = true
    }

    private fun playerPlay(fileToPlay: String, startFromTime: Int) {
        // Plays any file path or URL. The string is parsed as a Uri, so both local paths from
        // EnvironmentHelper and http streams work through DefaultDataSource. The ExoPlayer is
        // created once, with this service as listener, and reused afterwards; on reuse it is
        // stopped and rewound to 0 before the new source is set.
        val uri: Uri = Uri.parse(fileToPlay)

        if (Application.instance.playerData.player == null) {
            Application.instance.playerData.player =
                    ExoPlayer.Builder(Application.instance).build().also { it.addListener(this) }
        } else {
            Application.instance.playerData.player?.stop()
            Application.instance.playerData.player?.seekTo(0)
        }

        // Updates the playback speed of the player.
        updatePlaybackSpeedOfPlayer()

        // HTTP streams use a fixed User-Agent and 8 second connect and read timeouts, and they
        // follow redirects that switch between http and https.
        val httpDataSourceFactory = DefaultHttpDataSource.Factory()
        httpDataSourceFactory.setUserAgent("Brisatia Player")
        httpDataSourceFactory.setTransferListener(null)
        httpDataSourceFactory.setTransferListener(null)
        httpDataSourceFactory.setConnectTimeoutMs(8000)
        httpDataSourceFactory.setReadTimeoutMs(8000)
        httpDataSourceFactory.setAllowCrossProtocolRedirects(true)

        // DefaultDataSource picks the file, asset or content reader from the Uri scheme and uses
        // the HTTP factory above for network URIs.
        val dataSourceFactory = DefaultDataSource.Factory(this, httpDataSourceFactory)

        val mediaItem = MediaItem.fromUri(uri)
        val mediaSource =
                ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem)

        // The consumption counters start over for the new media.
        resetElapsedTime()
        // A negative start keeps whatever pending seek is already stored. A value of 0 or more
        // becomes the pending seek in seconds, applied at STATE_READY.
        if (startFromTime >= 0) {
            Application.instance.playerData.playerSeekToTime = startFromTime
        }

        createAudioManager()
        requestAudioFocus()

        Application.instance.playerData.player?.setMediaSource(mediaSource)
        Application.instance.playerData.player?.prepare()
        // playWhenReady makes ExoPlayer start by itself once buffering finishes; the listener then
        // sees STATE_BUFFERING and STATE_READY.
        Application.instance.playerData.player?.playWhenReady = true
    }

    private fun playerContinue() {
        // Resumes the current item after checking its data. For catalog items nothing happens
        // while no ExoPlayer exists; a playing item only refreshes the audio manager and
        // notification, and anything else restarts from the stored local pause. Other types are
        // prepared again: a paused news item at playerMediaCurrentPositionInSeconds, other news
        // from 0, radio and AI chat from 0.
        if (Application.instance.playerData.isCatalogItem) {
            if (!hasValidProductData()) {
                Logger.e(
                    "[PlayerBackgroundService : playerContinue] Product informations is invalid.")
                return
            }
        } else if (Application.instance.playerData.isNewsItem) {
            if (!hasValidNewsItemData()) {
                Logger.e(
                    "[PlayerBackgroundService : playerContinue] News item informations is invalid.")
                return
            }
        } else if (Application.instance.playerData.isRadio) {
            if (!hasValidRadioData()) {
                Logger.e(
                    "[PlayerBackgroundService : playerContinue] Radio informations is invalid.")
                return
            }
        } else if (Application.instance.playerData.isAiChatMessage) {
            if (!hasValidAiChatMessageData()) {
                Logger.e(
                    "[PlayerBackgroundService : playerContinue] Ai chat message informations is invalid.")
                return
            }
        }

        if (Application.instance.playerData.isCatalogItem) {
            if (Application.instance.playerData.player != null) {
                if (Application.instance.playerData.playerState == PlayerStateEnum.PLAYING) {
                    createAudioManager()
                    showPlayerNotification()
                } else if (Application.instance.playerData.isCatalogItem) {
                    playerPlayFromLocalPause()
                } else if (Application.instance.playerData.isNewsItem) {
                    playerPlayDefaultNews()
                } else if (Application.instance.playerData.isRadio) {
                    playerPlayDefaultRadio()
                }
            }
        } else {
            if (Application.instance.playerData.isCatalogItem) {
                playerPlayFromLocalPause()
            } else if (Application.instance.playerData.isNewsItem) {
                // A paused news item prepares its media again and seeks to the last stored second,
                // because playerPlay always replaces the source. A news item in any other state
                // starts again from 0.
                if (!playerIsPaused()) {
                    playerPlayDefaultNews()
                } else {
                    playerContinueNews(Application.instance.playerData.playerMediaCurrentPositionInSeconds)
                }
            } else if (Application.instance.playerData.isRadio) {
                playerPlayDefaultRadio()
            } else if (Application.instance.playerData.isAiChatMessage) {
                playerPlayDefaultAiChatMessage()
            }
        }
    }

    internal fun playerPlayFromLocalPause() {
        // Reads the catalog's local pause from PauseRepository into playerData and plays its
        // chapter at its time in seconds. No pause row (id 0), or a chapter that is not in the
        // current list, starts chapter 0 at 0.
        Application.instance.playerData.localPause =
                PauseRepository.findByCatalogId(Application.instance.playerData.catalogId)
        if (Application.instance.playerData.localPause != null && Application.instance.playerData.localPause!!.id > 0) {
            // chapterId here holds the list position returned by getIndexByChapterIdAndList,
            // negative when the chapter is not in the list.
            val chapterId =
                    ProductChapterHelper.getIndexByChapterIdAndList(Application.instance.playerData.localPause!!.chapterId,
                                                                    Application.instance.playerData.chapters)
            if (chapterId >= 0) {
                playerPrepareToPlay(chapterId, Application.instance.playerData.localPause!!.time)
            } else {
                playerPlayDefault()
            }
        } else {
            playerPlayDefault()
        }
    }

    internal fun playerPlayDefault() {
        // Chapter 0 from second 0, the fallback whenever no usable pause points elsewhere.
        playerPrepareToPlay(0, 0)
    }

    private fun playerPlayDefaultNews() {
        Logger.d("[PlayerBackgroundService : playerPlayDefaultNews]")
        playerPrepareToPlayNews(Application.instance.playerData.newsItemIndex, 0)
    }

    private fun playerContinueNews(position: Int) {
        Logger.d("[PlayerBackgroundService : playerPlayContinueNews]")
        playerPrepareToPlayNews(Application.instance.playerData.newsItemIndex, position)
    }

    private fun playerPlayDefaultRadio() {
        Logger.d("[PlayerBackgroundService : playerPlayDefaultRadio]")
        playerPrepareToPlayRadio(0)
    }

    private fun playerPlayDefaultAiChatMessage() {
        Logger.d("[PlayerBackgroundService : playerPlayDefaultAiChatMessage]")
        playerPrepareToPlayAiChatMessage(0)
    }

    private fun playerReachEnd() {
        // Called at STATE_ENDED. First-consumption flags and the rating prompt are handled first.
        // Then the last item stops playback and publishes STOPPED, while an earlier item advances
        // through playerNext, but only while playerIsPlaying is still true. The media session is
        // refreshed in every case.
        doAfterChapterEnd()

        if (hasListenedToLastItem()) {
            if (Application.instance.playerData.isCatalogItem) {
                if (Application.instance.playerData.chapters != null && Application.instance.playerData.chapters!!.size > 0) {
                    // For a finished product, a pause at the first chapter and time 0 is saved
                    // after the one playerStop may store, so it is the last pause written for the
                    // catalog.
                    playerStop()
                    saveNewLocalAndRemotePause(Application.instance.playerData.chapters!![0].chapterId,
                                               0)
                }
            } else if (Application.instance.playerData.isNewsItem) {
                playerStop()
            } else if (Application.instance.playerData.isRadio) {
                playerStop()
            } else if (Application.instance.playerData.isAiChatMessage) {
                playerStop()
            }
            // STOPPED is published after playerStop for every type, including AI chat messages,
            // for which hasListenedToLastItem returns true.
            setPlayerStateAndNotify(PlayerStateEnum.STOPPED)
        } else if (playerIsPlaying()) {
            // Radio never counts as finished, so an ended stream gets here; for radio, playerNext
            // only saves progress and refreshes the notification.
            playerNext()
        }

        updateSessionData()
    }

    private fun doAfterChapterEnd() {
        // Runs once per item end and sets one-time flags: the first finished news item, or the
        // first finished chapter of each catalogType. The first time a flag is set, the rating
        // prompt event is posted if CustomerHelper allows it; later ends post nothing.
        if (Application.instance.playerData.isNewsItem) {
            if (!SharedDataHelper.getConsumedFirstNews()) {
                SharedDataHelper.setConsumedFirstNews()

                if (CustomerHelper.canShowRatingDialog()) {
                    EventBus.getDefault().post(EventOpenAppRating())
                }
            }
        } else {
            if (Application.instance.playerData.catalogType != null && !SharedDataHelper.getConsumedFirstChapterOfCatalogType(
                            Application.instance.playerData.catalogType)) {
                SharedDataHelper.setConsumedFirstChapterOfCatalogType(Application.instance.playerData.catalogType)

                if (CustomerHelper.canShowRatingDialog()) {
                    EventBus.getDefault().post(EventOpenAppRating())
                }
            }
        }
    }

    private fun playerGoToChapterIndexAndTime(chapterIndex: Int, time: Int) {
        // Prepares the player again; index and time are checked in playerPrepareToPlay, not here.
        playerPrepareToPlay(chapterIndex, time)
    }

    private fun playerGoToProgress(progress: Int) {
        // Seeks to a percentage of the duration while playing. Example: progress 40 on a 300000 ms
        // chapter gives 300000 * 40 / 100 = 120000 ms. The elapsed interval is saved before the
        // jump so time before and after the seek are reported apart. An unknown duration (0) or an
        // out-of-range value leaves playback alone.
        if (Application.instance.playerData.player != null &&
                progress >= 0 &&
                progress <= 100 && playerIsPlaying()) {
            val mediaDuration = playerGetDuration()

            if (mediaDuration > 0) {
                // Progress 0 goes straight to 0. The Long arithmetic multiplies before dividing,
                // so whole percentages keep full millisecond precision.
                val mediaSeekTo = if (progress > 0) mediaDuration * progress / 100L else 0L

                Application.instance.playerData.playerMediaCurrentProgress = progress

                if (playerIsPlaying()) {
                    Logger.i("[PlayerBackgroundService : goToProgress] Indo para o tempo: $mediaSeekTo")
                    savePlayerElapsedTime()

                    playerSeekToMS(mediaSeekTo)

                    updateSessionData()
                    notifyPlayerMediaDataChanged()
                    showPlayerNotification()
                }
            }
        }
    }

    private fun playerGoToPosition(progress: Int) {
        // Moves the position while paused. The stored position, its value in seconds, the
        // consumption start and the progress are set from the percentage, but the ExoPlayer is not
        // seeked. Example: progress 50 on 200000 ms stores 100000 ms and 100 seconds, which
        // playerContinue uses as the resume point for news items.
        Application.instance.playerData.playerSeekingTime = false
        if (Application.instance.playerData.player != null &&
                progress >= 0 &&
                progress <= 100 && playerIsPaused()) {
            val mediaDuration = playerGetDuration()

            if (mediaDuration > 0) {
                val mediaSeekTo = if (progress > 0) mediaDuration * progress / 100L else 0L

                Application.instance.playerData.playerMediaCurrentPosition = mediaSeekTo
                Application.instance.playerData.playerMediaCurrentPositionInSeconds =
                        (mediaSeekTo / 1000).toInt()
                // The consumption window restarts at the new position, so the next consumption
                // event starts there.
                Application.instance.playerData.playerElapsedTimeStartPosition =
                        Application.instance.playerData.playerMediaCurrentPositionInSeconds

                Application.instance.playerData.playerMediaCurrentProgress = progress

                if (playerIsPaused()) {
                    Logger.i("[PlayerBackgroundService : goToPosition] Indo para o tempo: $mediaSeekTo")
                    savePlayerElapsedTime()

                    updateSessionData()
                    notifyPlayerMediaDataChanged()
                    showPlayerNotification()
                }
            }
        }
    }

    /**
     * Pauses the current item. The pause and elapsed time are saved while playWhenReady is still
     * true, because createNewPause only writes when playerIsPlaying, which checks playWhenReady.
     * Callers other than the PAUSE intent, such as focus loss, calls, the sleep countdown and
     * media keys, use the default false and leave the sleep timer running.
     */
    private fun playerPause(shouldCancelSleepTimer : Boolean = false) {

        if (Application.instance.playerData.isCatalogItem) {
            if (!hasValidProductData()) {
                Logger.e("[PlayerBackgroundService : playerPause] Product informations is invalid.")
                return
            }
        } else if (Application.instance.playerData.isNewsItem) {
            if (!hasValidNewsItemData()) {
                Logger.e("[PlayerBackgroundService : playerPause] News item informations is invalid.")
                return
            }
        } else if (Application.instance.playerData.isRadio) {
            if (!hasValidRadioData()) {
                Logger.e("[PlayerBackgroundService : playerPause] Radio informations is invalid.")
                return
            }
        } else if (Application.instance.playerData.isAiChatMessage) {
            if (!hasValidAiChatMessageData()) {
                Logger.e("[PlayerBackgroundService : playerPause] Ai chat message informations is invalid.")
                return
            }
        }

        if (shouldCancelSleepTimer) {
            cancelSleepTimer()
        }

        createNewPause(true)
        savePlayerElapsedTime()
        Application.instance.playerData.player?.playWhenReady = false

        if (Application.instance.playerData.isRadio) {
            // For radio, the now-playing text is fetched once more and the poll stops while
            // paused.
            getInfoNowPlaying()
            cancelNowPlayingTimer()
        }

        setPlayerStateAndNotify(PlayerStateEnum.PAUSED)
        updateSessionData()
        showPlayerNotification()
        // Any pending seek is dropped, so a later STATE_READY does not jump back to an old start
        // time.
        Application.instance.playerData.playerSeekToTime = -1
    }

    private fun playerStop() {
        // Stops the current item but keeps the ExoPlayer for reuse. The sleep timer and
        // now-playing poll are cancelled, and a pause and elapsed time are saved before the player
        // is stopped. Progress is then zeroed and published, and removing the notification also
        // ends the foreground state.
        Logger.d("[PlayerBackgroundService : playerStop]")
        cancelSleepTimer()
        getInfoNowPlaying()
        cancelNowPlayingTimer()

        createNewPause(true)
        savePlayerElapsedTime()

        // stop() drops the loaded media but keeps the player instance; it is then rewound to 0.
        Application.instance.playerData.player?.apply {
            stop()
            seekTo(0L)
        }

        resetPlayerProgress()
        setPlayerStateAndNotify(PlayerStateEnum.STOPPED)
        updateSessionData()
        removePlayerNotification()
        Application.instance.playerData.playerSeekToTime = -1
    }

    internal fun playerIsPlaying() : Boolean {

        // Playing means the stored state is PLAYING and ExoPlayer's playWhenReady is set. Right
        // after playerPause clears playWhenReady this returns false, even before any state event
        // arrives.
        if (Application.instance.playerData.player == null)
            return false

        return Application.instance.playerData.playerState == PlayerStateEnum.PLAYING &&
                Application.instance.playerData.player!!.playWhenReady

    }

    /**
     * Paused is read only from the stored state, regardless of playWhenReady.
     */
    private fun playerIsPaused() : Boolean {

        if (Application.instance.playerData.player == null)
            return false

        return Application.instance.playerData.playerState == PlayerStateEnum.PAUSED
    }

    internal fun playerGetCurrentPosition() : Long {

        // Returns 0 while the duration is unknown (C.TIME_UNSET), for example before the first
        // media is prepared, so position math never runs without a duration.
        if (Application.instance.playerData.player == null)
            return 0L

        if (Application.instance.playerData.player!!.duration == C.TIME_UNSET) {
            return 0L
        }

        return Application.instance.playerData.player!!.currentPosition

    }

    internal fun playerGetDuration() : Long {

        // Uses ExoPlayer's duration in ms when it is known and positive. Otherwise it falls back
        // to currentChapter.duration, and to 0 when there is no current chapter.
        if (Application.instance.playerData.player == null)
            return 0L

        val playerDuration = if (Application.instance.playerData.player!!.duration == C.TIME_UNSET) {
            0L
        } else {
            Application.instance.playerData.player!!.duration
        }

        return if(playerDuration <= 0) {
            Application.instance.playerData.currentChapter?.duration?.toLong() ?: 0L
        } else {
            playerDuration
        }

    }

    private fun playerSeekTo(_seekTo : Int) {

        // Seeks by seconds: the value is multiplied by 1000 and clamped to 0..duration. Example:
        // 95 seconds on 90000 ms media seeks to 90000, and -10 seeks to 0. While the duration is
        // still unknown nothing happens and playerSeekToTime is kept, so the seek is tried again
        // at the next STATE_READY.
        if (Application.instance.playerData.player == null)
            return

        // The Int multiplication happens before toLong, so the seconds value must stay below about
        // 2.1 million.
        var seekTo = (_seekTo * 1000).toLong()

        if (Application.instance.playerData.player!!.duration != C.TIME_UNSET) {
            seekTo = min(max(0L, seekTo), playerGetDuration())
            Application.instance.playerData.player?.seekTo(seekTo)
            Application.instance.playerData.playerSeekToTime = -1
        }

    }

    private fun playerSeekToMS(_seekTo : Long) {

        // Millisecond variant used by playerGoToProgress. It clamps to 0..duration, seeks to 0
        // when the duration is unknown instead of waiting, and always clears the pending seek.
        if (Application.instance.playerData.player == null)
            return

        var seekTo = _seekTo


        if (Application.instance.playerData.player!!.duration != C.TIME_UNSET) {
            seekTo = min(max(0L, seekTo), playerGetDuration())
        } else {
            seekTo = 0L
        }
        Application.instance.playerData.player?.seekTo(seekTo)
        Application.instance.playerData.playerSeekToTime = -1

    }

    private fun playerNext() {

        // Moves to the next chapter or news item. Preview mode never advances, and with the
        // end-of-chapter sleep mode active it pauses instead. A pause and elapsed time are saved
        // for the item being left. Catalog items ask ProductChapterHelper for the next index,
        // full-shelf news ask MyNewsSystemService for the item after the current id, and list news
        // add 1 to newsItemIndex. Radio and AI chat only refresh the notification.
        if (Application.instance.playerData.isCatalogItem) {
            if (!hasValidProductData()) {
                Logger.e("[PlayerBackgroundService : playerNext] Product informations is invalid.")
                return
            }
        } else if (Application.instance.playerData.isNewsItem) {
            if (!hasValidNewsItemData()) {
                Logger.e("[PlayerBackgroundService : playerNext] News item informations is invalid.")
                return
            }
        } else if (Application.instance.playerData.isRadio) {
            if (!hasValidRadioData()) {
                Logger.e("[PlayerBackgroundService : playerNext] Radio informations is invalid.")
                return
            }
        } else if (Application.instance.playerData.isAiChatMessage) {
            if (!hasValidAiChatMessageData()) {
                Logger.e("[PlayerBackgroundService : playerNext] Ai chat message informations is invalid.")
                return
            }
        }

        if (Application.instance.playerData.isPreviewMode) return
        // This makes the end-of-chapter sleep mode work: playerReachEnd calls playerNext when a
        // chapter ends, and this pause stops playback there. The flag stays set until
        // cancelSleepTimer runs.
        if (Application.instance.playerData.sleepTimeEndChapterActive) {
            playerPause()
            return
        }

        createNewPause(true)
        savePlayerElapsedTime()

        if (Application.instance.playerData.isCatalogItem) {
            if (Application.instance.playerData.player != null && Application.instance.playerData.chapters != null) {
                // On the last chapter nothing is loaded and the current chapter stays as it is.
                if (!hasListenedToLastItem()) {
                    val nextIndexToPlay = ProductChapterHelper.getNextIndexToPlay(
                        Application.instance.playerData.chapterIndex,
                        Application.instance.playerData.product!!,
                        Application.instance.playerData.chapters
                    )
                    playerGoToChapterIndexAndTime(nextIndexToPlay, 0)
                }
            }
        } else {
            if (Application.instance.playerData.isNewsItem) {
                if (Application.instance.playerData.isFullNewsShelf) {
                    if (!hasListenedToLastItem()) {
                        val nextNewsItem = MyNewsSystemService.getNextByNewsItemId(Application.instance.playerData.newsItemId)
                        if (nextNewsItem.id > 0) {
                            Application.instance.playerData.newsItemId = nextNewsItem.newsItemId
                            Application.instance.playerData.newsItem = nextNewsItem.newsItem
                            // Index 0 is passed only because full-shelf mode does not use it;
                            // newsItemId and newsItem were set just above.
                            playerPrepareToPlayNews(0, 0)
                        }
                    }
                } else {
                    if (!hasListenedToLastItem()) {
                        // hasListenedToLastItem guarantees that newsItemIndex + 1 is still inside
                        // the list.
                        playerPrepareToPlayNews(Application.instance.playerData.newsItemIndex + 1, 0)
                    }
                }
            } else if (Application.instance.playerData.isRadio) {
                // Do nothing
            } else if (Application.instance.playerData.isAiChatMessage) {
                // Do nothing
            }
        }

        showPlayerNotification()
    }

    private fun playerPrevious() {

        // Moves back one chapter or news item. Unlike playerNext, it cancels the end-of-chapter
        // sleep mode instead of pausing. A catalog item with no earlier chapter stops playback.
        // Full-shelf news restart the current item when there is no previous one, and list news
        // clamp at index 0.
        if (Application.instance.playerData.isCatalogItem) {
            if (!hasValidProductData()) {
                Logger.e("[PlayerBackgroundService : playerPrevious] Product informations is invalid.")
                return
            }
        } else if (Application.instance.playerData.isNewsItem) {
            if (!hasValidNewsItemData()) {
                Logger.e("[PlayerBackgroundService : playerPrevious] News item informations is invalid.")
                return
            }
        } else if (Application.instance.playerData.isRadio) {
            if (!hasValidRadioData()) {
                Logger.e("[PlayerBackgroundService : playerPrevious] Radio informations is invalid.")
                return
            }
        } else if (Application.instance.playerData.isAiChatMessage) {
            if (!hasValidAiChatMessageData()) {
                Logger.e("[PlayerBackgroundService : playerPrevious] Ai chat message informations is invalid.")
                return
            }
        }

        if (Application.instance.playerData.isPreviewMode) return
        if (Application.instance.playerData.sleepTimeEndChapterActive) {
           cancelSleepTimer()
        }

        createNewPause(true)
        savePlayerElapsedTime()

        if (Application.instance.playerData.isCatalogItem) {
            if (Application.instance.playerData.player != null && Application.instance.playerData.chapters != null) {
                val previousIndexToPlay = ProductChapterHelper.getPreviousIndexToPlay(
                    Application.instance.playerData.chapterIndex,
                    Application.instance.playerData.product,
                    Application.instance.playerData.chapters
                )

                // A negative index from getPreviousIndexToPlay means there is no earlier chapter,
                // so playback stops and STOPPED is published.
                if (previousIndexToPlay < 0) {
                    playerStop()
                    return
                }

                playerGoToChapterIndexAndTime(previousIndexToPlay, 0)
            }
        } else if (Application.instance.playerData.isNewsItem) {
            if (Application.instance.playerData.isFullNewsShelf) {
                val previousNewsItem = MyNewsSystemService.getPreviousByNewsItemId(Application.instance.playerData.newsItemId)
                if (previousNewsItem.id > 0) {
                    Application.instance.playerData.newsItemId = previousNewsItem.newsItemId
                    Application.instance.playerData.newsItem = previousNewsItem.newsItem
                    playerPrepareToPlayNews(0, 0)
                } else {
                    // No previous shelf item: the current one starts again from 0, provided it
                    // exists.
                    if (Application.instance.playerData.newsItemId > 0) {
                        playerPrepareToPlayNews(0, 0)
                    }
                }
            } else {
                if (Application.instance.playerData.isRadio) {
                    if (Application.instance.playerData.player != null && Application.instance.playerData.chapters != null) {
                        var previousIndexToPlay = ProductChapterHelper.getPreviousIndexToPlay(
                            Application.instance.playerData.chapterIndex,
                            Application.instance.playerData.product,
                            Application.instance.playerData.chapters
                        )
                        if (previousIndexToPlay < 0) {
                            previousIndexToPlay = 0
                        }
                        playerGoToChapterIndexAndTime(previousIndexToPlay, 0)
                    }
                } else {
                    // Example: at index 0 the target becomes -1 and is clamped to 0, which replays
                    // the first item.
                    var newsItemIndexToPlay = Application.instance.playerData.newsItemIndex - 1
                    if (newsItemIndexToPlay < 0) {
                        newsItemIndexToPlay = 0
                    }
                    playerPrepareToPlayNews(newsItemIndexToPlay, 0)
                }
            }
        } else if (Application.instance.playerData.isRadio) {
            // Do nothing
        } else if (Application.instance.playerData.isAiChatMessage) {
            // Do nothing
        }

        showPlayerNotification()
    }

    private fun playerToggle() {

        // Play/pause for TOGGLE intents and the headset and play-pause keys. A playing item
        // pauses. A catalog item still flagged as first play gets its start point from the saved
        // pauses and loads bookmarks; otherwise playerContinue resumes. No audio focus is
        // requested here, but playerPlay requests it whenever media is prepared.
        if (Application.instance.playerData.isCatalogItem) {
            if (!hasValidProductData()) {
                Logger.e("[PlayerBackgroundService : playerToggle] Product informations is invalid.")
                return
            }
        } else if (Application.instance.playerData.isNewsItem) {
            if (!hasValidNewsItemData()) {
                Logger.e("[PlayerBackgroundService : playerToggle] News item informations is invalid.")
                return
            }
        } else if (Application.instance.playerData.isRadio) {
            if (!hasValidRadioData()) {
                Logger.e("[PlayerBackgroundService : playerToggle] Radio informations is invalid.")
                return
            }
        } else if (Application.instance.playerData.isAiChatMessage) {
            if (!hasValidAiChatMessageData()) {
                Logger.e("[PlayerBackgroundService : playerToggle] Ai chat message informations is invalid.")
                return
            }
        }

        if (playerIsPlaying()) {
            playerPause()
            return
        }

        if (Application.instance.playerData.isCatalogItem) {
            if (Application.instance.playerData.isFirstPlayForCurrentProduct) {
                Application.instance.playerData.isFirstPlayForCurrentProduct = false
                playerLoadFromPauseOrFromStart()

                // Load remote bookmarks
                loadRemoteBookmarkList()
            } else {
                playerContinue()
            }
        } else if (Application.instance.playerData.isNewsItem) {
            playerContinue()
        } else if (Application.instance.playerData.isRadio) {
            playerContinue()
        } else if (Application.instance.playerData.isAiChatMessage) {
            playerContinue()
        }
    }

    private fun playerRewind() {

        // Jumps back rewindValue seconds while playing. Example: at 20 s with rewindValue 30,
        // min(20 - 30, duration) gives -10, which playerSeekTo clamps to 0. The elapsed interval
        // is saved first; when not playing, only the notification is refreshed.
        if (Application.instance.playerData.isCatalogItem) {
            if (!hasValidProductData()) {
                Logger.e("[PlayerBackgroundService : playerRewind] Product informations is invalid.")
                return
            }
        } else if (Application.instance.playerData.isNewsItem) {
            if (!hasValidNewsItemData()) {
                Logger.e("[PlayerBackgroundService : playerRewind] News item informations is invalid.")
                return
            }
        } else if (Application.instance.playerData.isRadio) {
            if (!hasValidRadioData()) {
                Logger.e("[PlayerBackgroundService : playerRewind] Radio informations is invalid.")
                return
            }
        } else if (Application.instance.playerData.isAiChatMessage) {
            if (!hasValidAiChatMessageData()) {
                Logger.e("[PlayerBackgroundService : playerRewind] Ai chat message informations is invalid.")
                return
            }
        }

        if (playerIsPlaying()) {
            savePlayerElapsedTime()
            playerSeekTo(min(((playerGetCurrentPosition() / 1000L).toInt() - Application.instance.playerData.rewindValue), (playerGetDuration() / 1000L).toInt()))
        }

        showPlayerNotification()
    }

    private fun playerForward() {

        // Jumps ahead forwardValue seconds while playing. Example: at 65400 ms the position is 65
        // s; with forwardValue 30 and a 90 s duration, min(95, 90) = 90, so playback seeks to
        // 90000 ms. The elapsed interval is saved before the jump.
        if (Application.instance.playerData.isCatalogItem) {
            if (!hasValidProductData()) {
                Logger.e("[PlayerBackgroundService : playerForward] Product informations is invalid.")
                return
            }
        } else if (Application.instance.playerData.isNewsItem) {
            if (!hasValidNewsItemData()) {
                Logger.e("[PlayerBackgroundService : playerForward] News item informations is invalid.")
                return
            }
        } else if (Application.instance.playerData.isRadio) {
            if (!hasValidRadioData()) {
                Logger.e("[PlayerBackgroundService : playerForward] Radio informations is invalid.")
                return
            }
        } else if (Application.instance.playerData.isAiChatMessage) {
            if (!hasValidAiChatMessageData()) {
                Logger.e("[PlayerBackgroundService : playerForward] Ai chat message informations is invalid.")
                return
            }
        }

        if (playerIsPlaying()) {
            savePlayerElapsedTime()
            playerSeekTo(min(((playerGetCurrentPosition() / 1000L).toInt() + Application.instance.playerData.forwardValue), (playerGetDuration() / 1000L).toInt()))
        }

        showPlayerNotification()
    }

    private fun resetPlayer() {
        // Stops, then releases the ExoPlayer, then clears the item fields. The order matters,
        // because playerStop saves the pause and elapsed time from values the later assignments
        // wipe. The media session, the player timer and the service stay alive.
        playerStop()
        destroyPlayer()
        resetElapsedTime()

        Application.instance.playerData.catalogId = 0L
        Application.instance.playerData.catalogType = null
        Application.instance.playerData.chapterId = 0L
        Application.instance.playerData.playerMediaDuration = 0L
        Application.instance.playerData.playerMediaCurrentPosition = 0L

        Application.instance.playerData.product = null
        Application.instance.playerData.chapters = null
        Application.instance.playerData.localPause = null
        Application.instance.playerData.remotePause = null
        Application.instance.playerData.currentChapter = null
        Application.instance.playerData.radioChannel = null
        Application.instance.playerData.newsItem = null
        Application.instance.playerData.aiChatMessage = null
        Application.instance.playerData.playerSeekToTime = -1

        Application.instance.playerData.coverImageBitmap = null
        Application.instance.playerData.isCoverImageBitmapLoaded = false
    }

    private fun resetPlayerProgress() {
        // Zeroes every progress field and posts EventPlayerMediaDataChanged with the zeros.
        Application.instance.playerData.playerMediaCurrentPosition = 0
        Application.instance.playerData.playerMediaDuration = 0
        Application.instance.playerData.playerMediaCurrentPositionInSeconds = 0
        Application.instance.playerData.playerMediaDurationInSeconds = 0
        Application.instance.playerData.playerMediaCurrentProgress = 0
        notifyPlayerMediaDataChanged()
    }

    private fun hasListenedToLastItem(): Boolean {
        // Decides whether the current item is the last one. For catalog items, -1 or the chapter
        // count from getNextIndexToPlay means there is no next chapter; with 5 chapters, either -1
        // or 5 counts as the end, while a missing player or chapter list returns false. Full-shelf
        // news ask the shelf for a next id, list news compare index + 1 with the list size, and
        // radio is never finished. Any other state, including AI chat, returns true.
        if (Application.getInstance().playerData.isCatalogItem) {
            if (Application.getInstance().playerData.player != null &&
                Application.getInstance().playerData.chapters != null
            ) {
                val chapterIndex = Application.getInstance().playerData.chapterIndex
                val nextIndex = ProductChapterHelper.getNextIndexToPlay(
                    chapterIndex,
                    Application.getInstance().playerData.product!!,
                    Application.getInstance().playerData.chapters
                )
                val chapterCount = Application.getInstance().playerData.chapters!!.size
                if (nextIndex == -1) {
                    return true
                } else if (nextIndex == chapterCount) {
                    return true
                }
            }
            return false
        } else if (Application.getInstance().playerData.isNewsItem) {
            if (Application.getInstance().playerData.isFullNewsShelf) {
                val nextNewsItem = MyNewsSystemService.getNextByNewsItemId(Application.getInstance().playerData.newsItemId)
                return nextNewsItem.id <= 0
            } else if (Application.getInstance().playerData.newsItemList != null && Application.getInstance().playerData.newsItemList!!.size > 0) {
                val nextIndex = Application.getInstance().playerData.newsItemIndex + 1
                if (nextIndex == Application.getInstance().playerData.newsItemList!!.size) {
                    return true
                }
            }
            return false
        } else if (Application.getInstance().playerData.isRadio) {
            return false
        }

        return true
    }

    private fun notifyIfFirstListenNews() {
        // Sets the first-news flag once; the check skips the write when it is already set.
        if (!SharedDataHelper.getConsumedFirstNews()) {
            SharedDataHelper.setConsumedFirstNews()
        }
    }

    @Synchronized
    private fun setPlayerStateAndNotify(newPlayerState: PlayerStateEnum) {
        // Stores the new state and posts the matching event in the same synchronized call. Catalog
        // events carry product, chapter, preview flag, play source and download flag; news, radio
        // and AI chat events carry their item and the state. With no type flag set, the state is
        // stored but nothing is posted.
        Application.getInstance().playerData.playerState = newPlayerState
        if (Application.getInstance().playerData.isCatalogItem) {
            EventBus.getDefault().post(
                EventPlayerStateChanged(
                    Application.getInstance().playerData.playerState,
                    Application.getInstance().playerData.product,
                    Application.getInstance().playerData.currentChapter,
                    Application.getInstance().playerData.isPreviewMode,
                    Application.getInstance().playerData.actionPlaySource,
                    Application.getInstance().playerData.isPlayingChapterDownloaded
                )
            )
        } else if (Application.getInstance().playerData.isNewsItem) {
            EventBus.getDefault().post(
                EventPlayerStateChanged(
                    Application.getInstance().playerData.newsItem,
                    Application.getInstance().playerData.playerState
                )
            )
        } else if (Application.getInstance().playerData.isRadio) {
            EventBus.getDefault().post(
                EventPlayerStateChanged(
                    Application.getInstance().playerData.radioChannel,
                    Application.getInstance().playerData.playerState
                )
            )
        } else if (Application.getInstance().playerData.isAiChatMessage) {
            EventBus.getDefault().post(
                EventPlayerStateChanged(
                    Application.getInstance().playerData.aiChatMessage,
                    Application.getInstance().playerData.playerState
                )
            )
        }
    }

    @Synchronized
    private fun notifyEventPlayerStateChanged() {
        // Posts the same events as setPlayerStateAndNotify without changing the state; used to
        // answer STATUS.
        if (Application.getInstance().playerData.isCatalogItem) {
            EventBus.getDefault().post(
                EventPlayerStateChanged(
                    Application.getInstance().playerData.playerState,
                    Application.getInstance().playerData.product,
                    Application.getInstance().playerData.currentChapter,
                    Application.getInstance().playerData.isPreviewMode,
                    Application.getInstance().playerData.actionPlaySource,
                    Application.getInstance().playerData.isPlayingChapterDownloaded
                )
            )
        } else if (Application.getInstance().playerData.isNewsItem) {
            EventBus.getDefault().post(
                EventPlayerStateChanged(
                    Application.getInstance().playerData.newsItem,
                    Application.getInstance().playerData.playerState
                )
            )
        } else if (Application.getInstance().playerData.isRadio) {
            EventBus.getDefault().post(
                EventPlayerStateChanged(
                    Application.getInstance().playerData.radioChannel,
                    Application.getInstance().playerData.playerState
                )
            )
        } else if (Application.getInstance().playerData.isAiChatMessage) {
            EventBus.getDefault().post(
                EventPlayerStateChanged(
                    Application.getInstance().playerData.aiChatMessage,
                    Application.getInstance().playerData.playerState
                )
            )
        }
    }

    @Synchronized
    internal fun notifyPlayerMediaDataChanged() {
        // Posts the progress snapshot from playerData: positions in ms and in seconds, and
        // progress in percent.
        EventBus.getDefault().post(
            EventPlayerMediaDataChanged(
                Application.getInstance().playerData.playerState,
                Application.getInstance().playerData.playerMediaCurrentPosition,
                Application.getInstance().playerData.playerMediaDuration,
                Application.getInstance().playerData.playerMediaCurrentPositionInSeconds.toLong(),
                Application.getInstance().playerData.playerMediaDurationInSeconds,
                Application.getInstance().playerData.playerMediaCurrentProgress
            )
        )
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        // Maps ExoPlayer states to PlayerStateEnum and publishes each one to events and the media
        // session. READY is reported as PLAYING, while ExoPlayer also reaches READY with
        // playWhenReady false; that is why playerIsPlaying checks playWhenReady as well.
        when (playbackState) {
            Player.STATE_IDLE -> {
                Logger.d("[PlayerBackgroundService : onPlayerStateChanged] Estado: STATE_IDLE")
                setPlayerStateAndNotify(PlayerStateEnum.IDLE)
                updateSessionData()
            }

            Player.STATE_BUFFERING -> {
                Logger.d("[PlayerBackgroundService : onPlayerStateChanged] Estado: STATE_BUFFERING")
                setPlayerStateAndNotify(PlayerStateEnum.BUFFERING)
                updateSessionData()
            }

            Player.STATE_ENDED -> {
                Logger.d("[PlayerBackgroundService : onPlayerStateChanged] Estado: STATE_ENDED")
                playerReachEnd()
            }

            Player.STATE_READY -> {
                Logger.d("[PlayerBackgroundService : onPlayerStateChanged] Estado: STATE_READY")
                // A pending start time in seconds is applied at READY, once the duration is known,
                // and playerSeekTo then clears it.
                if (Application.getInstance().playerData.playerSeekToTime >= 0) {
                    playerSeekTo(Application.getInstance().playerData.playerSeekToTime)
                }
                setPlayerStateAndNotify(PlayerStateEnum.PLAYING)
                updateSessionData()
                showPlayerNotification()
            }

            else -> {
                Logger.d("[PlayerBackgroundService : onPlayerStateChanged] Estado: UNKNOWN")
                setPlayerStateAndNotify(PlayerStateEnum.ERROR)
                updateSessionData()
            }
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        // A playback error publishes ERROR and removes the notification, leaving foreground. The
        // player is not released, and a later PLAY prepares fresh media through playerContinue.
        Logger.e("[PlayerBackgroundService : onPlayerError] Player error: ${error.message}")
        setPlayerStateAndNotify(PlayerStateEnum.ERROR)
        updateSessionData()
        removePlayerNotification()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Entry point for every intent. The Action is read with the typed getter on API 33 and
        // later. A null intent, as a START_STICKY restart can deliver, or a missing action skips
        // the dispatch. Every call ends with showPlayerNotification, which calls startForeground
        // when an item and the media session exist and returns early otherwise.
        Logger.d("[PlayerBackgroundService : onStartCommand]")

        if (intent != null) {
            val action: Any?
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                action = intent.getSerializableExtra("action", Action::class.java)
            } else {
                @Suppress("DEPRECATION")
                action = intent.getSerializableExtra("action")
            }

            // Actions without a branch of their own reach the else branch, which only logs them.
            if (action is Action) {
                when (action) {
                    Action.START -> onActionStart(intent)
                    Action.PAUSE -> onActionPause(intent)
                    Action.PLAY -> onActionPlay(intent)
                    Action.STOP -> onActionStop()
                    Action.SAVE -> onActionSave()
                    Action.FORWARD -> onActionForward(intent)
                    Action.REWIND -> onActionRewind(intent)
                    Action.NEXT -> onActionNext()
                    Action.PREVIOUS -> onActionPrevious()
                    Action.STATUS -> onActionStatus()
                    Action.CONTINUE_STARTING -> onActionContinueStarting(intent)
                    Action.CONTINUE_STARTING_FROM_PAUSE -> onActionContinueStartingFromPause(intent)
                    Action.TOGGLE -> onActionToggle(intent)
                    Action.PLAYER_DATA -> onActionPlayerData(intent)
                    Action.GO_TO_CHAPTER_AND_TIME -> onActionGoToChapterAndTime(intent)
                    Action.GO_TO_CHAPTER_ID_AND_TIME -> onActionGoToChapterIdAndTime(intent)
                    Action.GO_TO_PROGRESS -> onActionGoToProgress(intent)
                    Action.GO_TO_POSITION -> onActionGoToPosition(intent)
                    Action.SHOW_SEEK_TIME -> onActionShowSeekTime(intent)
                    Action.TERMINATE -> onActionTerminate(intent)
                    Action.LOAD -> onActionLoad(intent)
                    Action.MEDIA_SESSION_HANDLE_INTENT -> onActionMediaSessionHandleIntent(intent)
                    Action.RESET -> onActionReset()
                    Action.START_SLEEP_TIMER -> onActionStartSleepTimer(intent)
                    Action.CANCEL_SLEEP_TIMER -> onActionCancelSleepTimer()
                    Action.CHANGE_PLAYBACK_SPEED -> onActionChangePlaybackSpeed(intent)
                    Action.ON_APP_IS_IN_BACKGROUND -> onActionOnAppIsInBackground()
                    Action.RELOAD_COVER_IMAGE -> onActionReloadCoverImage()
                    Action.START_FOR_NEWS_ITEM_LIST -> onActionStartForNewsItemList(intent)
                    Action.START_FOR_NEWS_FULL_SHELF -> onActionStartForNewsFullShelf(intent)
                    Action.START_FOR_RADIO -> onActionStartRadio(intent)
                    Action.START_FOR_AI_CHAT_MESSAGE -> onActionStartAiChatMessage(intent)
                    else -> {
                        Logger.e("[PLayerBackGroundService : onStartCommand] Invalid Enum $action")
                    }
                }
            }
        }

        showPlayerNotification()

        // START_STICKY asks the system to recreate the service after it is killed, usually with a
        // null intent, which the check above skips.
        return START_STICKY
    }

    private fun startPlayerTimer() {
        // Starts one repeating Timer per playerData; the null check keeps a recreated service from
        // adding a second one. Each tick fires every 1000 ms on the Timer's own thread and moves
        // to the main dispatcher before calling startPlayerTimerRun.
        Logger.d("[PlayerBackgroundService : startPlayerTimer]")
        if (Application.getInstance().playerData.timer == null) {
            Logger.d("[PlayerBackgroundService : startPlayerTimer] Novo timer")
            Application.getInstance().playerData.timer = Timer()
            Application.getInstance().playerData.timer?.scheduleAtFixedRate(object : TimerTask() {
                override fun run() {
                    launch(Dispatchers.Main) {
                        this@PlayerBackgroundService.startPlayerTimerRun()
                    }
                }
            }, 0, 1000L)
        }
    }

    internal fun createNewPause(ignorePauseState: Boolean) {
        // Writes a pause for the current catalog chapter at the stored position in seconds;
        // preview mode never writes. While playing, a pause is always written. While paused, one
        // is written only when ignorePauseState is false, so with true an item whose pause was
        // stored when it was paused gets no second entry. News, radio and AI chat write nothing.
        Logger.d("[PlayerBackgroundService : createNewPause]")

        if (Application.getInstance().playerData.isPreviewMode) {
            return
        }

        if (playerIsPlaying()) {
            if (Application.getInstance().playerData.isCatalogItem) {
                saveNewLocalAndRemotePause(
                    Application.getInstance().playerData.chapterId,
                    Application.getInstance().playerData.playerMediaCurrentPositionInSeconds
                )
            } else if (Application.getInstance().playerData.isNewsItem) {
            } else if (Application.getInstance().playerData.isRadio) {
            } else if (Application.getInstance().playerData.isAiChatMessage) {
            }
        } else if (!ignorePauseState && playerIsPaused()) {
            // Paused catalog item with ignorePauseState false: a pause is written at the stored
            // position.
            if (Application.getInstance().playerData.isCatalogItem) {
                saveNewLocalAndRemotePause(
                    Application.getInstance().playerData.chapterId,
                    Application.getInstance().playerData.playerMediaCurrentPositionInSeconds
                )
            } else if (Application.getInstance().playerData.isNewsItem) {
            } else if (Application.getInstance().playerData.isRadio) {
            } else if (Application.getInstance().playerData.isAiChatMessage) {
            }
        }
    }

    private fun saveNewLocalAndRemotePause(chapterId: Long, pauseTimeInSeconds: Int) {
        // Builds a LocalPause for the catalog with the current timestamp and customer token,
        // inserts it into PauseRepository and uploads it by its new row id in the background.
        // Invalid product data and non-catalog items return early, and a catalogId or chapterId of
        // 0 writes nothing.
        Logger.d("[PlayerBackgroundService : saveNewLocalAndRemotePause]")

        if (Application.getInstance().playerData.isCatalogItem) {
            if (!hasValidProductData()) {
                Logger.e("[PlayerBackgroundService : saveNewLocalAndRemotePause] Product informations is invalid.")
                return
            }
        } else if (Application.getInstance().playerData.isNewsItem) {
            return
        } else if (Application.getInstance().playerData.isRadio) {
            return
        } else if (Application.getInstance().playerData.isAiChatMessage) {
            return
        }

        if (Application.getInstance().playerData.catalogId > 0 && chapterId > 0) {
            val newPause = LocalPause(
                0L,
                chapterId,
                Application.getInstance().playerData.catalogId,
                Application.getInstance().playerData.catalogType,
                pauseTimeInSeconds,
                DateTime.getCurrentDateTime(),
                CustomerHelper.getToken(),
                false,
                "audio",
                0L,
                "not-set",
                HashMap<String, String>(),
                DateTime.getCurrentDateTime()
            )

            // savePauseRemote receives the row id returned by add, so the local row exists before
            // the upload starts.
            val id = PauseRepository.add(newPause)

            savePauseRemote(id)

            Logger.d("[PlayerBackgroundService : createNewPause] New pause saved: $newPause")
        }
    }

    private fun savePauseRemote(pauseId: Long) {
        Logger.d("[PlayerBackgroundService : savePauseRemote]")

        // The upload runs on IO and is not awaited.
        launch(Dispatchers.IO) {
            savePauseRemoteBody(pauseId)
        }
    }

    private fun destroyPlayerTimer() {
        // Cancels the repeating tick and clears the reference, so startPlayerTimer can create a
        // new timer later.
        Logger.d("[PlayerBackgroundService : destroyPlayerTimer]")
        Application.getInstance().playerData.timer?.cancel()
        Application.getInstance().playerData.timer = null
    }

    private fun destroyPlayer() {
        // Stop, release, then null: release frees the player's decoder and network resources, and
        // the null makes playerPlay build a new instance next time.
        Logger.d("[PlayerBackgroundService : destroyPlayer]")
        Application.getInstance().playerData.player?.stop()
        Application.getInstance().playerData.player?.release()
        Application.getInstance().playerData.player = null
    }

    private fun destroyMediaSession() {
        // Metadata and state are cleared before the session is deactivated and released, so
        // controllers last see an empty session.
        if (Application.getInstance().playerData.mediaSession != null) {
            clearMediaSession()

            Application.getInstance().playerData.mediaSession?.isActive = false

            Application.getInstance().playerData.mediaSession?.release()
            Application.getInstance().playerData.mediaSession = null
        }
    }

    private fun clearMediaSession() {
        // Sets blank metadata and STATE_NONE with no actions, for when the session should not show
        // any item.
        if (Application.getInstance().playerData.mediaSession != null) {
            val mediaMetadata = MediaMetadataCompat.Builder()
            Application.getInstance().playerData.mediaSession?.setMetadata(mediaMetadata.build())
            Application.getInstance().playerData.mediaSession?.setPlaybackState(
                PlaybackStateCompat.Builder()
                    .setState(PlaybackStateCompat.STATE_NONE, 0, 0f)
                    .setActions(0)
                    .build()
            )
        }
    }

    private fun showPlayerNotification() {
        // Builds the media notification and puts the service in the foreground with it. It returns
        // early when the current type's item object is missing or there is no media session,
        // because MediaStyle needs the session token. The five actions are added in a fixed order
        // (rewind, previous, play/pause, next, close), and the compact view refers to them by
        // those positions.
        if (
            (if (Application.instance.playerData.isCatalogItem) Application.instance.playerData.product == null
            else if (Application.instance.playerData.isNewsItem) Application.instance.playerData.newsItem == null
            else if (Application.instance.playerData.isRadio) Application.instance.playerData.radioChannel == null
            else Application.instance.playerData.isAiChatMessage && Application.instance.playerData.aiChatMessage == null) ||
            Application.instance.playerData.mediaSession == null
        ) return

        val icStatName: Int = R.drawable.ic_stat_name
        val currentTime = System.currentTimeMillis()
        var buttonIcon: Int = 0

        // A new builder is created on every call and stored in playerData. The built notification
        // is stored separately in playerNotification, which updatePlayerNotification checks.
        Application.instance.playerData.notification = NotificationCompat.Builder(this, ChannelEnum.PLAYER_SERVICE.toString())

        Application.instance.playerData.notification?.apply {
            // setOnlyAlertOnce keeps this notification, rebuilt many times per item, from sounding
            // or vibrating again.
            setOnlyAlertOnce(true)

            setSmallIcon(icStatName)

            if (Application.instance.playerData.isCatalogItem)
                setTicker(Application.instance.playerData.product!!.title)
            else if (Application.instance.playerData.isNewsItem)
                setTicker(Application.instance.playerData.newsItem!!.title)
            else if (Application.instance.playerData.isRadio)
                setTicker(Application.instance.playerData.radioChannel!!.title)
            else if (Application.instance.playerData.isAiChatMessage)
                setTicker("assistant.example")

            setWhen(currentTime)
            setShowWhen(false)

            setAutoCancel(false)

            // The tint comes from the current theme's notification background color resource.
            setColor(Kite.color[Application.instance.appData.currentTheme.notificationBackgroundColor])

            // Marked ongoing only while playing.
            if (playerIsPlaying()) {
                setOngoing(true)
            } else {
                setOngoing(false)
            }

            if (Application.instance.playerData.isCatalogItem)
                setContentTitle(Application.instance.playerData.product!!.title)
            else if (Application.instance.playerData.isNewsItem)
                setContentTitle(Application.instance.playerData.newsItem!!.title)
            else if (Application.instance.playerData.isRadio) {
                // With now-playing data enabled, radio shows the current song title and artist
                // instead of the category and channel title.
                if (Application.instance.appData.hasRadioNowPlaying)
                    setContentTitle(Application.instance.playerData.radioSongTitle)
                else
                    setContentTitle(Application.instance.playerData.radioChannel!!.categoryTitle)
            } else if (Application.instance.playerData.isAiChatMessage)
                setContentTitle("assistant.example")

            setVisibility(NotificationCompat.VISIBILITY_PUBLIC)

            val bitmapOptions = BitmapFactory.Options()

            bitmapOptions.inJustDecodeBounds = true

            setLargeIcon(
                BitmapFactory.decodeResource(
                    resources,
                    R.drawable.ic_product_placeholder,
                    bitmapOptions
                )
            )

            if (Application.instance.playerData.isCatalogItem) {
                if (Application.instance.playerData.isPreviewMode)
                    setContentText(Kite.string[R.string.preview])
                else if (Application.instance.playerData.currentChapter != null)
                    setContentText(Application.instance.playerData.currentChapter!!.title)
                else
                    setContentText("")
            } else if (Application.instance.playerData.isNewsItem)
                setContentText(Application.instance.playerData.newsItem!!.title)
            else if (Application.instance.playerData.isRadio) {
                if (Application.instance.appData.hasRadioNowPlaying)
                    setContentText(Application.instance.playerData.radioSongArtist)
                else
                    setContentText(Application.instance.playerData.radioChannel!!.title)
            }
            else if (Application.instance.playerData.isAiChatMessage)
                setContentText("assistant.example")

            //rewind action
            val pendingIntentForRewindAction: PendingIntent
            // Each button reuses the intent factories above, so a tap reaches onStartCommand like
            // any other command.
            val actionIntentRewind = newIntentToRewind(applicationContext, 30)

            // Radio passes icon 0 for the rewind, previous and next buttons.
            buttonIcon = if (Application.instance.playerData.isRadio)
                0
            else
                R.drawable.ic_player_notification_rewind

            // Every button uses request code 1. Giving each a distinct Intent action keeps their
            // PendingIntents apart, because PendingIntent matching compares the action but ignores
            // extras. Without it, each getService call would match the same PendingIntent.
            actionIntentRewind.action = PlayerBackgroundService.Action.REWIND.toString()

            pendingIntentForRewindAction =
                PendingIntent.getService(applicationContext, 1, actionIntentRewind, Utils.getPendingIntentFlag())

            val rewindAction =
                NotificationCompat.Action.Builder(
                    buttonIcon,
                    Kite.string[R.string.accessibility_player_button_jump_back],
                    pendingIntentForRewindAction
                ).build()

            addAction(rewindAction)

            //previous action
            val pendingIntentForPreviousAction: PendingIntent
            val actionIntentPrevious = newIntentToPrevious(applicationContext)

            buttonIcon = if (Application.instance.playerData.isRadio)
                0
            else
                R.drawable.ic_player_notification_previous

            actionIntentPrevious.action = PlayerBackgroundService.Action.PREVIOUS.toString()

            pendingIntentForPreviousAction =
                PendingIntent.getService(applicationContext, 1, actionIntentPrevious, Utils.getPendingIntentFlag())

            val previousAction =
                NotificationCompat.Action.Builder(
                    buttonIcon,
                    Kite.string[R.string.accessibility_player_button_skip_previous],
                    pendingIntentForPreviousAction
                ).build()

            addAction(previousAction)

            //play/pause action
            val pendingIntentForPlayPauseAction: PendingIntent
            val playPauseActionIcon: Int
            val playPauseActionName: String
            val actionIntentPlayPause: Intent

            // The middle button reflects playerIsPlaying at build time, so the notification must
            // be rebuilt after each state change for the button to switch.
            if (playerIsPlaying()) {
                actionIntentPlayPause = newIntentToPause(applicationContext, true)
                actionIntentPlayPause.action = PlayerBackgroundService.Action.PAUSE.toString()

                playPauseActionIcon = R.drawable.ic_player_notification_pause
                playPauseActionName = Kite.string[R.string.player_notification_action_pause]
            } else {
                actionIntentPlayPause = newIntentToPlay(applicationContext, ActionPlaySourceEnum.PLAYER_FRAGMENT)
                actionIntentPlayPause.action = PlayerBackgroundService.Action.PLAY.toString()

                playPauseActionIcon = R.drawable.ic_player_notification_play
                playPauseActionName = Kite.string[R.string.player_notification_action_play]
            }

            pendingIntentForPlayPauseAction =
                PendingIntent.getService(applicationContext, 1, actionIntentPlayPause, Utils.getPendingIntentFlag())

            val playPauseAction =
                NotificationCompat.Action.Builder(
                    playPauseActionIcon,
                    playPauseActionName,
                    pendingIntentForPlayPauseAction
                ).build()

            addAction(playPauseAction)


            //next action
            val pendingIntentForNextAction: PendingIntent
            val actionIntentNext = newIntentToNext(applicationContext)

            buttonIcon = if (Application.instance.playerData.isRadio)
                0
            else
                R.drawable.ic_player_notification_next

            actionIntentNext.action = PlayerBackgroundService.Action.NEXT.toString()

            pendingIntentForNextAction =
                PendingIntent.getService(applicationContext, 1, actionIntentNext, Utils.getPendingIntentFlag())

            val nextAction =
                NotificationCompat.Action.Builder(
                    buttonIcon,
                    Kite.string[R.string.accessibility_player_button_skip_next],
                    pendingIntentForNextAction
                ).build()

            addAction(nextAction)

            //terminate action
            val pendingIntentForTerminateAction: PendingIntent
            // The close button sends TERMINATE, which tears everything down and stops the service.
            val actionIntentTerminate = newIntentToTerminate(applicationContext)

            actionIntentTerminate.action = PlayerBackgroundService.Action.TERMINATE.toString()

            pendingIntentForTerminateAction =
                PendingIntent.getService(applicationContext, 1, actionIntentTerminate, Utils.getPendingIntentFlag())

            val terminateAction =
                NotificationCompat.Action.Builder(
                    R.drawable.ic_player_notification_close,
                    Kite.string[R.string.player_notification_action_stop],
                    pendingIntentForTerminateAction
                ).build()

            addAction(terminateAction)

            // The loaded cover replaces the large icon once loadProductCoverImage has stored it.
            if (Application.instance.playerData.coverImageBitmap != null)
                setLargeIcon(Application.instance.playerData.coverImageBitmap)

            val mediaStyle: MediaStyle = MediaStyle()

            mediaStyle.setMediaSession(Application.instance.playerData.mediaSession!!.sessionToken)

            // Previous and next, at positions 1 and 3, appear only in the expanded notification.
            mediaStyle.setShowActionsInCompactView(0, 2, 4) // rewind, pause/play, stop

            setStyle(mediaStyle)

            // Tapping the notification opens the player screen for the current listId through an
            // activity PendingIntent.
            val nIntent = PlayerActivity.newIntent(Application.instance, Application.instance.playerData.listId)
            setContentIntent(PendingIntent.getActivity(Application.instance, 51789, nIntent, Utils.getPendingIntentFlag()))

            Application.instance.playerData.playerNotification = build()
        }

        // startForeground both posts the notification and keeps the service in the foreground; any
        // exception is caught and logged.
        try {
            startForeground(NotificationEnum.PLAYER_MEDIA_CONTROLS.id, Application.instance.playerData.playerNotification)
        } catch (ex: Exception) {
            Logger.e("[PlayerBackgroundService : showPlayerNotification] Failed to start service (startForeground)")

            ex.printStackTrace()
        }
    }

    fun updatePlayerNotification() {
        // Rebuilds only after a notification has been built once, so this never puts the service
        // in the foreground for the first time.
        if (Application.instance.playerData.playerNotification != null)
            showPlayerNotification()
    }

    private fun removePlayerNotification() {
        // STOP_FOREGROUND_REMOVE ends the foreground state and removes the notification; the
        // service itself keeps running.
        Logger.d("[PlayerBackgroundService : removePlayerNotification]")

        stopForeground(STOP_FOREGROUND_REMOVE)
    }

    private fun savePlayerElapsedTime() {
        // Turns the tracked listening interval into queued events, then resets it. Catalog items
        // write an elapsed event with elapsedTime and progress, plus a consumption event from the
        // start to the end position in seconds; news items write only the consumption event.
        // Invalid data, a logged-out customer or preview mode reset the counters without writing.
        // Radio and AI chat write nothing and keep the counters.
        if (Application.instance.playerData.isCatalogItem) {
            if (!hasValidProductData()) {
                Logger.e("[PlayerBackgroundService : savePlayerElapsedTime] Product informations is invalid.")

                resetElapsedTime()

                return
            }
            if (!CustomerHelper.isLogged()) {
                Logger.e("[PlayerBackgroundService : savePlayerElapsedTime] Customer informations is invalid.")

                resetElapsedTime()

                return
            }
            if (Application.instance.playerData.isPreviewMode) {
                Logger.e("[PlayerBackgroundService : savePlayerElapsedTime] Cannot save consumption on preview mode.")

                resetElapsedTime()

                return
            }

            val elapsedParams = HashMap<String, String>()
            var event: Event?

            elapsedParams["catalog-id"] = Application.instance.playerData.product!!.catalogId.toString()
            elapsedParams["chapter-id"] = Application.instance.playerData.chapterId.toString()
            elapsedParams["event-at"] = DateTime.getCurrentTimestampInSecondsAsString()
            elapsedParams["progress"] = Application.instance.playerData.playerMediaCurrentProgress.toString()
            elapsedParams["token"] = CustomerHelper.getToken()
            elapsedParams["source"] = "android"
            elapsedParams["duration"] = Application.instance.playerData.elapsedTime.toString()

            event = EventHelper.createWithData("elapsed", elapsedParams)

            // Events go only to EventRepository; this method does no network work itself.
            EventRepository.insert(event)

            val startPosition = Application.instance.playerData.playerElapsedTimeStartPosition
            val endPosition = Application.instance.playerData.playerElapsedTimeEndPosition

            // Example: start 120 and end 300 seconds give a consumption event for 120 to 300. An
            // end of 0, its value until storeConsumptionEnd has copied a position, skips the
            // event.
            if (endPosition > 0) {
                val consumptionParams = HashMap<String, String>()

                consumptionParams["token"] = CustomerHelper.getToken()
                consumptionParams["active-subscription-id"] = CustomerHelper.getSubscriptionId().toString()
                consumptionParams["content-consumption-source-id"] = (::contentConsumptionSourceId).get().toString()
                consumptionParams["source-id"] = Application.instance.playerData.product!!.catalogId.toString()
                consumptionParams["source-chapter-id"] = Application.instance.playerData.chapterId.toString()
                // A new UUID per event gives each consumption record its own unique-id.
                consumptionParams["unique-id"] = UUID.randomUUID().toString()
                consumptionParams["event-at"] = DateTime.getCurrentTimestampInMillisecondsAsString()
                consumptionParams["start-position"] = startPosition.toString()
                consumptionParams["end-position"] = endPosition.toString()
                consumptionParams["total-size"] = Application.instance.playerData.playerMediaDurationInSeconds.toString()
                consumptionParams["chapter-file"] = ""
                consumptionParams["chapter-revision"] = Application.instance.playerData.currentChapter?.revision.toString()

                if (Application.instance.playerData.isPreviewMode)
                    consumptionParams["is-preview"] = "yes"
                else
                    consumptionParams["is-preview"] = "no"

                event = EventHelper.createWithData("consumption", consumptionParams)

                EventRepository.insert(event)

                Logger.i("[PlayerBackgroundService : savePlayerElapsedTime] Consumption event: $event")
            } else {
                Logger.w("[PlayerBackgroundService : savePlayerElapsedTime] Consumption event ignored because consumption end is zero")
            }

            // Reset after writing, so the next event starts a new interval.
            resetElapsedTime()
        } else if (Application.instance.playerData.isNewsItem) {
            if (!hasValidNewsItemData()) {
                Logger.e("[PlayerBackgroundService : savePlayerElapsedTime] News informations is invalid.")

                resetElapsedTime()

                return
            }
            if (!CustomerHelper.isLogged()) {
                Logger.e("[PlayerBackgroundService : savePlayerElapsedTime] Customer informations is invalid.")

                resetElapsedTime()

                return
            }
            if (Application.instance.playerData.isPreviewMode) {
                Logger.e("[PlayerBackgroundService : savePlayerElapsedTime] Cannot save consumption on preview mode.")

                resetElapsedTime()

                return
            }

            // News consumption uses the news item id as source id and "0" for the chapter fields.
            val startPosition = Application.instance.playerData.playerElapsedTimeStartPosition
            val endPosition = Application.instance.playerData.playerElapsedTimeEndPosition

            if (endPosition > 0) {
                val consumptionParams = HashMap<String, String>()

                consumptionParams["token"] = CustomerHelper.getToken()
                consumptionParams["active-subscription-id"] = CustomerHelper.getSubscriptionId().toString()
                consumptionParams["content-consumption-source-id"] = (::newsContentConsumptionSourceId).get().toString()
                consumptionParams["source-id"] = Application.instance.playerData.newsItemId.toString()
                consumptionParams["source-chapter-id"] = "0"
                consumptionParams["unique-id"] = UUID.randomUUID().toString()
                consumptionParams["event-at"] = DateTime.getCurrentTimestampInMillisecondsAsString()
                consumptionParams["start-position"] = startPosition.toString()
                consumptionParams["end-position"] = endPosition.toString()
                consumptionParams["total-size"] = Application.instance.playerData.playerMediaDurationInSeconds.toString()
                consumptionParams["chapter-file"] = ""
                consumptionParams["chapter-revision"] = "0"

                if (Application.instance.playerData.isPreviewMode)
                    consumptionParams["is-preview"] = "yes"
                else
                    consumptionParams["is-preview"] = "no"

                val event = EventHelper.createWithData("consumption", consumptionParams)

                EventRepository.insert(event)

                Logger.i("[PlayerBackgroundService : savePlayerElapsedTime] Consumption event: $event")
            } else {
                Logger.w("[PlayerBackgroundService : savePlayerElapsedTime] Consumption event ignored because consumption end is zero")
            }

            resetElapsedTime()
        }
    }

    override fun onCreate() {
        // The media session is created first, because showPlayerNotification returns early without
        // it. The player timer started here runs until terminatePlayer destroys it.
        super.onCreate()

        Logger.d("[PlayerBackgroundService : onCreate]")

        createMediaSession()
        createAudioManager()
        createTelephonyManager()
        startPlayerTimer()
    }


    private fun setPlaybackSpeed(playbackSpeed: Float) {

        Application.instance.playerData.playbackSpeed = playbackSpeed
    }

    private fun resetPlaybackSpeed() {

        // Radio and kids mode always play at 1x; other items start at the speed saved in
        // SharedDataHelper.
        if (!Application.instance.playerData.isRadio && !ApplicationDataHelper.isKidsMode()) {

            setPlaybackSpeed(SharedDataHelper.getPlayerSpeedValue())
        }
        else {

            setPlaybackSpeed(1f)
        }
    }


    /* Media Session */
    private fun createMediaSession() {

        // The session gets an immutable broadcast PendingIntent for ACTION_MEDIA_BUTTON as its
        // media button receiver. Button presses reach the callback below, which maps them onto the
        // same player routines the intents use.
        Logger.d("[PlayerBackgroundService : createMediaSession]")

        // Create the Media Session
        val pendingIntent = PendingIntent.getBroadcast(
            this,
            0,
            Intent(Intent.ACTION_MEDIA_BUTTON),
            PendingIntent.FLAG_IMMUTABLE
        )

        Application.instance.playerData.mediaSession = MediaSessionCompat(this, "PlayerBackgroundService", null, pendingIntent)

        // Transport controls from the system, the lock screen or a connected device call the
        // player routines directly, without setting a play source.
        Application.instance.playerData.mediaSession?.setCallback(object : MediaSessionCompat.Callback() {

            override fun onPlay() {

                Logger.i("[PlayerBackgroundService : onPlay] Ação recebida: Play")

                playerContinue()
            }

            override fun onPause() {

                Logger.i("[PlayerBackgroundService : onPause] Ação recebida: Pause")

                playerPause()
            }

            override fun onStop() {

                Logger.i("[PlayerBackgroundService : onStop] Ação recebida: Stop")

                playerStop()
            }

            override fun onSeekTo(pos: Long) {

                Logger.i("[PlayerBackgroundService : onSeekTo] Ação recebida: SeekTo")

                // The received value goes to playerGoToPosition, which acts only while paused and
                // only for values from 0 to 100.
                playerGoToPosition(pos.toInt())
            }

            override fun onFastForward() {

                Logger.i("[PlayerBackgroundService : onFastForward] Ação recebida: FastForward")

                playerForward()
            }

            override fun onRewind() {

                Logger.i("[PlayerBackgroundService : onRewind] Ação recebida: Rewind")

                playerRewind()
            }

            override fun onSkipToNext() {

                Logger.i("[PlayerBackgroundService : onSkipToNext] Ação recebida: SkipToNext")

                playerNext()
            }

            override fun onSkipToPrevious() {

                Logger.i("[PlayerBackgroundService : onSkipToPrevious] Ação recebida: SkipToPrevious")

                playerPrevious()
            }

            override fun onMediaButtonEvent(mediaButtonEvent: Intent): Boolean {

                Logger.d("[PlayerBackgroundService : onMediaButtonEvent]")

                val action = mediaButtonEvent.action

                if (Intent.ACTION_MEDIA_BUTTON == action) {

                    val keyEvent: KeyEvent? = mediaButtonEvent.parcelable(Intent.EXTRA_KEY_EVENT)

                    // Only ACTION_UP triggers an action, so a press is handled once rather than on
                    // both down and up.
                    if (keyEvent != null && keyEvent.action == KeyEvent.ACTION_UP)
                        when (keyEvent.keyCode) {

                            KeyEvent.KEYCODE_HEADSETHOOK -> { Logger.i("[PlayerBackgroundService : onMediaButtonEvent] Ação recebida: HeadsetHook"); playerToggle() }
                            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> { Logger.i("[PlayerBackgroundService : onMediaButtonEvent] Ação recebida: PlayPause"); playerToggle() }
                            KeyEvent.KEYCODE_MEDIA_PLAY -> { Logger.i("[PlayerBackgroundService : onMediaButtonEvent] Ação recebida: Play"); playerContinue() }
                            KeyEvent.KEYCODE_MEDIA_PAUSE -> { Logger.i("[PlayerBackgroundService : onMediaButtonEvent] Ação recebida: Pause"); playerPause() }
                            KeyEvent.KEYCODE_MEDIA_STOP -> { Logger.i("[PlayerBackgroundService : onMediaButtonEvent] Ação recebida: Stop"); playerStop() }
                            KeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> { Logger.i("[PlayerBackgroundService : onMediaButtonEvent] Ação recebida: FastForward"); playerForward() }
                            KeyEvent.KEYCODE_MEDIA_STEP_FORWARD -> { Logger.i("[PlayerBackgroundService : onMediaButtonEvent] Ação recebida: StepForward"); playerForward() }
                            KeyEvent.KEYCODE_MEDIA_SKIP_FORWARD -> { Logger.i("[PlayerBackgroundService : onMediaButtonEvent] Ação recebida: SkipForward"); playerForward() }
                            KeyEvent.KEYCODE_MEDIA_REWIND -> { Logger.i("[PlayerBackgroundService : onMediaButtonEvent] Ação recebida: Rewind"); playerRewind() }
                            // The next and previous keys act only while playing.
                            KeyEvent.KEYCODE_MEDIA_NEXT -> { Logger.i("[PlayerBackgroundService : onMediaButtonEvent] Ação recebida: Next"); if(playerIsPlaying()) playerNext() }
                            KeyEvent.KEYCODE_MEDIA_PREVIOUS -> { Logger.i("[PlayerBackgroundService : onMediaButtonEvent] Ação recebida: Previous"); if(playerIsPlaying()) playerPrevious() }
                        }

                    // Key events, both down and up, are consumed here so the base class does not
                    // dispatch the same press to onPlay/onPause and the other callbacks as well.
                    if (keyEvent != null)
                        return true
                }

                // Intents without a key event are left to MediaSessionCompat.
                return super.onMediaButtonEvent(mediaButtonEvent)
            }

        })

        // The session must be active for media buttons and controllers to reach it.
        Application.instance.playerData.mediaSession?.isActive = true
    }

    private fun createAudioManager() {

        // Stores the system AudioManager once; requestAudioFocus fetches and stores it again on
        // every call.
        Logger.d("[PlayerBackgroundService : createAudioManager]")

        if (Application.instance.playerData.audioManager == null) {

            // Create the Audio Manager
            Application.instance.playerData.audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
        }
    }

    @Suppress("unused")
    private fun destroyAudioManager() {

        // Only drops the reference. Focus is given up separately in removeAudioFocus, which
        // terminatePlayer runs before this.
        Logger.d("[PlayerBackgroundService : destroyAudioManager]")

        if (Application.instance.playerData.audioManager != null) {

            Application.instance.playerData.audioManager = null
        }
    }

    // TODO Make this function work in new Android version
    @Suppress("DEPRECATION")
    private fun createTelephonyManager() {

        // Registers a call-state listener so that an active call pauses playback and the end of
        // the call resumes it. From API 31 on it returns before registering anything, so the call
        // pause applies only to older versions. isPlayWhenEndCall records whether playback was
        // running when the call started.
        Logger.d("[PlayerBackgroundService : createTelephonyManager]")

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

            Logger.d("[PlayerBackgroundService : createTelephonyManager] Not available in this android version")

            return
        }

        if (Application.instance.playerData.telephonyManager == null) {

            Application.instance.playerData.telephonyManager = getSystemService(TELEPHONY_SERVICE) as TelephonyManager

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {

                // The listener is stored in playerData and then registered with the
                // TelephonyManager to receive call states.
                Application.instance.playerData.phoneStateListener = object : PhoneStateListener() {

                    @Deprecated("Deprecated in Java")
                    override fun onCallStateChanged(state: Int, incomingNumber: String) {

                        super.onCallStateChanged(state, incomingNumber)

                        Logger.d("[PlayerBackgroundService : onCallStateChanged] Estado da ligação: $state")

                        when (state) {

                            // OFFHOOK means a call is active; only an item that was playing is
                            // marked for resuming.
                            TelephonyManager.CALL_STATE_OFFHOOK -> {

                                if(playerIsPlaying()) {

                                    Application.instance.playerData.isPlayWhenEndCall = true

                                    playerPause()

                                    Logger.d("[PlayerBackgroundService : createTelephonyManager] Recebeu a ligação e pausou")
                                }
                                else { Application.instance.playerData.isPlayWhenEndCall = false }
                            }
                            // IDLE means no call. Playback resumes only if the call interrupted
                            // it, and the mark is cleared first so a later IDLE does nothing.
                            TelephonyManager.CALL_STATE_IDLE -> {

                                if(Application.instance.playerData.isPlayWhenEndCall) {

                                    Application.instance.playerData.isPlayWhenEndCall = false

                                    playerContinue()

                                    Logger.d("[PlayerBackgroundService : createTelephonyManager] Terminou a ligação")
                                }
                            }
                        }
                    }
                }

                Application.instance.playerData.phoneStateListener?.let {
                    // LISTEN_CALL_STATE delivers onCallStateChanged for every call state change;
                    // destroyTelephonyManager unregisters it with LISTEN_NONE.
                    Application.instance.playerData.telephonyManager?.listen(it, PhoneStateListener.LISTEN_CALL_STATE)
                }
            }
            else {

                Application.instance.playerData.telephonyManager?.registerTelephonyCallback(

                    mainExecutor,

                    object : TelephonyCallback(), TelephonyCallback.CallStateListener {

                        override fun onCallStateChanged(state: Int) {

                            Logger.d("[PlayerBackgroundService : onCallStateChanged] Estado da ligação: $state")

                            when (state) {

                                TelephonyManager.CALL_STATE_OFFHOOK -> {

                                    if(playerIsPlaying()) {

                                        Application.instance.playerData.isPlayWhenEndCall = true

                                        playerPause()

                                        Logger.d("[PlayerBackgroundService : createTelephonyManager] Recebeu a ligação e pausou")
                                    }
                                    else { Application.instance.playerData.isPlayWhenEndCall = false }
                                }
                                TelephonyManager.CALL_STATE_IDLE -> {

                                    if(Application.instance.playerData.isPlayWhenEndCall) {

                                        Application.instance.playerData.isPlayWhenEndCall = false

                                        playerContinue()

                                        Logger.d("[PlayerBackgroundService : createTelephonyManager] Terminou a ligação")
                                    }
                                }
                            }
                        }

                    }
                )
            }
        }
    }

    @Suppress("unused")
    private fun destroyTelephonyManager() {

        // Unregisters the pre-API-31 listener with LISTEN_NONE before dropping the manager
        // reference.
        Logger.d("[PlayerBackgroundService : destroyTelephonyManager]")

        Application.instance.playerData.phoneStateListener?.let {
            Application.instance.playerData.telephonyManager?.listen(it, PhoneStateListener.LISTEN_NONE)
        }

        Application.instance.playerData.telephonyManager = null
    }

    fun updateSessionData() {

        // Copies playerState and item metadata into the media session. Catalog, radio and news
        // items get a playback state, but only catalog items get artist, album, title, duration
        // and cover; radio and news get empty metadata. With no product and neither radio nor
        // news, the session is cleared instead.
        Logger.d("[PlayerBackgroundService : updateSessionData]")

        if (Application.instance.playerData.mediaSession != null) {

            if ((Application.instance.playerData.product != null || Application.instance.playerData.isRadio || Application.instance.playerData.isNewsItem)) {

                // Set the playing state
                when (Application.instance.playerData.playerState) {

                    // Speed is reported as 0, so controllers do not move the position forward
                    // between updates. Only playing, buffering and paused carry the current
                    // position.
                    PlayerStateEnum.PLAYING -> {

                        Application.instance.playerData.mediaSession?.setPlaybackState(

                            PlaybackStateCompat.Builder()

                                .setState(
                                    PlaybackStateCompat.STATE_PLAYING,
                                    Application.instance.playerData.playerMediaCurrentPosition,
                                    0F
                                )
                                .setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE)
                                .build()
                        )
                    }
                    PlayerStateEnum.BUFFERING -> {

                        Application.instance.playerData.mediaSession?.setPlaybackState(

                            PlaybackStateCompat.Builder()

                                .setState(
                                    PlaybackStateCompat.STATE_BUFFERING,
                                    Application.instance.playerData.playerMediaCurrentPosition,
                                    0F
                                )
                                .setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE)
                                .build()
                        )
                    }
                    // ERROR, STARTING and IDLE all report STATE_NONE at position 0. ERROR offers
                    // the play action; STARTING and IDLE offer pause.
                    PlayerStateEnum.ERROR -> {

                        Application.instance.playerData.mediaSession?.setPlaybackState(

                            PlaybackStateCompat.Builder()

                                .setState(PlaybackStateCompat.STATE_NONE, 0, 0F)
                                .setActions(PlaybackStateCompat.ACTION_PLAY)
                                .build()
                        )
                    }
                    PlayerStateEnum.PAUSED -> {

                        Application.instance.playerData.mediaSession?.setPlaybackState(

                            PlaybackStateCompat.Builder()
                                .setState(
                                    PlaybackStateCompat.STATE_PAUSED,
                                    Application.instance.playerData.playerMediaCurrentPosition,
                                    0F
                                )
                                .setActions(PlaybackStateCompat.ACTION_PLAY)
                                .build()
                        )
                    }
                    PlayerStateEnum.STARTING -> {

                        Application.instance.playerData.mediaSession?.setPlaybackState(

                            PlaybackStateCompat.Builder()

                                .setState(PlaybackStateCompat.STATE_NONE, 0, 0F)
                                .setActions(PlaybackStateCompat.ACTION_PAUSE)
                                .build()
                        )
                    }
                    PlayerStateEnum.IDLE -> {

                        Application.instance.playerData.mediaSession?.setPlaybackState(

                            PlaybackStateCompat.Builder()

                                .setState(PlaybackStateCompat.STATE_NONE, 0, 0F)
                                .setActions(PlaybackStateCompat.ACTION_PAUSE)
                                .build()
                        )
                    }
                    // STOPPED and TERMINATED both become STATE_STOPPED at 0 with the play action.
                    PlayerStateEnum.STOPPED -> {

                        Application.instance.playerData.mediaSession?.setPlaybackState(

                            PlaybackStateCompat.Builder()

                                .setState(PlaybackStateCompat.STATE_STOPPED, 0, 0F)
                                .setActions(PlaybackStateCompat.ACTION_PLAY)
                                .build()
                        )
                    }
                    PlayerStateEnum.TERMINATED -> {

                        Application.instance.playerData.mediaSession?.setPlaybackState(

                            PlaybackStateCompat.Builder()

                                .setState(PlaybackStateCompat.STATE_STOPPED, 0, 0F)
                                .setActions(PlaybackStateCompat.ACTION_PLAY)
                                .build()
                        )
                    }
                }

                // Set the metadata
                val builder = MediaMetadataCompat.Builder()

                if (!Application.instance.playerData.isRadio && !Application.instance.playerData.isNewsItem && Application.instance.playerData.isCatalogItem) {
                    builder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, Application.instance.playerData.product!!.author)
                    builder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, Application.instance.playerData.product!!.subtitle)

                    // Preview titles put the localized preview label in front of the product
                    // title.
                    if (Application.instance.playerData.isPreviewMode) {
                        if (Application.instance.playerData.product!!.title != null)
                            builder.putString(
                                MediaMetadataCompat.METADATA_KEY_TITLE,
                                Kite.string.get(R.string.preview) + " - " + Application.instance.playerData.product!!.title
                            )
                        else builder.putString(
                            MediaMetadataCompat.METADATA_KEY_TITLE,
                            Kite.string.get(R.string.preview)
                        )
                    } else {
                        // The title falls back from "chapter - product" to the chapter title alone
                        // and then to the product title.
                        if (Application.instance.playerData.currentChapter != null && Application.instance.playerData.currentChapter!!.title != null && Application.instance.playerData.product!!.title != null)
                            builder.putString(
                                MediaMetadataCompat.METADATA_KEY_TITLE,
                                Application.instance.playerData.currentChapter!!.title + " - " + Application.instance.playerData.product!!.title
                            ) else if (Application.instance.playerData.currentChapter != null && Application.instance.playerData.currentChapter!!.title != null) builder.putString(
                            MediaMetadataCompat.METADATA_KEY_TITLE,
                            Application.instance.playerData.currentChapter!!.title
                        ) else builder.putString(
                            MediaMetadataCompat.METADATA_KEY_TITLE,
                            Application.instance.playerData.product!!.title
                        )
                    }

                    // Duration in ms from playerGetDuration, including its chapter fallback while
                    // ExoPlayer does not know it yet.
                    builder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, playerGetDuration())

                    if (Application.instance.playerData.coverImageBitmap != null) builder.putBitmap(
                        MediaMetadataCompat.METADATA_KEY_ART,
                        Application.instance.playerData.coverImageBitmap
                    )
                }

                Application.instance.playerData.mediaSession?.setMetadata(builder.build())
            }
            else { clearMediaSession() }
        }

    }

    /**
     * Atualizar a velocidade de reprodução
     */
    private fun updatePlaybackSpeedOfPlayer() {
        // PlaybackParameters(speed, 1f) changes the speed while keeping pitch at 1.
        if (Application.instance.playerData.player != null) {
            val parameters = PlaybackParameters(Application.instance.playerData.playbackSpeed, 1f)
            Application.instance.playerData.player?.playbackParameters = parameters
        }
    }

    /**
     * Implementação do OnAudioFocusChangeListener omInterface
     * Quando ocorre uma mudança de foco entre aplicativos
     */
    override fun onAudioFocusChange(focusChange: Int) {
        // Focus changes pause and resume through isPlayWhenAudioGain. A loss while playing pauses
        // and sets it, and a loss while not playing clears it. A later gain resumes only when it
        // is set, and then clears it. Permanent and transient losses are handled alike, and values
        // with no branch, such as a duck request, change nothing.
        Logger.d("[PlayerBackgroundService : onAudioFocusChange]")
        when (focusChange) {
            AudioManager.AUDIOFOCUS_GAIN -> {
                Logger.i("[PlayerBackgroundService : onAudioFocusChange] Foco: Gain")
                // Se o player estava em pause e estava esperando o sinal para continuar
                if (Application.instance.playerData.isPlayWhenAudioGain) {
                    Application.instance.playerData.isPlayWhenAudioGain = false
                    playerContinue()
                }
                return
            }
            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT -> {
                Logger.i("[PlayerBackgroundService : onAudioFocusChange] Foco: Gain Transient")
                if (Application.instance.playerData.isPlayWhenAudioGain) {
                    Application.instance.playerData.isPlayWhenAudioGain = false
                    playerContinue()
                }
                return
            }
            AudioManager.AUDIOFOCUS_LOSS -> {
                Logger.i("[PlayerBackgroundService : onAudioFocusChange] Foco: Loss")
                // 1: Se o player estiver reproduzindo
                if (playerIsPlaying()) {
                    // 1.1: Seta o sinalizador para e continuar
                    Application.instance.playerData.isPlayWhenAudioGain = true
                    // 1.2: Pause o player
                    playerPause()
                } else {
                    // 2: Remove o sinalizador de continuar
                    Application.instance.playerData.isPlayWhenAudioGain = false
                }
                return
            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                Logger.i("[PlayerBackgroundService : onAudioFocusChange] Foco: LossTransient")
                // 1: Se o player estiver reproduzindo
                if (playerIsPlaying()) {
                    // 1.1: Seta o sinalizador para e continuar
                    Application.instance.playerData.isPlayWhenAudioGain = true
                    // 1.2: Pause o player
                    playerPause()
                } else {
                    // 2: Remove o sinalizador de continuar
                    Application.instance.playerData.isPlayWhenAudioGain = false
                }
                return
            }
        }
    }

    /**
     * Carrega a imagem de capa do produto
     * A imagem será utilizada na notificação de audio e na UI do plantor
     */
    private fun loadProductCoverImage() {
        // Loads the cover with Coil in an IO coroutine: catalog products use the sized cover URL
        // from AppUtil, and radio channels their thumbnail URL. News and AI chat keep no cover. On
        // failure, execute returns an ErrorResult, so the SuccessResult cast throws; the catch
        // block logs it and the bitmap stays null. On success, the bitmap is stored, the sticky
        // event is posted and an update method runs on the main thread.
        launch(Dispatchers.IO) {
            try {
                Logger.d("[PlayerBackgroundService : loadProductCoverImage]")
                var fromRadio = false

                val coverImageBitmap: Bitmap?
                if (Application.instance.playerData.isCatalogItem) {

                    if (Application.instance.playerData.product == null) {
                        Logger.e("[PlayerBackgroundService : loadProductCoverImage] Imagem produto não carregada, pois o produto é inválido")
                        return@launch
                    }

                    // Geração da URL local da capa em alta resolução
                    var coverImageUrl = AppUtil.getImageUrlFromNameAndSize(
                        Application.instance.playerData.product?.catalogId!!,
                        Application.instance.playerData.product?.catalogType!!,
                        Application.instance.playerData.product!!.coverImage,
                        Kite.dimension.get(R.dimen.player_cover_image_width).toInt(),
                        Kite.dimension.get(R.dimen.player_cover_image_height).toInt()
                    )
                    if (coverImageUrl.isEmpty()) {
                        Logger.e("[PlayerBackgroundService : loadProductCoverImage] Imagem produto não carregada, pois a URL da imagem é inválida")
                        return@launch
                    }

                    // Download da capa em alta resolução
                    Logger.i("[PlayerBackgroundService : loadProductCoverImage] Carregando imagem do produto (${coverImageUrl})...")
                    val imageLoader = ImageLoader(applicationContext)
                    // Hardware bitmaps are turned off because they live in GPU memory and cannot
                    // be read as a regular Bitmap, which the notification large icon and the
                    // session metadata need.
                    val request = ImageRequest.Builder(applicationContext)
                        .data(coverImageUrl)
                        .allowHardware(false) // Disable hardware bitmaps.
                        .error(R.drawable.ic_product_placeholder)
                        .placeholder(R.drawable.ic_product_placeholder)
                        .build()
                    val result = (imageLoader.execute(request) as SuccessResult)
                    val resultImage = result.image

                    // Carrega a imagem na memória
                    val cover = resultImage.asDrawable(applicationContext.resources) as BitmapDrawable
                    coverImageBitmap = cover.bitmap

                } else if (Application.instance.playerData.isRadio) {
                    fromRadio = true

                    // Geração da URL local da capa em alta resolução
                    var coverImageUrl = UtilKotlin.getRadioImageUrlWhitDensityDefault(
                        Application.instance.playerData.radioChannel!!.thumbnail,
                        "THUMBNAIL")
                    if (coverImageUrl.isEmpty()) {
                        Logger.e("[PlayerBackgroundService : loadProductCoverImage] Imagem produto não carregada, pois a URL da imagem é inválida")
                        return@launch
                    }

                    // Download da capa em alta resolução
                    Logger.i("[PlayerBackgroundService : loadRadioChannelCoverImage] Carregando imagem do radioChannel (${coverImageUrl})...")
                    val imageLoader = ImageLoader(applicationContext)
                    val request = ImageRequest.Builder(applicationContext)
                        .data(coverImageUrl)
                        .allowHardware(false) // Disable hardware bitmaps.
                        .error(R.drawable.ic_product_placeholder)
                        .placeholder(R.drawable.ic_product_placeholder)
                        .build()
                    val result = (imageLoader.execute(request) as SuccessResult)
                    val resultImage = result.image

                    // Carrega a imagem na memória
                    val cover = resultImage.asDrawable(applicationContext.resources) as BitmapDrawable
                    coverImageBitmap = cover.bitmap

                } else if (Application.instance.playerData.isNewsItem) {
                    return@launch
                } else if (Application.instance.playerData.isAiChatMessage) {
                    return@launch
                } else {
                    return@launch
                }

                // Armazena a imagem da capa
                Application.instance.playerData.coverImageBitmap = coverImageBitmap
                Application.instance.playerData.isCoverImageBitmapLoaded = true

                // Envia a notificação para recarregar a imagem de capa de alta resolução
                notifyEventPlayerCoverImageChanged()

                // Radio and catalog covers call different update methods on the main thread; both
                // run after the bitmap is already in playerData.
                if (fromRadio) {
                    withContext(Dispatchers.Main) {
                        // Troca a imagem da capa na notificação (PlayerNotificationManager)
                        this@PlayerBackgroundService.updateAfterCoverImageRetry()
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        // Troca a imagem da capa na notificação (PlayerNotificationManager)
                        this@PlayerBackgroundService.updateAfterCoverImage()
                    }
                }

            } catch (e: Exception) {
                Logger.e("[PlayerBackgroundService : loadProductCoverImage] Erro ao tentar baixar a imagem do produto (${e.message})")
            }
        }
    }

    /**
     * Notifica os Listeners que a imagem da capa mudou
     */
    private fun notifyEventPlayerCoverImageChanged() {
        // Sticky posting keeps the last cover event in EventBus, so a subscriber that registers
        // later still receives it. With no bitmap nothing is posted.
        Application.instance.playerData.coverImageBitmap?.let {
            EventBus.getDefault().postSticky(EventPlayerCoverImageChanged(it, Application.instance.playerData.isCoverImageBitmapLoaded))
        }
    }

    ///////////////////////////////////////////////////////////////////
    // Sleep
    ///////////////////////////////////////////////////////////////////

    /**
     * Inicia o timer de sleep
     */
    private fun startSleepTimer() {
        // Counts down selectedTimeToSleep ms in 1000 ms ticks and posts the total and remaining
        // time on each tick. At the end it pauses playback and posts a stopped event. The new
        // timer replaces any reference already in playerData.
        Logger.i("[PlayerBackgroundService : startSleepTimer] Timer de sleep iniciado")
        Application.instance.playerData.sleepTimer =
            object : CountDownTimer(Application.instance.playerData.selectedTimeToSleep, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    // Notifica os Listeners, para atualizar o tempo restante na UI
                    EventBus.getDefault().post(
                        EventSleepTimerChanged(
                            Application.instance.playerData.selectedTimeToSleep,
                            millisUntilFinished, true
                        )
                    )
                }

                override fun onFinish() {
                    playerPause()
                    EventBus.getDefault().post(EventSleepTimerChanged(false))
                    Logger.i("[PlayerBackgroundService : startSleepTimer] Timer de sleep terminado")
                }
            }.start()
    }

    /**
     * Cancela o timer de sleep
     */
    private fun cancelSleepTimer() {
        // 1: Se o timer de sleep estiver ligado
        if (Application.instance.playerData.sleepTimer != null) {
            // 2: Cancela o timer de sleep
            Application.instance.playerData.sleepTimer?.cancel()
            Application.instance.playerData.sleepTimer = null
        }
        // The end-of-chapter flag is cleared and the stopped event posted even when no countdown
        // was running, so this is the reset for both sleep modes.
        Application.instance.playerData.sleepTimeEndChapterActive = false
        // Notifica os Listeners
        EventBus.getDefault().post(EventSleepTimerChanged(false))
        Logger.i("[PlayerBackgroundService : cancelSleepTimer] Timer de sleep cancelado")
    }

    /**
     * Cancela o timer de NowPlaying
     */
    private fun cancelNowPlayingTimer() {
        // 1: Check if Radio NowPlaying data is disabled
        if (!Application.instance.appData.hasRadioNowPlaying) {
            return
        }
        // 2: If the NowPlaying timer is on
        if (Application.instance.playerData.radioNowPlayingTimer != null) {
            // Cancel the NowPlaying timer
            Application.instance.playerData.radioNowPlayingTimer?.cancel()
            // The reference is cleared so startNowPlayingTimer can store a new timer.
            Application.instance.playerData.radioNowPlayingTimer = null
        }
        Logger.i("[PlayerBackgroundService : cancelNowPlayingTimer] Timer de NowPlaying cancelado")
    }

    /**
     * Inicia um timer, para consultar o NowPlaying do Radio Stream
     */
    private fun startNowPlayingTimer() {
        // 1: Check if Radio NowPlaying data is disabled
        if (!Application.instance.appData.hasRadioNowPlaying) {
            Logger.i("[PlayerBackgroundService : startNowPlayingTimer] Radio NowPlaying data is disabled")
            return
        }
        // 2: Get NowPlaying from Radio stream
        getInfoNowPlaying()
        // A 5000 ms CountDownTimer starts itself again in onFinish, giving a poll about every 5
        // seconds, and each start fetches now-playing at once.
        val durationToUpdate = 5000
        // 3: Start NowPlaying timer
        Application.instance.playerData.radioNowPlayingTimer =
            object : CountDownTimer(durationToUpdate.toLong(), 1000) {
                override fun onTick(millisUntilFinished: Long) {
                }

                // cancelNowPlayingTimer ends the chain by cancelling the current timer before its
                // onFinish runs.
                override fun onFinish() {
                    // Start NowPlaying timer again
                    startNowPlayingTimer()
                }
            }.start()
    }

    // region Enumerador das ações
    enum class Action {
        /**
         * Values travel as Serializable extras, and Java serializes enums by name, so reordering
         * them does not break intents already built, such as notification PendingIntents.
         * ActionPlaySourceEnum, in contrast, is sent as an ordinal.
         */
        START,
        SAVE,
        PLAY,
        PAUSE,
        STOP,
        NEXT,
        FORWARD,
        PREVIOUS,
        REWIND,
        STATUS,
        CONTINUE_STARTING,
        CONTINUE_STARTING_FROM_PAUSE,
        TOGGLE,
        PLAYER_DATA,
        GO_TO_CHAPTER_AND_TIME,
        GO_TO_CHAPTER_ID_AND_TIME,
        GO_TO_PROGRESS,
        GO_TO_POSITION,
        SHOW_SEEK_TIME,
        TERMINATE,
        LOAD,
        START_SLEEP_TIMER,
        CANCEL_SLEEP_TIMER,
        MEDIA_SESSION_HANDLE_INTENT,
        RESET,
        MY_SPIN_CONNECTED,
        MY_SPIN_DISCONNECTED,
        CHANGE_PLAYBACK_SPEED,
        ON_APP_IS_IN_BACKGROUND,
        RELOAD_COVER_IMAGE,
        START_FOR_NEWS_ITEM_LIST,
        START_FOR_RADIO,
        START_FOR_NEWS_FULL_SHELF,
        START_FOR_AI_CHAT_MESSAGE
    }
    // endregion

    // region Informações de reprodução
    private fun getInfoNowPlaying() {
        // Se NÃO estiver reproduzindo rádio, não carregar.
        if (!Application.instance.appData.hasRadioNowPlaying) return

        // Carregar informações do rádio.
        val radioChannel = Application.instance.playerData.radioChannel ?: return

        // Carregar na thread de background.
        launch(Dispatchers.IO) { loadNowPlaying(radioChannel) }
    }
    // endregion

    // region Encerrar o Player
    private fun terminatePlayer() {
        // Teardown order: the sleep timer is cancelled, and playerStop saves the last pause while
        // the player still exists. Focus is given up, and TERMINATED is published while the type
        // fields are still set. Only then are the session, timers, managers and player released.
        // resetPlayer then clears the item fields and runs playerStop once more on the already
        // stopped state.
        Logger.d("[PlayerBackgroundService : terminatePlayer] Player destruído")

        // Cancelar timer
        cancelSleepTimer()

        // Para o player
        playerStop()

        // Remove audio focus.
        removeAudioFocus()

        // Informar estado atual
        setPlayerStateAndNotify(PlayerStateEnum.TERMINATED)

        // Media session
        destroyMediaSession()

        // Destruir timer do player
        destroyPlayerTimer()

        // Audio manager
        destroyAudioManager()

        // Telephony manager
        destroyTelephonyManager()

        // Destruir instância do Player
        destroyPlayer()

        // Limpar instâncias
        resetPlayer()

        // Remove notification
        removePlayerNotification()

        // Remove notificação do serviço de background
        stopForeground(STOP_FOREGROUND_REMOVE)
    }
    // endregion

    // region Ação nova reprodução
    private fun setFirstPlayForCurrentProduct() {
        // A playing item is not marked, so putting the app in the background never interrupts the
        // current playback.
        if (!playerIsPlaying())
            Application.instance.playerData.isFirstPlayForCurrentProduct = true
    }

    private fun setNewActionPlaySource(actionPlaySourceToPlay: Int) {
        // Maps an ordinal back to ActionPlaySourceEnum. For an enum of N values, ordinals 0 to N-1
        // map directly, while -1 or N fall back to PLAYER_FRAGMENT.
        if (actionPlaySourceToPlay < 0 || actionPlaySourceToPlay >= ActionPlaySourceEnum.values().size) {
            Logger.d("[PlayerBackgroundService : setNewActionPlaySource] Nova origem definida: ${ActionPlaySourceEnum.PLAYER_FRAGMENT.ordinal}")
            Application.instance.playerData.actionPlaySource = ActionPlaySourceEnum.PLAYER_FRAGMENT
        } else {
            Logger.d("[PlayerBackgroundService : setNewActionPlaySource] Nova origem definida: $actionPlaySourceToPlay")
            Application.instance.playerData.actionPlaySource = ActionPlaySourceEnum.values()[actionPlaySourceToPlay]
        }
    }
    // endregion

    // region Carregar lista de marcadores remotos
    private fun loadRemoteBookmarkList() {
        // Bookmarks are loaded only for catalog items with valid product data; news, radio and AI
        // chat return early. The request itself runs on IO.
        Logger.d("[PlayerBackgroundService : loadRemoteBookmarkList]")

        if (Application.instance.playerData.isCatalogItem) {
            // Se NÃO tem informações de produto válidas, não executar.
            if (!hasValidProductData()) {
                Logger.e("[PlayerBackgroundService : loadRemoteBookmarkList] Product informations is invalid.")
                return
            }
        } else if (Application.instance.playerData.isNewsItem ||
                   Application.instance.playerData.isRadio ||
                   Application.instance.playerData.isAiChatMessage) {
            // Se estão em noticia, radio ou chat, não executar esta parte.
            return
        }

        // Registrar no log.
        val messageInformation = String.format(
            Locale.getDefault(),
            "[PlayerBackgroundService : loadRemoteBookmarkList] Loading bookmarks for product (%d | %s)...",
            Application.instance.playerData.catalogId,
            Application.instance.playerData.catalogType
        )
        Logger.d(messageInformation)

        // Carregar marcadores.
        launch(Dispatchers.IO) { loadRemoteBookmarks() }
    }
    // endregion

    // region Salvar audiência
    private fun saveAudience() {
        // Queues an audience event for the catalog and starts its upload on IO. The event is
        // inserted first so that EventHelper.changeId can store the new row id in it before the
        // upload starts. A daily reproduce analytics event follows when a product is loaded.
        Logger.i("[PlayerBackgroundService : saveAudience]")

        // Criar o evento.
        val dataToInsert = HashMap<String, String>()
        dataToInsert["token"] = CustomerHelper.getToken()
        dataToInsert["catalog-id"] = Application.instance.playerData.product!!.catalogId.toString()
        dataToInsert["event-at"] = DateTime.getCurrentTimestampInSecondsAsString()
        var audienceEvent = EventHelper.createWithData("audience", dataToInsert)

        // Incluir
        val eventId = EventRepository.insert(audienceEvent)
        audienceEvent = EventHelper.changeId(audienceEvent, eventId)

        // Salvar o evento em background.
        launch(Dispatchers.IO) { saveAudienceEvent(audienceEvent) }

        // Se existe produto selecionado, registrar a reprodução diária.
        val productForAppEvents = Application.instance.playerData.product
        if (productForAppEvents != null) {
            // Produto
            val product = ReferenceProduct(
                productForAppEvents.catalogId,
                productForAppEvents.catalogType,
                productForAppEvents.title,
                productForAppEvents.analyticsCategoryName,
                productForAppEvents.analyticsSubcategoryName,
                productForAppEvents.catalogPlus
            )

            AppEvents.onDailyReproduce(product, ReferenceUtil.getReferenceUtm("global", false))
        }
    }

    private fun saveAudienceForNews() {
        // Same insert-then-upload pattern for news, marked as an audio audience, plus the daily
        // reproduce and news reproduce analytics when a news item is loaded.
        Logger.i("[PlayerBackgroundService : saveAudienceForNews]")

        // Criar o evento.
        val dataToInsert = HashMap<String, String>()
        dataToInsert["token"] = CustomerHelper.getToken()
        dataToInsert["news-item-id"] = Application.instance.playerData.newsItemId.toString()
        dataToInsert["news-audience-type"] = "audio"
        dataToInsert["event-at"] = DateTime.getCurrentTimestampInSecondsAsString()
        var audienceEvent = EventHelper.createWithData("news-audience", dataToInsert)

        // Incluir
        val eventId = EventRepository.insert(audienceEvent)
        audienceEvent = EventHelper.changeId(audienceEvent, eventId)

        // Salvar o evento em background.
        launch(Dispatchers.IO) { saveAudienceForNewsEvent(audienceEvent) }

        // Se existe notícia selecionada, registrar a reprodução diária.
        val newsItemAppEvents = Application.instance.playerData.newsItem
        if (newsItemAppEvents != null) {
            // Produto
            val product = ReferenceProduct(
                newsItemAppEvents.newsItemId,
                "news",
                newsItemAppEvents.title,
                "",
                "",
                false
            )

            AppEvents.onDailyReproduce(product, ReferenceUtil.getReferenceUtm("global", false))
        }

        if (Application.instance.playerData.newsItem != null)
            AppEvents.onNewsReproduce()
    }

    private fun saveAudienceForRadio() {
        // Radio audience keyed by channel id, then analytics with the channel's category and
        // title.
        Logger.i("[PlayerBackgroundService : saveAudienceForRadio]")

        // Criar o evento.
        val dataToInsert = HashMap<String, String>()
        dataToInsert["token"] = CustomerHelper.getToken()
        dataToInsert["channel-id"] = Application.instance.playerData.radioChannelId.toString()
        dataToInsert["event-at"] = DateTime.getCurrentTimestampInSecondsAsString()
        var audienceEvent = EventHelper.createWithData("radio-audience", dataToInsert)

        // Incluir
        val eventId = EventRepository.insert(audienceEvent)
        audienceEvent = EventHelper.changeId(audienceEvent, eventId)

        // Salvar o evento em background.
        launch(Dispatchers.IO) { saveAudienceForRadioEvent(audienceEvent) }

        // Se existe radio selecionado, registrar a reprodução diária.
        val radioForAppEvents = Application.instance.playerData.radioChannel
        if (radioForAppEvents != null) {
            // Produto
            val product = ReferenceProduct(
                radioForAppEvents.id,
                "radio",
                radioForAppEvents.title,
                "",
                "",
                false
            )

            AppEvents.onDailyReproduce(product, ReferenceUtil.getReferenceUtm("global", false))
        }

        // Se existe rádio selecionado, definir categoria e canal para estatíscias.
        val radioForFull = Application.instance.playerData.radioChannel
        if (radioForFull != null)
            AppEvents.onRadioReproduce(radioForFull.categoryTitle, radioForFull.title)
    }

    private fun saveAudienceForAiChatMessage() {
        Logger.i("[PlayerBackgroundService : saveAudienceForAiChatMessage]")
    }
    // endregion

    // region Override do Destroy do Serviço
    override fun onDestroy() {
        // The system destroys the service after stopSelf or stopService and may do so in other
        // cases, so the full teardown runs here as well. After TERMINATE it runs on state that
        // onActionTerminate has already cleared.
        Logger.d("[PlayerBackgroundService : onDestroy]")

        // Encerrar player ao destruir o serviço
        terminatePlayer()

        super.onDestroy()
    }
    // endregion

    // region Override do Bind do Serviço
    override fun onBind(intent: Intent): IBinder? {
        // Started-only service: returning null refuses binding.
        Logger.d("[PlayerBackgroundService : onBind]")
        return null
    }
    // endregion

    // region Override do Task Removed do Serviço
    override fun onTaskRemoved(rootIntent: Intent) {
        // Removing the app's task from the recent apps list ends playback and stops the service,
        // as the close button does.
        Logger.d("[PlayerBackgroundService : onTaskRemoved]")

        // Parar o player
        onActionTerminate(rootIntent)

        super.onTaskRemoved(rootIntent)
    }
    // endregion

    // region Solicitar "Audio Focus"
    /**
     * Solicita o controle de audio ao sistemas Android.
     *
     * @return Caso tenha sido aceito, retorna TRUE. Caso não tenha conseguido, FALSE.
     */
    private fun requestAudioFocus(): Boolean {
        // Obter o serviço do Audio Manager
        Application.instance.playerData.audioManager = getSystemService(AUDIO_SERVICE) as AudioManager

        // Audio Focus Request
        val audioFocusRequest: Int?

        // Caso seja API 26 ao superior, criar um Audio Focus Request
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26+ focus changes are delivered through the request to this service's
            // onAudioFocusChange, as in the pre-26 branch.
            val managerForRequest = Application.instance.playerData.audioManager ?: return false

            // Atribuir request
            audioFocusRequest = managerForRequest.requestAudioFocus(
                AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_GAME)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .build()
                    )
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener(this)
                    .build()
            )
        } else {
            // Before API 26, focus is requested for STREAM_MUSIC with this service as the change
            // listener. The API 26+ branch builds an AudioFocusRequest for the same gain and
            // accepts delayed focus, so it can return AUDIOFOCUS_REQUEST_DELAYED, with the gain
            // arriving later.
            val managerForRequest = Application.instance.playerData.audioManager ?: return false

            // Atribuir request
            audioFocusRequest = managerForRequest.requestAudioFocus(
                this,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN
            )
        }

        // Only GRANTED counts as success; DELAYED and FAILED both return false.
        return audioFocusRequest != null && audioFocusRequest == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
    }
    // endregion

    // region Salvar tempo de fim de consumo
    /**
     * Salva o tempo de fim de consumo (em segundos).
     */
    internal fun storeConsumptionEnd() {
        // Copies the current position in seconds as the end of the consumption window.
        // savePlayerElapsedTime skips the consumption event while this is still 0.
        Application.instance.playerData.playerElapsedTimeEndPosition =
            Application.instance.playerData.playerMediaCurrentPositionInSeconds
    }
    // endregion

    // region Remover "Audio Focus"
    private fun removeAudioFocus() {
        // Caso seja API 26 ao superior, remover um Audio Focus Request
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and later, focus is abandoned with a request built the same way as in
            // requestAudioFocus.
            val managerForRequest = Application.instance.playerData.audioManager ?: return

            // Remover request
            managerForRequest.abandonAudioFocusRequest(
                AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_GAME)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .build()
                    )
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener(this)
                    .build()
            )
        } else {
            // Before API 26, focus is abandoned by listener.
            val managerForRequest = Application.instance.playerData.audioManager ?: return

            // Remover request
            managerForRequest.abandonAudioFocus(this)
        }
    }
    // endregion

    // region Continue a reprodução, do último ponto salvo
    internal fun continueStartingFromPauseSource(pauseSource: PauseSourceEnum) {
        // For REMOTE, the remote pause is first copied into a local pause, saved and uploaded, and
        // stored as playerData.localPause, so both stores hold the point being played. Its chapter
        // id is mapped to a list index, and a chapter missing from playerData.chapters starts
        // chapter 0 at 0. LOCAL uses the pause already loaded into playerData. The time passed on
        // is in seconds.
        if (pauseSource == PauseSourceEnum.REMOTE &&
            Application.instance.playerData.remotePause != null &&
            Application.instance.playerData.remotePause!!.chapterId > 0) {
            // Converter em pausa local.
            val localPause = LocalPauseHelper.createFromRemotePause(Application.instance.playerData.remotePause, CustomerHelper.getToken())

            // Salvar a pausa localmente no aparelho.
            savePauseRemote(PauseRepository.add(localPause))

            // Informar que carregou a pausa local e remota.
            Application.instance.playerData.localPause = localPause

            // Carregar o índice
            val indexToPlay = ProductChapterHelper.getIndexByChapterIdAndList(Application.instance.playerData.localPause!!.chapterId, Application.instance.playerData.chapters)

            // Se possui o capítulo carregado.
            if (indexToPlay >= 0)
                playerPrepareToPlay(indexToPlay, Application.instance.playerData.localPause!!.time)
            else
                playerPlayDefault()
        } else if (pauseSource == PauseSourceEnum.LOCAL &&
                   Application.instance.playerData.localPause != null &&
                   Application.instance.playerData.localPause!!.id > 0) {
            // Carregar o índice
            val indexToPlay = ProductChapterHelper.getIndexByChapterIdAndList(Application.instance.playerData.localPause!!.chapterId, Application.instance.playerData.chapters)

            // Se possui o capítulo carregado.
            if (indexToPlay >= 0)
                playerPrepareToPlay(indexToPlay, Application.instance.playerData.localPause!!.time)
            else
                playerPlayDefault()
        } else {
            // Solicitação de iniciar a reprodução do capítulo definido.
            playerPlayDefault()
        }
    }

    private fun isValidRemotePause(pause: RemotePause?): Boolean {
        // A remote pause is usable when it names a chapter (id above 0) and has a non-negative
        // time.
        return pause != null && pause.chapterId > 0 && pause.time >= 0
    }

    private fun isValidLocalPause(pause: LocalPause?): Boolean {
        // A local pause is usable when it is a stored row (id above 0) with a non-negative time.
        return pause != null && pause.id > 0 && pause.time >= 0
    }
    // endregion

    // region Verifica se possui informações válidas do Produto
    private fun hasValidProductData(): Boolean {
        // Product data is valid when the product object exists, catalogId is above 0 and
        // catalogType is not empty.
        when {
            // Se as informações do produto são vazias.
            Application.instance.playerData.product == null ->
                return false
            // Se o ID do produto é inválido.
            Application.instance.playerData.catalogId <= 0 ->
                return false
            // Se o TIPO do produto é inválido.
            TextUtils.isEmpty(Application.instance.playerData.catalogType) ->
                return false
        }

        return true
    }
    // endregion

    // region Verifica se possui informações válidas da Notícia
    private fun hasValidNewsItemData(): Boolean {
        // News data needs both the item object and an id above 0.
        when {
            // Se as informações da notícia são vazias.
            Application.instance.playerData.newsItem == null ->
                return false
            // Se o ID da notícia é inválido.
            Application.instance.playerData.newsItemId <= 0 ->
                return false
        }

        return true
    }
    // endregion

    // region Verifica se possui informações válidas do Rádio
    private fun hasValidRadioData(): Boolean {
        // Se as informações da rádio são vazias.
        if (Application.instance.playerData.radioChannel == null)
            // Radio needs only the channel object; its stream URL is checked when playback is
            // prepared.
            return false

        return true
    }
    // endregion

    // region Verifica se possui informações válidas da do Bate-papo com IA
    private fun hasValidAiChatMessageData(): Boolean {
        // Se as informações da mensagem do bate-papo são vazias.
        return Application.instance.playerData.aiChatMessage != null
    }
    // endregion

    // region Carregar a pausa remota assíncronamente
    private fun loadRemotePauseAsync(): Deferred<RemotePause?> {
        // Runs in GlobalScope on the default dispatcher, so the job is not tied to the service;
        // the caller awaits it from its IO coroutine. The result is the remote pause only when the
        // call succeeded and the pause is valid, and null otherwise.
        return GlobalScope.async {
            // Carregar pausa do produto na nuvem.
            val remotePauseData = PauseSystemService.load(
                Application.instance.playerData.catalogId,
                CustomerHelper.getToken()
            )

            if (remotePauseData.response.success &&
                this@PlayerBackgroundService.isValidRemotePause(remotePauseData.remotePause))
                remotePauseData.remotePause
            else
                null
        }
    }
    // endregion

    private fun notifyIfFirstListenAiChatMessage() {}

    private fun notifyIfFirstListenRadio() {}

    private fun playerShowSeekTime(progress: Int) {}

    // region Player.Listener
    override fun onIsLoadingChanged(isLoading: Boolean) {}

    override fun onPositionDiscontinuity(newPosition: Player.PositionInfo, oldPosition: Player.PositionInfo, reason: Int) {}

    override fun onRepeatModeChanged(repeatMode: Int) {}

    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {}
    // endregion
}

