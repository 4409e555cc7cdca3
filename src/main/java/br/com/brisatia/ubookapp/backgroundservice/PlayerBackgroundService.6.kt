package br.com.brisatia.ubookapp.backgroundservice

import android.app.Service
import android.content.Intent
import android.media.AudioManager
import android.os.Build
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.PlayerStateEnum
import br.com.brisatia.ubookapp.event.EventPlayerMediaDataChanged
import br.com.brisatia.ubookapp.event.EventPlayerStateChanged
import com.brisatia.domain.LocalPause
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.ProductChapterHelper
import com.brisatia.helper.SharedDataHelper
import com.brisatia.repository.PauseRepository
import com.brisatia.systemservice.MyNewsSystemService
import com.brisatia.time.DateTime
import com.brisatia.util.Logger
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

// This excerpt is one part of the PlayerBackgroundService class; the other parts declare the rest.
// It covers the checks for the last item, the player state and event notifications, the
// start command dispatch, the player timer, pause saving, and the teardown of the player and session.
// Members used here but declared in other parts:
//   private fun onActionStart(intent: Intent)
//   private fun onActionStartForNewsItemList(intent: Intent)
//   private fun onActionStartRadio(intent: Intent)
//   private fun onActionStartAiChatMessage(intent: Intent)
//   private fun onActionStartForNewsFullShelf(intent: Intent)
//   private fun onActionLoad(intent: Intent)
//   private fun onActionSave()
//   private fun onActionPlay(intent: Intent)
//   private fun onActionPause(intent: Intent)
//   private fun onActionStop()
//   private fun onActionNext()
//   private fun onActionForward(intent: Intent)
//   private fun onActionPrevious()
//   private fun onActionRewind(intent: Intent)
//   private fun onActionStatus()
//   private fun onActionContinueStarting(intent: Intent)
//   private fun onActionToggle(intent: Intent)
//   private fun onActionPlayerData(intent: Intent)
//   private fun onActionGoToChapterAndTime(intent: Intent)
//   private fun onActionGoToChapterIdAndTime(intent: Intent)
//   private fun onActionGoToProgress(intent: Intent)
//   private fun onActionGoToPosition(intent: Intent)
//   private fun onActionShowSeekTime(intent: Intent)
//   private fun onActionContinueStartingFromPause(intent: Intent)
//   private fun onActionTerminate(intent: Intent)
//   private fun onActionStartSleepTimer(intent: Intent)
//   private fun onActionCancelSleepTimer()
//   private fun onActionOnAppIsInBackground()
//   private fun onActionMediaSessionHandleIntent(intent: Intent)
//   private fun onActionReset()
//   private fun onActionChangePlaybackSpeed(intent: Intent)
//   private fun onActionReloadCoverImage()
//   private fun playerReachEnd()
//   fun playerIsPlaying(): Boolean
//   private fun playerIsPaused(): Boolean
//   private fun playerSeekTo(seekTo: Int)
//   private fun showPlayerNotification()
//   private fun removePlayerNotification()
//   fun updateSessionData()
//   private fun hasValidProductData(): Boolean
//   enum class Action
//   companion object
class PlayerBackgroundService : Service(), CoroutineScope, Player.Listener, AudioManager.OnAudioFocusChangeListener {

    /**
     * Reports whether playback has no further item to move to, by content type. Any type not
     * matched below falls through to true, so unknown content is treated as finished.
     */
    private fun hasListenedToLastItem(): Boolean {
        if (Application.getInstance().playerData.isCatalogItem) {
            // Without a player or chapter list, a catalog item is never reported as finished, even
            // though the product is force-unwrapped only inside this branch.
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
                // Both -1 and an index equal to the chapter count mean there is no next chapter.
                // With 10 chapters, a next index of 10 is one past the last valid index, 9.
                if (nextIndex == -1) {
                    return true
                } else if (nextIndex == chapterCount) {
                    return true
                }
            }
            return false
        } else if (Application.getInstance().playerData.isNewsItem) {
            if (Application.getInstance().playerData.isFullNewsShelf) {
                // On a full news shelf the next item is looked up by the current id rather than by
                // position in a local list.
                val nextNewsItem = MyNewsSystemService.getNextByNewsItemId(Application.getInstance().playerData.newsItemId)
                // A next item with an id of zero or below is how the lookup signals that there is
                // none.
                return nextNewsItem.id <= 0
            } else if (Application.getInstance().playerData.newsItemList != null && Application.getInstance().playerData.newsItemList!!.size > 0) {
                val nextIndex = Application.getInstance().playerData.newsItemIndex + 1
                // The item is the last one when the following index equals the list size. With 5
                // items, index 4 gives a next index of 5.
                if (nextIndex == Application.getInstance().playerData.newsItemList!!.size) {
                    return true
                }
            }
            return false
        } else if (Application.getInstance().playerData.isRadio) {
            // Radio is a continuous stream, so it is never considered finished.
            return false
        }

