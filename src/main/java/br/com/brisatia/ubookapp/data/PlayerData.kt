/*
 * Holds the mutable state that the playback code shares: what is playing (a product and its
 * chapters, a news item or a radio channel), position and progress counters, timers, system
 * service handles, and the player, session and notification objects. Derived getters classify the
 * content from which references are set. Construction runs reset, which marks the next play as the
 * first for the product, clears any pending seek and asks for the elapsed-time start position to
 * be stored again. Fields are plain vars with no synchronization, so callers must coordinate their
 * access.
 */
package br.com.brisatia.ubookapp.data

import android.app.Notification
import android.graphics.Bitmap
import android.media.AudioManager
import android.os.CountDownTimer
import android.support.v4.media.session.MediaSessionCompat
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager

import androidx.core.app.NotificationCompat
import androidx.media3.exoplayer.ExoPlayer

import br.com.brisatia.ubookapp.enums.ActionPlaySourceEnum
import br.com.brisatia.ubookapp.enums.PlayerStateEnum

import com.brisatia.domain.AiChatMessage
import com.brisatia.domain.LocalPause
import com.brisatia.domain.NewsItem
import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter
import com.brisatia.domain.RadioChannel
import com.brisatia.domain.RemotePause

import io.audioengine.mobile.AudioEngine

import java.util.ArrayList
import java.util.Timer

class PlayerData {

    var catalogId = 0L
    var catalogType: String? = null
    var chapterId = 0L
    var listId = 0L
    var newsItemId = 0L
    var radioChannelId: Long? = null

    var forwardValue = 0
    var rewindValue = 0

    var product: Product? = null
    var currentChapter: ProductChapter? = null
    var chapters: ArrayList<ProductChapter>? = null
    var chapterIndex = 0

    var audioManager: AudioManager? = null
    var telephonyManager: TelephonyManager? = null
    var phoneStateListener: PhoneStateListener? = null
    var sleepTimer: CountDownTimer? = null
    var radioNowPlayingTimer: CountDownTimer? = null

    var coverImageBitmap: Bitmap? = null

    var newsItem: NewsItem? = null
    var newsItemList: ArrayList<NewsItem>? = null
    var newsItemIndex: Int = 0
    var radioChannel: RadioChannel? = null
    var radioSongTitle: String? = null
    var radioSongArtist: String? = null

    var playbackSpeed = 0F

    /**
     * Starts as TERMINATED and stays there until outside code sets another state.
     */
    var playerState = PlayerStateEnum.TERMINATED

    var actionPlaySource = ActionPlaySourceEnum.PLAYBACK_CONTROLS

    var playerMediaDuration = 0L
    var playerMediaCurrentPosition = 0L
    var playerMediaCurrentProgress = 0
    var playerMediaDurationInSeconds = 0L
    var playerMediaCurrentPositionInSeconds = 0

    var playerElapsedTimeEndPosition = 0
    var playerElapsedTimeStartPosition = 0
    /**
     * A value of -1 means no seek is pending, and reset restores it.
     */
    var playerSeekToTime = -1
    var playerSeekingTime = false
    var elapsedTime = 0
    var remotePause: RemotePause? = null
    var localPause: LocalPause? = null
    var timer: Timer? = null

    /**
     * A news item counts only when its id is positive, and a null id is treated as 0, so a news
     * item with id 0 gives false.
     */
    val isNewsItem: Boolean
        get() = newsItem != null && (newsItem?.newsItemId ?: 0L) > 0L
    /**
     * A channel counts as radio only when no product and no news item are set, so a product left
     * alongside a channel makes this false.
     */
    val isRadio: Boolean
        get() = product == null && newsItem == null && radioChannel != null
    var isPlayerElapsedTimeNeedStoreStartPosition = false

    var isFirstPlayForCurrentProduct = false
    var isPlayingChapterDownloaded = false

    // True when the current product belongs to the catalog.
    val isCatalogItem: Boolean
        get() = product != null && (product?.catalogId ?: 0L) > 0L
    /**
     * Gives an empty string when catalogType is null, so callers need no null check.
     */
    val safeCatalogType: String
        get() = catalogType ?: ""
    var aiChatMessage: AiChatMessage? = null
    var aiChatMessageToken: String? = null
    val isAiChatMessage: Boolean
        get() = aiChatMessage != null
    var isPreviewMode = false
    var isFullNewsShelf = false
    var isCoverImageBitmapLoaded = false
    var lastProgressIndexSaved = 0.0

    var selectedTimeToSleep = 0L
    var sleepTimeEndChapterActive = false

    // Check it's necessary to play, when audio gains focus again.
    var isPlayWhenAudioGain = false
    var isPlayWhenEndCall = false

    var player: ExoPlayer? = null
    /**
     * The Findaway audio engine, set once it is initialised; its download engine removes
     * downloaded Findaway content.
     */
    var audioEngineFindaway: AudioEngine? = null
    var notification: NotificationCompat.Builder? = null
    var mediaSession: MediaSessionCompat? = null
    var playerNotification: Notification? = null

    init {
        reset()
    }

    /**
     * Only init calls this, and it leaves the product, chapters, timers, services and playerState
     * as they are.
     */
    private fun reset() {
        playerSeekToTime = -1
        elapsedTime = 0
        isFirstPlayForCurrentProduct = true
        isPlayingChapterDownloaded = false
        isCoverImageBitmapLoaded = false
        playerElapsedTimeStartPosition = 0
        // The start position is zeroed and this flag is raised together, so the next elapsed-time
        // count records a new start.
        isPlayerElapsedTimeNeedStoreStartPosition = true
    }
}
