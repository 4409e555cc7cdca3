package br.com.brisatia.ubookapp.backgroundservice

import android.app.Service
import android.content.Intent
import android.media.AudioManager
import android.os.Build
import android.os.Parcelable
import androidx.media3.common.Player
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.ActionPlaySourceEnum
import br.com.brisatia.ubookapp.enums.PlayerStateEnum
import br.com.brisatia.ubookapp.utils.AppUtil
import com.brisatia.domain.AiChatMessage
import com.brisatia.domain.NewsItem
import com.brisatia.systemservice.MyNewsSystemService
import com.brisatia.util.Logger
import java.util.Locale
import kotlinx.coroutines.CoroutineScope

/**
 * Background service that loads a new playable item (product, news item, news shelf, radio or AI
 * chat message) into the shared Application playerData and announces it; each loader resets the
 * fields of the other kinds so only one kind is active at a time.
 */
class PlayerBackgroundService : Service(), CoroutineScope, Player.Listener,
    AudioManager.OnAudioFocusChangeListener {

    /**
     * Loads a catalog product whose object must already be set in playerData.product by the
     * caller; the intent carries only position and context extras.
     */
    private fun playerLoadNewProduct(intent: Intent) {
        Logger.d("[PlayerBackgroundService : playerLoadNewProduct]")

        // Missing extras fall back to -1 for chapter and seek time, false for preview, the
        // PLAYER_FRAGMENT ordinal for the play source and 0 for the list id.
        val newChapterIndex = intent.getIntExtra("chapterIndex", -1)
        val newPlayerSeekToTime = intent.getIntExtra("time", -1)
        val newPreviewMode = intent.getBooleanExtra("previewMode", false)
        val newActionPlaySource = intent.getIntExtra(
            "actionPlaySource",
            ActionPlaySourceEnum.PLAYER_FRAGMENT.ordinal
        )
        val newPlayerListId = intent.getLongExtra("listId", 0L)

        // The product is read from shared state, not from the intent, so a missing product ends
        // here in ERROR state without clearing the previous item's fields.
        if (Application.getInstance().playerData.product == null) {
            Logger.e("[PlayerBackgroundService : playerLoadNewProduct] O produto informado é inválido")

            setPlayerStateAndNotify(PlayerStateEnum.ERROR)
            updateSessionData()

            return
        }

        Application.getInstance().playerData.chapterIndex = newChapterIndex
        // The catalog id and type are copied from the product so the later last-product update and
        // log read consistent values.
        Application.getInstance().playerData.catalogId = Application.getInstance().playerData.product!!.catalogId
        Application.getInstance().playerData.catalogType = Application.getInstance().playerData.product!!.catalogType
        Application.getInstance().playerData.newsItem = null
        Application.getInstance().playerData.newsItemId = 0L
        Application.getInstance().playerData.radioChannel = null
        Application.getInstance().playerData.radioChannelId = 0L
        Application.getInstance().playerData.newsItemList = null
        Application.getInstance().playerData.newsItemIndex = 0
        Application.getInstance().playerData.fullNewsShelf = false

        Application.getInstance().playerData.previewMode = newPreviewMode

        Application.getInstance().playerData.coverImageBitmap = null
        Application.getInstance().playerData.coverImageBitmapLoaded = false

        // Setting -1.0 marks that no progress has been saved yet for the new item.
        Application.getInstance().playerData.lastProgressIndexSaved = -1.0
        Application.getInstance().playerData.playingChapterDownloaded = false

        Application.getInstance().playerData.playerSeekToTime = newPlayerSeekToTime
        Application.getInstance().playerData.listId = newPlayerListId

        // Listeners are told the cover changed right after the bitmap is cleared, so they stop
        // showing the previous item's art before the new image loads.
        notifyEventPlayerCoverImageChanged()
        resetPlaybackSpeed()
        setNewActionPlaySource(newActionPlaySource)

        loadProductCoverImage()

        // STARTING is set only after every playerData field is filled, so observers reacting to
        // the state change see the new item completely.
        setPlayerStateAndNotify(PlayerStateEnum.STARTING)

        // Notifica o media session e o sistema de notificação que tem um novo item para tocar
        updateSessionData()
        // The notification is shown after updateSessionData so it reflects the freshly updated
        // session metadata.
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

    /**
     * Loads a news item by its index; product, radio and single news fields are cleared and only
     * the index is kept, with no seek position.
     */
    private fun playerLoadNewForNewsItem(intent: Intent) {
        Logger.d("[PlayerBackgroundService : playerLoadNewForNewsItem]")

        // A missing index falls back to -1.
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
        Application.getInstance().playerData.fullNewsShelf = false

        Application.getInstance().playerData.previewMode = newPreviewMode

        Application.getInstance().playerData.coverImageBitmap = null
        Application.getInstance().playerData.coverImageBitmapLoaded = false

        Application.getInstance().playerData.lastProgressIndexSaved = -1.0
        Application.getInstance().playerData.playingChapterDownloaded = false

        Application.getInstance().playerData.playerSeekToTime = -1
        Application.getInstance().playerData.listId = newPlayerListId

        notifyEventPlayerCoverImageChanged()
        resetPlaybackSpeed()
        setNewActionPlaySource(newActionPlaySource)

        loadProductCoverImage()

        setPlayerStateAndNotify(PlayerStateEnum.STARTING)

        // Notifica o media session e o sistema de notificação que tem um novo item para tocar
        updateSessionData()
        // newsItemId was just set to 0, so the last-product update below records 0 unless
        // updateSessionData or another call has set it in the meantime.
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

    /**
     * Loads a radio channel by id; the song title and artist are cleared so the previous channel's
     * track info is not shown.
     */
    private fun playerLoadRadio(intent: Intent) {
        Logger.d("[PlayerBackgroundService : playerLoadRadio]")

        // A missing channel id falls back to 0.
        val newRadioChannelId = intent.getLongExtra("radioChannelId", 0L)
        val newPreviewMode = intent.getBooleanExtra("previewMode", false)
        val newActionPlaySource = intent.getIntExtra(
            "actionPlaySource",
            ActionPlaySourceEnum.PLAYER_FRAGMENT.ordinal
        )
        val newPlayerListId = intent.getLongExtra("listId", 0L)

        // radioChannel itself is not reset here, unlike radioChannelId; the last-product update
        // and log below dereference it with !! and throw if it is still null at that point.
        Application.getInstance().playerData.product = null
        Application.getInstance().playerData.chapterIndex = -1
        Application.getInstance().playerData.catalogId = 0L
        Application.getInstance().playerData.catalogType = null
        Application.getInstance().playerData.newsItem = null
        Application.getInstance().playerData.newsItemId = 0L
        Application.getInstance().playerData.newsItemIndex = 0
        Application.getInstance().playerData.fullNewsShelf = false

        Application.getInstance().playerData.previewMode = newPreviewMode

        Application.getInstance().playerData.coverImageBitmap = null
        Application.getInstance().playerData.coverImageBitmapLoaded = false

        Application.getInstance().playerData.lastProgressIndexSaved = -1.0
        Application.getInstance().playerData.playingChapterDownloaded = false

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

    /**
     * Loads an AI chat message passed as a Parcelable plus a token; preview mode, list id and the
     * play source are not taken from the intent.
     */
    private fun playerLoadAiChatMessage(intent: Intent) {
        Logger.d("[PlayerBackgroundService : playerLoadAiChatMessage]")

        // From API 33 the typed getParcelable overload is used; older versions use the deprecated
        // untyped call with a safe cast, so a wrong type gives null instead of throwing.
        val newAiChatMessage = intent.extras?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.getParcelable("message", AiChatMessage::class.java)
            } else {
                @Suppress("DEPRECATION")
                it.getParcelable<Parcelable>("message") as? AiChatMessage
            }
        }
        // Both message and token are null when the intent has no extras.
        val newAiChatMessageToken = intent.extras?.getString("token")

        Application.getInstance().playerData.product = null
        Application.getInstance().playerData.chapterIndex = -1
        Application.getInstance().playerData.catalogId = 0L
        Application.getInstance().playerData.catalogType = null
        Application.getInstance().playerData.newsItem = null
        Application.getInstance().playerData.newsItemId = 0L
        Application.getInstance().playerData.newsItemIndex = 0
        Application.getInstance().playerData.fullNewsShelf = false

        Application.getInstance().playerData.previewMode = false

        Application.getInstance().playerData.coverImageBitmap = null
        Application.getInstance().playerData.coverImageBitmapLoaded = false

        Application.getInstance().playerData.lastProgressIndexSaved = -1.0
        Application.getInstance().playerData.playingChapterDownloaded = false

        Application.getInstance().playerData.playerSeekToTime = -1
        Application.getInstance().playerData.listId = 0L

        Application.getInstance().playerData.aiChatMessage = newAiChatMessage
        Application.getInstance().playerData.aiChatMessageToken = newAiChatMessageToken

        notifyEventPlayerCoverImageChanged()
        resetPlaybackSpeed()

        loadProductCoverImage()

        // No last-product update is made for AI chat messages.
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

    /**
     * Starts the full news shelf from the first valid news item and sets fullNewsShelf so playback
     * continues through the shelf.
     */
    private fun playerLoadNewForFullNewsShelf(intent: Intent) {
        Logger.d("[PlayerBackgroundService : playerLoadNewForFullNewsShelf]")

        val newActionPlaySource = intent.getIntExtra(
            "actionPlaySource",
            ActionPlaySourceEnum.PLAYER_FRAGMENT.ordinal
        )
        val newPlayerListId = intent.getLongExtra("listId", 0L)

        var nextNewsItemId = 0L
        var nextNewsItem: NewsItem? = null

        // Passing 0 asks for the next item after no item, meaning the first one; an id of 0 or
        // less means none was found, leaving the item null and its id 0.
        val firstValidNews = MyNewsSystemService.getNextByNewsItemId(0L)
        if (firstValidNews.id > 0L) {
            // When an item is found its newsItem is expected to be present; the !! throws
            // otherwise.
            nextNewsItem = firstValidNews.newsItem!!
            nextNewsItemId = nextNewsItem.newsItemId
        }

        // product is not cleared here, unlike the other news and radio loaders.
        Application.getInstance().playerData.chapterIndex = -1
        Application.getInstance().playerData.catalogId = 0L
        Application.getInstance().playerData.catalogType = null
        Application.getInstance().playerData.newsItem = nextNewsItem
        Application.getInstance().playerData.newsItemId = nextNewsItemId
        // newsItemList is cleared because the shelf mode resolves items through
        // MyNewsSystemService rather than a preset list.
        Application.getInstance().playerData.newsItemList = null
        Application.getInstance().playerData.radioChannel = null
        Application.getInstance().playerData.radioChannelId = 0L
        Application.getInstance().playerData.newsItemIndex = 0
        Application.getInstance().playerData.fullNewsShelf = true

        Application.getInstance().playerData.previewMode = false

        Application.getInstance().playerData.coverImageBitmap = null
        Application.getInstance().playerData.coverImageBitmapLoaded = false

        Application.getInstance().playerData.lastProgressIndexSaved = -1.0
        Application.getInstance().playerData.playingChapterDownloaded = false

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
}
