package br.com.brisatia.ubookapp.backgroundservice

import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.media.AudioManager
import android.os.Build
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.telephony.PhoneStateListener
import android.telephony.TelephonyCallback
import android.telephony.TelephonyManager
import android.view.KeyEvent
import androidx.media3.common.Player

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.PlayerStateEnum
import br.com.brisatia.ubookapp.utils.ParcelableUtil

import com.cioccarellia.kite.Kite
import com.brisatia.helper.ApplicationDataHelper
import com.brisatia.helper.SharedDataHelper
import com.brisatia.util.Logger

import kotlinx.coroutines.CoroutineScope

class PlayerBackgroundService : Service(), CoroutineScope, Player.Listener, AudioManager.OnAudioFocusChangeListener  {

    override fun onCreate() {
        super.onCreate()

        Logger.d("[PlayerBackgroundService : onCreate]")

        createMediaSession()
        createAudioManager()
        createTelephonyManager()
        // The player timer starts last, after the session, audio manager and telephony objects
        // exist for it to use.
        startPlayerTimer()
    }


    private fun setPlaybackSpeed(playbackSpeed: Float) {

        Application.instance.playerData.playbackSpeed = playbackSpeed
    }

    private fun resetPlaybackSpeed() {

        // Radio and kids mode are always forced to 1x; otherwise the speed saved in shared
        // preferences is restored.
        if (!Application.instance.playerData.isRadio() && !ApplicationDataHelper.isKidsMode()) {

            setPlaybackSpeed(SharedDataHelper.getPlayerSpeedValue())
        }
        else {

            setPlaybackSpeed(1f)
        }
    }


    /* Media Session */
    private fun createMediaSession() {

        Logger.d("[PlayerBackgroundService : createMediaSession]")

        // Create the Media Session
        val pendingIntent = PendingIntent.getBroadcast(
            this,
            0,
            Intent(Intent.ACTION_MEDIA_BUTTON),
            PendingIntent.FLAG_IMMUTABLE
        )

        // The session lives in the shared playerData rather than in the service, so it stays
        // reachable elsewhere through Application.instance.
        Application.instance.playerData.mediaSession = MediaSessionCompat(this, "PlayerBackgroundService", null, pendingIntent)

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

                // Narrowing to Int overflows for positions past Int.MAX_VALUE ms, about 24.8 days,
                // which is far beyond normal media length.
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

                    val keyEvent: KeyEvent? = ParcelableUtil.getExtra(mediaButtonEvent, Intent.EXTRA_KEY_EVENT)

                    // Only ACTION_UP is acted on, so a press-and-release pair triggers one action
                    // instead of two; ACTION_DOWN and repeats are ignored here.
                    if (keyEvent != null && keyEvent.action == KeyEvent.ACTION_UP)
                        when (keyEvent.keyCode) {

                            // Headset hook and play/pause both toggle, so a single-button headset
                            // can both start and pause playback.
                            KeyEvent.KEYCODE_HEADSETHOOK -> { Logger.i("[PlayerBackgroundService : onMediaButtonEvent] Ação recebida: HeadsetHook"); playerToggle() }
                            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> { Logger.i("[PlayerBackgroundService : onMediaButtonEvent] Ação recebida: PlayPause"); playerToggle() }
                            KeyEvent.KEYCODE_MEDIA_PLAY -> { Logger.i("[PlayerBackgroundService : onMediaButtonEvent] Ação recebida: Play"); playerContinue() }
                            KeyEvent.KEYCODE_MEDIA_PAUSE -> { Logger.i("[PlayerBackgroundService : onMediaButtonEvent] Ação recebida: Pause"); playerPause() }
                            KeyEvent.KEYCODE_MEDIA_STOP -> { Logger.i("[PlayerBackgroundService : onMediaButtonEvent] Ação recebida: Stop"); playerStop() }
                            KeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> { Logger.i("[PlayerBackgroundService : onMediaButtonEvent] Ação recebida: FastForward"); playerForward() }
                            KeyEvent.KEYCODE_MEDIA_STEP_FORWARD -> { Logger.i("[PlayerBackgroundService : onMediaButtonEvent] Ação recebida: StepForward"); playerForward() }
                            KeyEvent.KEYCODE_MEDIA_SKIP_FORWARD -> { Logger.i("[PlayerBackgroundService : onMediaButtonEvent] Ação recebida: SkipForward"); playerForward() }
                            KeyEvent.KEYCODE_MEDIA_REWIND -> { Logger.i("[PlayerBackgroundService : onMediaButtonEvent] Ação recebida: Rewind"); playerRewind() }
                            // Next and Previous from a hardware button are ignored while paused,
                            // whereas the session callback onSkipToNext/onSkipToPrevious always
                            // skips.
                            KeyEvent.KEYCODE_MEDIA_NEXT -> { Logger.i("[PlayerBackgroundService : onMediaButtonEvent] Ação recebida: Next"); if(playerIsPlaying()) playerNext() }
                            KeyEvent.KEYCODE_MEDIA_PREVIOUS -> { Logger.i("[PlayerBackgroundService : onMediaButtonEvent] Ação recebida: Previous"); if(playerIsPlaying()) playerPrevious() }
                        }

                }

