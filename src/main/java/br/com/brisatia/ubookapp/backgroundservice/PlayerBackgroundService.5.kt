package br.com.brisatia.ubookapp.backgroundservice

import android.app.Service
import android.media.AudioManager
import androidx.media3.common.C
import androidx.media3.common.Player
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.PlayerStateEnum
import com.brisatia.helper.ProductChapterHelper
import com.brisatia.systemservice.MyNewsSystemService
import com.brisatia.util.Logger
import kotlinx.coroutines.CoroutineScope
import kotlin.math.max
import kotlin.math.min

class PlayerBackgroundService : Service(), CoroutineScope, Player.Listener,
    AudioManager.OnAudioFocusChangeListener {

    private fun playerPause(shouldCancelSleepTimer : Boolean = false) {

        // Each content type must pass its own validity check before anything changes. When no type
        // flag is set, the pause goes ahead without a check.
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

        // The pause marker and elapsed time are recorded before playWhenReady is cleared, so they
        // capture the position reached during playback.
        createNewPause(true)
        savePlayerElapsedTime()
        Application.instance.playerData.player?.playWhenReady = false

        // Radio refreshes its now-playing info once more, then stops the periodic refresh while
        // paused.
        if (Application.instance.playerData.isRadio) {
            getInfoNowPlaying()
            cancelNowPlayingTimer()
        }

        setPlayerStateAndNotify(PlayerStateEnum.PAUSED)
        updateSessionData()
        showPlayerNotification()
        // -1 clears any pending seek so a later resume does not jump to a stale target.
        Application.instance.playerData.playerSeekToTime = -1
    }

    private fun playerStop() {
        Logger.d("[PlayerBackgroundService : playerStop]")
        cancelSleepTimer()
        getInfoNowPlaying()
        cancelNowPlayingTimer()

        createNewPause(true)
        savePlayerElapsedTime()

        // The player is rewound to the start after stopping, so the next play does not resume
        // mid-track. The saved elapsed time above keeps the real position.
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

        if (Application.instance.playerData.player == null)
            return false

        // Both conditions are required. The stored state can say PLAYING while playWhenReady has
        // already been cleared, for example right after a pause request.
        return Application.instance.playerData.playerState == PlayerStateEnum.PLAYING &&
                Application.instance.playerData.player!!.playWhenReady

    }

    private fun playerIsPaused() : Boolean {

        if (Application.instance.playerData.player == null)
            return false

        return Application.instance.playerData.playerState == PlayerStateEnum.PAUSED
    }

    internal fun playerGetCurrentPosition() : Long {

        if (Application.instance.playerData.player == null)
            return 0L

        // An unknown duration is treated as no valid position, so callers see 0 rather than a
        // position from media that is still loading.
        if (Application.instance.playerData.player!!.duration == C.TIME_UNSET) {
            return 0L
        }

        return Application.instance.playerData.player!!.currentPosition

    }

    internal fun playerGetDuration() : Long {

        if (Application.instance.playerData.player == null)
            return 0L

        val playerDuration = if (Application.instance.playerData.player!!.duration == C.TIME_UNSET) {
            0L
        } else {
            Application.instance.playerData.player!!.duration
        }

        // When the player reports no usable duration, the current chapter's stored duration is
        // used instead, and 0 if there is no chapter.
        return if(playerDuration <= 0) {
            Application.instance.playerData.currentChapter?.duration ?: 0L
        } else {
            playerDuration
        }

    }

    private fun playerSeekTo(_seekTo : Int) {

        if (Application.instance.playerData.player == null)
            return

        // Callers pass whole seconds. The multiplication is done in Int before widening, so very
        // large second counts overflow before the Long conversion.
        var seekTo = (_seekTo * 1000).toLong()

        if (Application.instance.playerData.player!!.duration != C.TIME_UNSET) {
            // The target is clamped to [0, duration]. For example, rewinding 30 s from second 10
            // gives -20 s, which becomes 0 ms.
            seekTo = min(max(0L, seekTo), playerGetDuration())
            Application.instance.playerData.player?.seekTo(seekTo)
            Application.instance.playerData.playerSeekToTime = -1
        }

    }

    private fun playerSeekToMS(_seekTo : Long) {

        if (Application.instance.playerData.player == null)
            return

        var seekTo = _seekTo


        // Unlike playerSeekTo, an unknown duration still seeks here, but always to the start.
        if (Application.instance.playerData.player!!.duration != C.TIME_UNSET) {
            seekTo = min(max(0L, seekTo), playerGetDuration())
        } else {
            seekTo = 0L
        }
        Application.instance.playerData.player?.seekTo(seekTo)
        Application.instance.playerData.playerSeekToTime = -1

    }

    private fun playerNext() {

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

        // Preview mode disables chapter navigation entirely.
        if (Application.instance.playerData.isPreviewMode) return
        // When the sleep timer is set to end at the chapter's end, "next" pauses instead of
        // advancing. The timer is not cancelled, because playerPause is called with its default
        // argument.
        if (Application.instance.playerData.sleepTimeEndChapterActive) {
            playerPause()
            return
        }

        createNewPause(true)
        savePlayerElapsedTime()

        if (Application.instance.playerData.isCatalogItem) {
            if (Application.instance.playerData.player != null && Application.instance.playerData.chapters != null) {
                // Nothing happens after the last item, so the current item stays loaded.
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
                        // An id of 0 or less means there is no next item in the shelf.
                        if (nextNewsItem.id > 0) {
                            Application.instance.playerData.newsItemId = nextNewsItem.newsItemId
                            Application.instance.playerData.newsItem = nextNewsItem.newsItem
                            playerPrepareToPlayNews(0, 0)
                        }
                    }
                } else {
                    if (!hasListenedToLastItem()) {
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
        // Going back cancels an end-of-chapter sleep timer, unlike "next", which pauses.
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

                // A negative index means there is no earlier chapter, so playback stops rather
                // than wrapping around.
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
                    // With no earlier shelf item, the current item is restarted from the
                    // beginning, provided one is loaded.
                    if (Application.instance.playerData.newsItemId > 0) {
                        playerPrepareToPlayNews(0, 0)
                    }
                }
            } else {
                // This branch runs only when the news flag and the radio flag are both set. It
                // moves to the previous chapter and never goes below index 0.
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
                    // Outside the full shelf, "previous" moves to the prior index and stays at 0
                    // once there, which restarts the first item.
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
            // The first play of a product loads its position from a saved pause or from the start,
            // and fetches remote bookmarks. Later toggles only resume.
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

        // Rewind and forward only act while playing. When paused they only refresh the
        // notification.
        if (playerIsPlaying()) {
            savePlayerElapsedTime()
            // Position and duration are converted to whole seconds. The upper bound here and the
            // lower bound in playerSeekTo keep the target inside the track.
            playerSeekTo(min(((playerGetCurrentPosition() / 1000L).toInt() - Application.instance.playerData.rewindValue), (playerGetDuration() / 1000L).toInt()))
        }

        showPlayerNotification()
    }

    private fun playerForward() {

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
            // For example, at 95 s with forwardValue 30 on a 100 s track, the target is min(125,
            // 100) = 100 s.
            playerSeekTo(min(((playerGetCurrentPosition() / 1000L).toInt() + Application.instance.playerData.forwardValue), (playerGetDuration() / 1000L).toInt()))
        }

        showPlayerNotification()
    }

    /**
     * Playback is stopped and the player destroyed before the shared state is cleared, so nothing
     * reads cleared fields while the player is still running.
     */
    private fun resetPlayer() {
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

        // Clearing the loaded flag together with the bitmap makes the next item load its own
        // cover.
        Application.instance.playerData.coverImageBitmap = null
        Application.instance.playerData.coverImageBitmapLoaded = false
    }

    /**
     * Position, duration and their second and progress forms are all zeroed together, then
     * observers are notified once.
     */
    private fun resetPlayerProgress() {
        Application.instance.playerData.playerMediaCurrentPosition = 0
        Application.instance.playerData.playerMediaDuration = 0
        Application.instance.playerData.playerMediaCurrentPositionInSeconds = 0
        Application.instance.playerData.playerMediaDurationInSeconds = 0
        Application.instance.playerData.playerMediaCurrentProgress = 0
        notifyPlayerMediaDataChanged()
    }

}
