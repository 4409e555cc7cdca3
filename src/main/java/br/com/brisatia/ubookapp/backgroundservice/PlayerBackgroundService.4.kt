package br.com.brisatia.ubookapp.backgroundservice

import android.app.Service
import android.media.AudioManager
import android.net.Uri
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.PlayerStateEnum
import br.com.brisatia.ubookapp.event.EventOpenAppRating
import br.com.brisatia.ubookapp.utils.Utils
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.ProductChapterHelper
import com.brisatia.helper.SharedDataHelper
import com.brisatia.repository.PauseRepository
import com.brisatia.util.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

class PlayerBackgroundService : Service(), CoroutineScope,
        Player.Listener, AudioManager.OnAudioFocusChangeListener {

    // Without a chapter selected, compares the local and the remote pause to choose where to start;
    // otherwise plays the selected chapter from the pending seek time.
    private fun playerLoadFromPauseOrFromStart() {
        Logger.d("[PlayerBackgroundService : playerLoadFromPauseOrFromStart]")

        if (Application.instance.playerData.isPreviewMode) {
            // Preview mode skips both pause lookups and always starts at chapter index -1, time 0.
            playerGoToChapterIndexAndTime(-1, 0)
            return
        }

        if (Application.instance.playerData.chapterIndex == -1) {
            Logger.d(
                "[PlayerBackgroundService : playerLoadFromPauseOrFromStart] Obtendo um pause remoto para notificar o player...")
            if (Utils.isNetworkAvailable()) {
                // Both repository lookups run on the IO dispatcher; every branch that touches the
                // player hops back to Main, since the player and notification work belong on the
                // main thread.
                launch(Dispatchers.IO) {
                    Application.instance.playerData.localPause =
                            PauseRepository.findByCatalogId(Application.instance.playerData.product!!.catalogId)

                    val pauseRemoteDeferred = loadRemotePauseAsync()
                    val result = pauseRemoteDeferred.await()
                    if (result == null) {
                        launch(Dispatchers.Main) {
                            playerLoadRemotePauseMissing()
                        }
                    } else {
                        Application.instance.playerData.remotePause = result
                        Logger.i(
                            "[PlayerBackgroundService : playerLoadFromPauseOrFromStart] Pause obtido remotamente")

                        if (isValidLocalPause(Application.instance.playerData.localPause) &&
                                isValidRemotePause(Application.instance.playerData.remotePause)) {
                            // When both pauses are valid and carry the same pausedAt, after() is
                            // false and the local pause wins.
                            if (Application.instance.playerData.remotePause!!.pausedAt.after(
                                            Application.instance.playerData.localPause!!.pausedAt)) {
                                Logger.d(
                                    "[PlayerBackgroundService : playerLoadFromPauseOrFromStart] O pause remoto \u00e9 mais recente")
                                launch(Dispatchers.Main) {
                                    playerLoadRemoteIsNewer()
                                }
                            } else {
                                Logger.d(
                                    "[PlayerBackgroundService : playerLoadFromPauseOrFromStart] O pause local \u00e9 mais recente")
                                launch(Dispatchers.Main) {
                                    playerLoadLocalIsNewer()
                                }
                            }
                        } else if (isValidLocalPause(Application.instance.playerData.localPause)) {
                            launch(Dispatchers.Main) {
                                playerLoadLocalOnly()
                            }
                        } else if (isValidRemotePause(Application.instance.playerData.remotePause)) {
                            launch(Dispatchers.Main) {
                                playerLoadRemoteOnly()
                            }
                        } else {
                            launch(Dispatchers.Main) {
                                playerLoadFromStartOnly()
                            }
                        }
                    }
                }
            } else {
                // Offline, only the local pause is consulted, with no remote comparison.
                playerPlayFromLocalPause()
            }
        } else {
            val chapterStartMilisecond: Int
            // A negative pending seek time means none is pending, so the chapter starts at 0.
            if (Application.instance.playerData.playerSeekToTime > -1) {
                chapterStartMilisecond = Application.instance.playerData.playerSeekToTime
            } else {
                chapterStartMilisecond = 0
            }

            playerPrepareToPlay(Application.instance.playerData.chapterIndex,
                                chapterStartMilisecond)
        }
    }

    private fun resetElapsedTime() {
        Application.instance.playerData.elapsedTime = 0
        Application.instance.playerData.playerElapsedTimeStartPosition = 0
        Application.instance.playerData.playerElapsedTimeEndPosition = 0
        Application.instance.playerData.playerElapsedTimeNeedStoreStartPosition = true
    }

    private fun playerPlay(fileToPlay: String, startFromTime: Int) {
        val uri: Uri = Uri.parse(fileToPlay)

        if (Application.instance.playerData.player == null) {
            // This service is registered as listener once, only when the player is created, so
            // reusing the player never adds a duplicate listener.
            Application.instance.playerData.player =
                    ExoPlayer.Builder(Application.instance).build().also { it.addListener(this) }
        } else {
            // An existing player is reused: stop and rewind first so the new media source does not
            // inherit the previous position or playback state.
            Application.instance.playerData.player?.stop()
            Application.instance.playerData.player?.seekTo(0)
        }

        // Updates the playback speed of the player.
        updatePlaybackSpeedOfPlayer()

        val httpDataSourceFactory = DefaultHttpDataSource.Factory()
        httpDataSourceFactory.setUserAgent("Brisatia Player")
        httpDataSourceFactory.setTransferListener(null)
        httpDataSourceFactory.setTransferListener(null)
        // Connect and read timeouts are 8 seconds each; redirects between http and https are
        // followed.
        httpDataSourceFactory.setConnectTimeoutMs(8000)
        httpDataSourceFactory.setReadTimeoutMs(8000)
        httpDataSourceFactory.setAllowCrossProtocolRedirects(true)

        val dataSourceFactory = DefaultDataSource.Factory(this, httpDataSourceFactory)

        val mediaItem = MediaItem.fromUri(uri)
        val mediaSource =
                ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem)

        // Elapsed-time counters are reset for every new media item; a start time of 0 or more is
        // then stored as the pending seek, while a negative one leaves any earlier pending seek in
        // place.
        resetElapsedTime()
        if (startFromTime >= 0) {
            Application.instance.playerData.playerSeekToTime = startFromTime
        }

        createAudioManager()
        // Audio focus is requested before prepare and playWhenReady so playback does not start
        // without focus having been asked for.
        requestAudioFocus()

        Application.instance.playerData.player?.setMediaSource(mediaSource)
        Application.instance.playerData.player?.prepare()
        Application.instance.playerData.player?.playWhenReady = true
    }

    private fun playerContinue() {
        // Each kind of item is validated before anything plays; invalid data aborts without
        // touching the player. An item of none of these kinds skips validation.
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
            // For catalog items an existing player is required: already playing only refreshes the
            // audio manager and notification, otherwise playback resumes from the local pause.
            // With no player nothing happens.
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
                // A news item that is not paused starts from 0; a paused one resumes at the stored
                // position in seconds.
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
        Application.instance.playerData.localPause =
                PauseRepository.findByCatalogId(Application.instance.playerData.catalogId)
        // A missing pause or an id of 0 or less counts as no pause and starts from the first
        // chapter.
        if (Application.instance.playerData.localPause != null && Application.instance.playerData.localPause!!.id > 0) {
            val chapterId =
                    ProductChapterHelper.getIndexByChapterIdAndList(Application.instance.playerData.localPause!!.chapterId,
                                                                    Application.instance.playerData.chapters)
            // The paused chapter may no longer be in the chapter list; a negative index falls back
            // to chapter 0 at time 0.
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
        doAfterChapterEnd()

        // After the last item a catalog player stops and saves a pause at the first chapter, time
        // 0, so the next play starts over; with no chapters it neither stops nor saves but still
        // reports STOPPED.
        if (hasListenedToLastItem()) {
            if (Application.instance.playerData.isCatalogItem) {
                if (Application.instance.playerData.chapters != null && Application.instance.playerData.chapters!!.size > 0) {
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
            setPlayerStateAndNotify(PlayerStateEnum.STOPPED)
        } else if (playerIsPlaying()) {
            playerNext()
        }

        updateSessionData()
    }

    private fun doAfterChapterEnd() {
        if (Application.instance.playerData.isNewsItem) {
            // The rating prompt is offered once, after the first news item ever finished, or once
            // per catalog type after its first chapter, and only if the customer may be asked.
            if (!SharedDataHelper.getConsumedFirstNews()) {
                SharedDataHelper.setConsumedFirstNews()

                if (CustomerHelper.canShowRatingDialog()) {
                    EventBus.getDefault().post(EventOpenAppRating())
                }
            }
        } else {
            // A null catalog type never marks anything as consumed and never triggers the prompt.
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
        playerPrepareToPlay(chapterIndex, time)
    }

    private fun playerGoToProgress(progress: Int) {
        // Seeking by progress is only accepted while playing; an unknown or zero duration ignores
        // the request.
        if (Application.instance.playerData.player != null &&
                progress >= 0 &&
                progress <= 100 && playerIsPlaying()) {
            val mediaDuration = playerGetDuration()

            if (mediaDuration > 0) {
                // progress is a percentage 0..100 of the duration in ms; a 3 600 000 ms chapter at
                // progress 25 seeks to 900 000 ms. The 100L keeps the arithmetic in Long, and
                // multiplying before dividing keeps precision that integer division would
                // otherwise drop.
                val mediaSeekTo = if (progress > 0) mediaDuration * progress / 100L else 0L

                Application.instance.playerData.playerMediaCurrentProgress = progress

                if (playerIsPlaying()) {
                    Logger.i("[PlayerBackgroundService : goToProgress] Indo para o tempo: $mediaSeekTo")
                    // Elapsed time is saved before the seek so the interval listened before the
                    // jump is not lost.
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
        // The seeking flag is cleared before any check, so it ends up false even when the player
        // is absent, the progress is out of range or playback is not paused.
        Application.instance.playerData.playerSeekingTime = false
        if (Application.instance.playerData.player != null &&
                progress >= 0 &&
                progress <= 100 && playerIsPaused()) {
            val mediaDuration = playerGetDuration()

            if (mediaDuration > 0) {
                // Same percentage-to-ms mapping as the seek while playing, but here nothing is
                // sought: the position is only recorded so that resuming a paused item starts from
                // it. For 3 600 000 ms at 50 the stored position is 1 800 000 ms, or 1800 s.
                val mediaSeekTo = if (progress > 0) mediaDuration * progress / 100L else 0L

                Application.instance.playerData.playerMediaCurrentPosition = mediaSeekTo
                Application.instance.playerData.playerMediaCurrentPositionInSeconds =
                        (mediaSeekTo / 1000).toInt()
                // The elapsed-time window restarts at the new position, so time skipped over by
                // this jump is not counted as listened.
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

}