                // Calling super after handling the key lets MediaSessionCompat also dispatch the
                // same event to onPlay/onPause and the other callbacks, so a single button press
                // can reach the player twice through both paths.
                return super.onMediaButtonEvent(mediaButtonEvent)
            }

        })

        // The session must be active before it receives media-button events and transport
        // controls.
        Application.instance.playerData.mediaSession?.isActive = true
    }

    private fun createAudioManager() {

        Logger.d("[PlayerBackgroundService : createAudioManager]")

        // The AudioManager is created only once and kept in playerData, so recreating the service
        // reuses the existing instance.
        if (Application.instance.playerData.audioManager == null) {

            // Create the Audio Manager
            Application.instance.playerData.audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
        }
    }

    @Suppress("unused")
    private fun destroyAudioManager() {

        Logger.d("[PlayerBackgroundService : destroyAudioManager]")

        if (Application.instance.playerData.audioManager != null) {

            Application.instance.playerData.audioManager = null
        }
    }

    // TODO Make this function work in new Android version
    @Suppress("DEPRECATION")
    private fun createTelephonyManager() {

        Logger.d("[PlayerBackgroundService : createTelephonyManager]")

        // From Android S onward this returns before anything is created, so no call-state handling
        // exists there and playback is not paused for calls on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

            Logger.d("[PlayerBackgroundService : createTelephonyManager] Not available in this android version")

            return
        }

        if (Application.instance.playerData.telephonyManager == null) {

            Application.instance.playerData.telephonyManager = getSystemService(TELEPHONY_SERVICE) as TelephonyManager

            // Always true at this point because of the early return above, so the
            // TelephonyCallback branch below never runs.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {

                // The listener is only stored in playerData here; it receives call states only
                // once it is registered with the TelephonyManager.
                Application.instance.playerData.phoneStateListener = object : PhoneStateListener() {

                    @Deprecated("Deprecated in Java")
                    override fun onCallStateChanged(state: Int, incomingNumber: String) {

                        super.onCallStateChanged(state, incomingNumber)

                        Logger.d("[PlayerBackgroundService : onCallStateChanged] Estado da ligação: $state")

                        when (state) {

                            // Off-hook covers both answering and placing a call. The flag records
                            // whether playback was running so that ending the call resumes only
                            // what this code paused.
                            TelephonyManager.CALL_STATE_OFFHOOK -> {

                                if(playerIsPlaying()) {

                                    // The flag is set before pausing, so whatever state change the
                                    // pause triggers already sees it recorded.
                                    Application.instance.playerData.isPlayWhenEndCall = true

                                    playerPause()

                                    Logger.d("[PlayerBackgroundService : createTelephonyManager] Recebeu a ligação e pausou")
                                }
                                else { Application.instance.playerData.isPlayWhenEndCall = false }
                            }
                            // Idle fires after every call, and also with no call at all; the flag
                            // makes resume happen only once and only after a pause done by the
                            // off-hook branch.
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
            }
            else {

                // Registration runs on the main executor, so call-state callbacks arrive on the
                // main thread like the PhoneStateListener path.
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

        Logger.d("[PlayerBackgroundService : destroyTelephonyManager]")

        Application.instance.playerData.telephonyManager = null
    }

    fun updateSessionData() {

        Logger.d("[PlayerBackgroundService : updateSessionData]")

        if (Application.instance.playerData.mediaSession != null) {

            // Metadata and state are published only when there is a product, a radio or a news
            // item; with none of these the session is cleared so stale controls are not shown.
            if ((Application.instance.playerData.product != null || Application.instance.playerData.isRadio() || Application.instance.playerData.isNewsItem())) {

                // Set the playing state
                when (Application.instance.playerData.playerState) {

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

                // Artist, album, title, duration and art are set only for catalog items; radio and
                // news get an empty metadata object, which clears those fields.
                if (!Application.instance.playerData.isRadio() && !Application.instance.playerData.isNewsItem() && Application.instance.playerData.isCatalogItem()) {
                    // The product is dereferenced with !! here, so a catalog item is assumed to
                    // always have a product.
                    builder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, Application.instance.playerData.product!!.author)
                    builder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, Application.instance.playerData.product!!.subtitle)

                    // In preview mode the title becomes the preview label plus the product title,
                    // for example "Preview - Book", or just the label when the title is null.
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
                        // The title prefers "chapter - product", for example "Chapter 3 - Book",
                        // then the chapter title alone, then the product title, which can itself
                        // be null.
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

                    builder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, playerGetDuration())

                    // Art is set only when a cover bitmap is already loaded, so the key is left
                    // out rather than set to null.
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


}