        return true
    }

    private fun notifyIfFirstListenNews() {
        // The flag is written only once, the first time a news item is consumed.
        if (!SharedDataHelper.getConsumedFirstNews()) {
            SharedDataHelper.setConsumedFirstNews()
        }
    }

    /**
     * Synchronized so the state write and the event built from it cannot interleave with another
     * caller. Otherwise a subscriber could see a state that differs from the one just set.
     */
    @Synchronized
    private fun setPlayerStateAndNotify(newPlayerState: PlayerStateEnum) {
        // The state is stored even when no content type matches, but in that case no event is
        // posted.
        Application.getInstance().playerData.playerState = newPlayerState
        // Each content type posts its own form of the state event, so subscribers receive the
        // matching item along with the state.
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

    /**
     * Reposts the current state without changing it, using the same per-type payloads as
     * setPlayerStateAndNotify.
     */
    @Synchronized
    private fun notifyEventPlayerStateChanged() {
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

    /**
     * Unlike the state events, this one is posted for every content type. It carries position,
     * duration and progress in both units.
     */
    @Synchronized
    internal fun notifyPlayerMediaDataChanged() {
        EventBus.getDefault().post(
            EventPlayerMediaDataChanged(
                Application.getInstance().playerData.playerState,
                Application.getInstance().playerData.playerMediaCurrentPosition,
                Application.getInstance().playerData.playerMediaDuration,
                Application.getInstance().playerData.playerMediaCurrentPositionInSeconds,
                Application.getInstance().playerData.playerMediaDurationInSeconds,
                Application.getInstance().playerData.playerMediaCurrentProgress
            )
        )
    }

    /**
     * Maps player callbacks onto the app's own state, then refreshes the media session so external
     * controls stay in step.
     */
    override fun onPlaybackStateChanged(playbackState: Int) {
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
                // The end of media is left to playerReachEnd, which decides what follows. No state
                // is set here.
                playerReachEnd()
            }

            Player.STATE_READY -> {
                Logger.d("[PlayerBackgroundService : onPlayerStateChanged] Estado: STATE_READY")
                // A pending seek time of zero or more is applied as soon as the media is ready. A
                // negative value means no seek was requested.
                if (Application.getInstance().playerData.playerSeekToTime >= 0) {
                    playerSeekTo(Application.getInstance().playerData.playerSeekToTime)
                }
                // STATE_READY is reported as PLAYING, and the notification is shown only once
                // media is ready.
                setPlayerStateAndNotify(PlayerStateEnum.PLAYING)
                updateSessionData()
                showPlayerNotification()
            }

            else -> {
                Logger.d("[PlayerBackgroundService : onPlayerStateChanged] Estado: UNKNOWN")
                // Any state code outside the four known ones is reported as an error.
                setPlayerStateAndNotify(PlayerStateEnum.ERROR)
                updateSessionData()
            }
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        Logger.e("[PlayerBackgroundService : onPlayerError] Player error: ${error.message}")
        setPlayerStateAndNotify(PlayerStateEnum.ERROR)
        updateSessionData()
        // Unlike the other error path, a player error also removes the notification.
        removePlayerNotification()
    }

    /**
     * The intent is null when the system restarts this sticky service. In that case nothing is
     * dispatched, but the notification is still shown.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Logger.d("[PlayerBackgroundService : onStartCommand]")

        if (intent != null) {
            val action: Any?
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                action = intent.getSerializableExtra("action", Action::class.java)
            } else {
                @Suppress("DEPRECATION")
                action = intent.getSerializableExtra("action")
            }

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
                        // Unreachable while every Action is listed above. It logs any constant
                        // added to the enum without a matching branch here.
                        Logger.e("[PLayerBackGroundService : onStartCommand] Invalid Enum $action")
                    }
                }
            }
        }

        // Runs after every command, including one with a missing or unknown action.
        showPlayerNotification()

        // START_STICKY asks the system to recreate the service after it is killed, which is why a
        // null intent must be handled above.
        return START_STICKY
    }

    private fun startPlayerTimer() {
        Logger.d("[PlayerBackgroundService : startPlayerTimer]")
        // A single timer is kept. Repeated calls while one exists do nothing, so ticks never
        // double up. destroyPlayerTimer clears the field to allow a new one.
        if (Application.getInstance().playerData.timer == null) {
            Logger.d("[PlayerBackgroundService : startPlayerTimer] Novo timer")
            Application.getInstance().playerData.timer = Timer()
            // Fires immediately and then every 1000 ms at a fixed rate.
            Application.getInstance().playerData.timer?.scheduleAtFixedRate(object : TimerTask() {
                override fun run() {
                    // TimerTask runs on the timer's own thread, so each tick is moved to the main
                    // dispatcher within this service's coroutine scope.
                    launch(Dispatchers.Main) {
                        playerTimerRun(this@PlayerBackgroundService)
                    }
                }
            }, 0, 1000L)
        }
    }

    /**
     * Saves a resume point for the current position. Preview playback never saves one.
     */
    internal fun createNewPause(ignorePauseState: Boolean) {
        Logger.d("[PlayerBackgroundService : createNewPause]")

        if (Application.getInstance().playerData.isPreviewMode) {
            return
        }

        // While playing, a pause is always saved. While paused, it is saved only when
        // ignorePauseState is false. Only catalog items store pauses, and the other content types
        // are deliberately left empty.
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

    /**
     * Writes the pause locally first, then sends it remotely using the local id.
     */
    private fun saveNewLocalAndRemotePause(chapterId: Long, pauseTimeInSeconds: Int) {
        Logger.d("[PlayerBackgroundService : saveNewLocalAndRemotePause]")

        if (Application.getInstance().playerData.isCatalogItem) {
            // A catalog item with invalid product data saves nothing.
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

        // A pause is recorded only with a positive catalog id and a positive chapter id. Otherwise
        // the call silently does nothing.
        if (Application.getInstance().playerData.catalogId > 0 && chapterId > 0) {
            // Both timestamps use the current time, the token belongs to the current customer, and
            // the pause time is in seconds.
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

            // The id returned by the repository links the remote upload to this local record.
            val id = PauseRepository.add(newPause)

            savePauseRemote(id)

            Logger.d("[PlayerBackgroundService : createNewPause] New pause saved: $newPause")
        }
    }

    private fun savePauseRemote(pauseId: Long) {
        Logger.d("[PlayerBackgroundService : savePauseRemote]")

        // The network upload runs on the IO dispatcher, so the caller is not blocked. It completes
        // after this method returns.
        launch(Dispatchers.IO) {
            savePauseRemoteBody(pauseId)
        }
    }

    private fun destroyPlayerTimer() {
        Logger.d("[PlayerBackgroundService : destroyPlayerTimer]")
        // cancel stops future runs. Clearing the field lets startPlayerTimer create a new timer
        // later.
        Application.getInstance().playerData.timer?.cancel()
        Application.getInstance().playerData.timer = null
    }

    private fun destroyPlayer() {
        Logger.d("[PlayerBackgroundService : destroyPlayer]")
        // The player is stopped before it is released, and the field is nulled so later
        // null-checks see that no player exists.
        Application.getInstance().playerData.player?.stop()
        Application.getInstance().playerData.player?.release()
        Application.getInstance().playerData.player = null
    }

    private fun destroyMediaSession() {
        if (Application.getInstance().playerData.mediaSession != null) {
            // Metadata and playback state are blanked before the session is deactivated and
            // released, so external controllers do not keep showing the last item.
            clearMediaSession()

            Application.getInstance().playerData.mediaSession?.isActive = false

            Application.getInstance().playerData.mediaSession?.release()
            Application.getInstance().playerData.mediaSession = null
        }
    }

    private fun clearMediaSession() {
        if (Application.getInstance().playerData.mediaSession != null) {
            val mediaMetadata = MediaMetadataCompat.Builder()
            Application.getInstance().playerData.mediaSession?.setMetadata(mediaMetadata.build())
            // STATE_NONE with position 0, speed 0 and no allowed actions leaves external
            // controllers with nothing to show or trigger.
            Application.getInstance().playerData.mediaSession?.setPlaybackState(
                PlaybackStateCompat.Builder()
                    .setState(PlaybackStateCompat.STATE_NONE, 0, 0f)
                    .setActions(0)
                    .build()
            )
        }
    }
}
