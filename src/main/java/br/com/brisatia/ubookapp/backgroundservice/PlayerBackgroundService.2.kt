package br.com.brisatia.ubookapp.backgroundservice

import android.app.Service
import android.content.BroadcastReceiver
import android.media.AudioManager
import android.os.Handler
import android.support.v4.media.session.MediaSessionCompat
import android.text.TextUtils
import androidx.media3.common.Player
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.PlayerContentEnum
import br.com.brisatia.ubookapp.enums.PlayerStateEnum
import br.com.brisatia.ubookapp.enums.PlayerStatusEnum
import br.com.brisatia.ubookapp.utils.AppUtil
import com.brisatia.helper.AiChatHelper
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.helper.SharedDataHelper
import com.brisatia.repository.DownloadRepository
import com.brisatia.repository.MyNewsItemRepository
import com.brisatia.repository.MyProductChapterRepository
import com.brisatia.util.Logger
import java.io.File
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PlayerBackgroundService : Service(), CoroutineScope, Player.Listener,
    AudioManager.OnAudioFocusChangeListener {

    private var isAudioFocusGranted = false
    private var mediaSessionCompat: MediaSessionCompat? = null
    private var headsetReceiver: BroadcastReceiver? = null
    private var shouldContinuePlayingAfterMount = false
    private var restartSeekBarTimer = false
    /**
     * All timer callbacks are posted to this one Handler, so removeCallbacks on it stops the loop.
     */
    private val playerHandler = Handler()
    private var playerBackgroundRunnable: Runnable? = null

    // controle da verificação feita dos dados da sessão
    private var lastPlayerStatusSynced: PlayerStatusEnum = PlayerStatusEnum.EMPTY
    /**
     * These hold the last values written to the session, so sync code can tell what changed.
     */
    private var lastPlayerDataSynced: Int = 0
    private var lastCurrentTimeSynced = 0L
    /**
     * State of the AI chat request and its fallback, read by the per-tick AI chat handling.
     */
    private var aiChatMessageReprocessRequested = false
    private var aiChatRequestInProgress = false
    private var aiChatFallbackTriggered = false
    private var aiChatProgressTicks = 0

    // escuta dos eventos de reprodução
    private fun playerAddListeners() {
        Logger.i("[PlayerBackgroundService : playerAddListeners] Adicionando os listeners do Player")
        player?.addListener(this)
    }
    private fun playerRemoveListeners() {
        Logger.i("[PlayerBackgroundService : playerRemoveListeners] Removendo os listeners do Player")
        player?.removeListener(this)
    }

    // liga/desliga timer de atualização do "Agora"
    private fun cancelNowPlayingTimer() {
        // Clear the flag first so that a run already in flight does not post itself again after
        // its callback is removed.
        restartSeekBarTimer = false
        playerBackgroundRunnable?.let {
            playerHandler.removeCallbacks(it)
            playerBackgroundRunnable = null
        }
    }
    private fun startNowPlayingTimer() {
        // Cancelling first guarantees that only one refresh loop is ever posted on playerHandler.
        cancelNowPlayingTimer()
        // The flag must be true before the first post, or the first run would not post itself
        // again.
        restartSeekBarTimer = true
        seekBarAutomaticMode()
    }

    // atualização automática do "Agora" enquanto reproduz
    private fun seekBarAutomaticMode() {
        // Delay between "Now" refreshes, in seconds. It starts at 1, and each tick can change it
        // for the next post: 5 for content longer than 3600 s, 1 otherwise. For example, a 4000 s
        // chapter is refreshed every 5 s, and a 600 s chapter every second.
        var delay = 1
        // One Runnable is kept in playerBackgroundRunnable so cancelNowPlayingTimer can remove
        // exactly this callback from playerHandler. Each run posts itself again only while
        // restartSeekBarTimer is true.
        playerBackgroundRunnable = Runnable {
            // The status and data reads and the UI notifications run in a coroutine on the main
            // dispatcher. This keeps the player reads and the uiNotify calls on the main thread.
            launch((Dispatchers.Main)) {
                try {
                    when (Application.instance.playerData.contentType) {
                        PlayerContentEnum.CHAPTER -> {
                            Logger.d("[PlayerBackgroundService : seekBarAutomaticMode] Automatic 'Now' mode | Content 'Chapter'")
                            // The player reports milliseconds, and the integer division turns them
                            // into whole seconds, so 12999 ms becomes 12 s. A missing player
                            // yields 0.
                            _duration = (player?.duration?.div(1000))?.toLong() ?: 0L
                            _currentTime = (player?.currentPosition?.div(1000))?.toLong() ?: 0L

                            val playbackState = player?.playbackState
                            Application.instance.sharedData.playerStatus =
                                playerStateToPlayerStatus(playbackState!!)
                            Application.instance.sharedData.playerData =
                                Application.instance.playerData
                            Application.instance.uiNotifyPlayerStatus()
                            Application.instance.uiNotifyPlayerData()
                            Application.instance.uiNotifyUpdateTimeNow()

                            // A duration above one hour lowers the refresh rate to every 5 s.
                            // Per-second precision matters less there.
                            delay = if (_duration > 3600) 5 else 1
                        }

                        PlayerContentEnum.NEWS_ITEM -> {
                            Logger.d("[PlayerBackgroundService : seekBarAutomaticMode] Automatic 'Now' mode | Content 'News Item'")
                            _duration = (player?.duration?.div(1000))?.toLong() ?: 0L
                            _currentTime = (player?.currentPosition?.div(1000))?.toLong() ?: 0L

                            val playbackState = player?.playbackState
                            Application.instance.sharedData.playerStatus =
                                playerStateToPlayerStatus(playbackState!!)
                            Application.instance.sharedData.playerData =
                                Application.instance.playerData
                            Application.instance.uiNotifyPlayerStatus()
                            Application.instance.uiNotifyPlayerData()
                            Application.instance.uiNotifyUpdateTimeNow()

                            delay = if (_duration > 3600) 5 else 1
                        }

                        PlayerContentEnum.RADIO_CHANNEL -> {
                            Logger.d("[PlayerBackgroundService : seekBarAutomaticMode] Automatic 'Now' mode | Content 'Radio Channel'")
                            // A radio stream has no fixed length, so duration and position are
                            // forced to 0 instead of being read from the player.
                            _duration = 0L
                            _currentTime = 0L

                            val playbackState = player?.playbackState
                            Application.instance.sharedData.playerStatus =
                                playerStateToPlayerStatus(playbackState!!)
                            Application.instance.sharedData.playerData =
                                Application.instance.playerData
                            Application.instance.uiNotifyPlayerStatus()
                            Application.instance.uiNotifyPlayerData()
                            Application.instance.uiNotifyUpdateTimeNow()

                            delay = 1
                        }

                        PlayerContentEnum.AI_CHAT_MESSAGE -> {
                            Logger.d("[PlayerBackgroundService : seekBarAutomaticMode] Automatic 'Now' mode | Content 'AI Chat Message'")
                            // This runs before the time fields are read, so any fallback it
                            // triggers is reflected in the same tick.
                            checkAiChatDelayFallback()
                            _duration = (player?.duration?.div(1000))?.toLong() ?: 0L
                            _currentTime = (player?.currentPosition?.div(1000))?.toLong() ?: 0L

                            val playbackState = player?.playbackState
                            Application.instance.sharedData.playerStatus =
                                playerStateToPlayerStatus(playbackState!!)
                            Application.instance.sharedData.playerData =
                                Application.instance.playerData
                            Application.instance.uiNotifyPlayerStatus()
                            Application.instance.uiNotifyPlayerData()
                            Application.instance.uiNotifyUpdateTimeNow()

                            delay = if (_duration > 3600) 5 else 1
                        }

                        else -> delay = 1
                    }
                } catch (e: Exception) {
                    Logger.e("[PlayerBackgroundService : seekBarAutomaticMode] ${e.message}")
                }
            }
            // cancelNowPlayingTimer clears this flag, and that ends the self-posting loop after
            // the current run.
            if (restartSeekBarTimer)
                playerHandler.postDelayed(playerBackgroundRunnable!!, (delay.toLong() * 1000))
        }
        // First post uses the initial delay of 1 s.
        playerHandler.postDelayed(playerBackgroundRunnable!!, (delay.toLong() * 1000))
    }

    // preparação para iniciar a reprodução do capítulo
    private fun playerPrepareToPlay(chapterIndexToPlay: Int, startFromTimeToPlay: Int) {
        Logger.i("[PlayerBackgroundService : playerPrepareToPlay] Capítulo: $chapterIndexToPlay | Tempo: $startFromTimeToPlay")

        // verifica se o modo preview está habilitado
        if (Application.instance.playerData.isPreviewMode) {
            Logger.d("[PlayerBackgroundService : playerPrepareToPlay] Modo preview: SIM")

            // verifica se o produto é inválido
            val product = Application.instance.playerData.product!!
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
            // Preview playback skips the chapter lookup, the download check and saveAudience.
            playerPlay(sampleAudio!!, 0)

            // mostra a notificação do Player
            showPlayerNotification()
            return
        }
        Logger.d("[PlayerBackgroundService : playerPrepareToPlay] Modo preview: NÃO")

        // verifica se a lista de capítulos é inválida
        if (Application.instance.playerData.chapters == null) {
            Logger.e("[PlayerBackgroundService : playerPrepareToPlay] A lista de capítulos é inválida")
            setPlayerStateAndNotify(PlayerStateEnum.ERROR)
            updateSessionData()
            removePlayerNotification()
            return
        }

        // verifica se o índice do capítulo é maior que o tamanho da lista de capítulos
        val chapters = Application.instance.playerData.chapters!!
        // Only the upper bound is checked here. An index equal to or above the list size is
        // rejected before chapterIndex is updated.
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
            // A repository id above 0 means a local record exists. Otherwise the chapter is
            // streamed from fileUrl.
            Logger.i("[PlayerBackgroundService : playerPrepareToPlay] O capítulo a ser reproduzido foi encontrado localmente")

            // verifica se o capítulo foi baixado
            if (myProductChapter.downloaded) {
                // encontra o download no banco de dados
                val download = DownloadRepository
                    .findByCatalogIdAndChapterId(
                        Application.instance.playerData.currentChapter!!.catalogId,
                        Application.instance.playerData.currentChapter!!.chapterId
                    )
                // A download record with id 0 means no download was found. audioUrl then stays
                // empty, and the empty-URL check below reports the error.
                if (download.id > 0) {
                    // pega o caminho do arquivo de áudio
                    val audioFilePath = EnvironmentHelper.getAudioFilePath(
                        Application.instance.playerData.currentChapter!!.catalogId,
                        download,
                        false
                    )

                    // valida o caminho do arquivo de áudio
                    if (!TextUtils.isEmpty(audioFilePath)) {
                        // An empty path leaves audioFile null, so audioUrl stays empty and
                        // playback ends in ERROR.
                        audioFile = File(audioFilePath)
                    }
                    // Logged only. The empty-URL check below sets the error state.
                    if (audioFile == null) {
                        Logger.e("[PlayerBackgroundService : playerPrepareToPlay] The chapter file path is invalid")
                    } else {
                        // atualiza a flag que indica que o capítulo foi baixado
                        Application.instance.playerData.setPlayingChapterDownloaded(true)

                        // pega a URl do arquivo
                        audioUrl = audioFile.path

                        // chama o prepare do Player (file)
                        Logger.d(String.format(Locale.getDefault(), "[PlayerBackgroundService : playerPrepareToPlay] Ready to play local file: %s | %d", audioUrl, startFromTimeToPlay))
                    }
                } else {
                    // Like the invalid path case, this falls through to the empty-URL check with
                    // audioUrl still empty.
                    Logger.e("[PlayerBackgroundService : playerPrepareToPlay] The chapter download was not found locally")
                }
            } else {
                // atualiza a flag que indica que o capítulo foi baixado
                Application.instance.playerData.setPlayingChapterDownloaded(false)

                // pega a URl do arquivo
                audioUrl = Application.instance.playerData.currentChapter!!.fileUrl
            }
        } else {
            // Chapters with no local record are always played as streams.
            Logger.i("[PlayerBackgroundService : playerPrepareToPlay] O capítulo a ser reproduzido não foi encontrado localmente")

            // atualiza a flag que indica que o capítulo foi baixado
            Application.instance.playerData.setPlayingChapterDownloaded(false)

            // pega a URl do arquivo
            audioUrl = Application.instance.playerData.currentChapter!!.fileUrl
        }

        // verifica se a URL do arquivo é inválida
        if (TextUtils.isEmpty(audioUrl)) {
            // All failure paths for chapter playback end here. They set ERROR, sync the session
            // data and remove the notification, so no stale notification remains.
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
     * Chooses between a local file and the remote audioUrl for the selected news item and starts
     * playback from startFromTime. The local-file branch never falls back to streaming.
     */
    private fun playerPrepareToPlayNews(newsItemIndexToPlay: Int, startFromTime: Int) {
        Logger.i("[PlayerBackgroundService : playerPrepareToPlayNews] Notícia: $newsItemIndexToPlay | Tempo: $startFromTime")

        // On a full news shelf the item is identified only by newsItemId, which was set
        // beforehand. Otherwise it is picked from newsItemList by index.
        if (!Application.instance.playerData.isFullNewsShelf) {
            // verifica se a lista de notícias é inválida
            val newsItemListCount = Application.instance.playerData.newsItemList?.size ?: 0
            // A null list counts as empty and is rejected the same way.
            if (newsItemListCount == 0) {
                Logger.e("[PlayerBackgroundService : playerPrepareToPlayNews] The news list is invalid")
                setPlayerStateAndNotify(PlayerStateEnum.ERROR)
                updateSessionData()
                removePlayerNotification()
                return
            }

            // verifica se o índice da notícia é maior que o tamanho da lista de notícias
            if (newsItemIndexToPlay > newsItemListCount - 1) {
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
            // Index, item and id are updated together so the three values stay consistent for the
            // later lookups.
            Application.instance.playerData.newsItem = newsItem
            Application.instance.playerData.newsItemId = newsItemId
        } else {
            // verifica se o newsItemId é inválido
            if (Application.instance.playerData.newsItemId == 0L) {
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
            // A news item with a local record is played from its downloaded file only if both the
            // download record and the file path exist. Otherwise it ends in ERROR, without falling
            // back to streaming.
            Logger.d("[PlayerBackgroundService : playerPrepareToPlayNews] The news item was found locally")

            // verifica se o newsItem foi baixado
            if (myNewsItem.downloaded) {
                // encontra o download no banco de dados
                val download = DownloadRepository.findByNewsItemId(
                    Application.instance.playerData.newsItemId
                )
                // A download record with id 0 means no download exists, so playback stops in
                // ERROR.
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
                        Application.instance.playerData.setPlayingChapterDownloaded(true)
                        // Audience is saved only after the file path is known to be valid, right
                        // before playback.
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
                Application.instance.playerData.setPlayingChapterDownloaded(false)

                // salva audiência
                saveAudienceForNews()

                // chama o prepare do Player
                playerPlay(Application.instance.playerData.newsItem!!.audioUrl!!, startFromTime)
            }
        } else {
            // chama o prepare do Player (streaming)
            Logger.d(String.format(Locale.getDefault(), "[PlayerBackgroundService : playerPrepareToPlayNews] Ready to play remote file: %s | %d", Application.instance.playerData.newsItem!!.audioUrl, startFromTime))

            // atualiza a flag que indica que o áudio foi baixado
            Application.instance.playerData.setPlayingChapterDownloaded(false)

            // salva audiência
            saveAudienceForNews()

            // toca o áudio
            playerPlay(Application.instance.playerData.newsItem!!.audioUrl!!, startFromTime)
        }
    }

    /**
     * A radio channel is always streamed. startFromTime is passed through to playerPlay.
     */
    private fun playerPrepareToPlayRadio(startFromTime: Int) {
        Logger.i("[PlayerBackgroundService : playerPrepareToPlayRadio]")

        // Initialised empty and assigned from the channel only after the null check below.
        var streamUrl: String? = ""
        val radioChannel = Application.instance.playerData.radioChannel!!

        // verifica se o radioChannel é inválido
        if (radioChannel.streamUrl == null) {
            // Only a null streamUrl is rejected here. An empty URL reaches playerPlay.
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
        // Radio starts the refresh timer here because it has no chapter or news flow to start it.
        // Cancelling just before is harmless, since startNowPlayingTimer also cancels first.
        startNowPlayingTimer()

        // chama o prepare do Player (streaming)
        Logger.d(String.format(Locale.getDefault(), "[PlayerBackgroundService : playerPrepareToPlayRadio] Ready to play remote file: %s | %d", Application.instance.playerData.radioChannel!!.streamUrl, startFromTime))

        // atualiza a flag que indica que o áudio foi baixado
        Application.instance.playerData.setPlayingChapterDownloaded(false)

        // salva audiência
        saveAudienceForRadio()

        // pega a URl do arquivo
        streamUrl = Application.instance.playerData.radioChannel!!.streamUrl

        // toca o áudio
        playerPlay(streamUrl!!, startFromTime)
    }

    /**
     * Plays an AI chat message as a stream built from the message token and the chosen voice.
     */
    private fun playerPrepareToPlayAiChatMessage(startFromTime: Int) {
        Logger.i("[PlayerBackgroundService : playerPrepareToPlayAiChatMessage]")
        // If the message data is invalid, nothing is played and the timer is not touched.
        if (!hasValidAiChatMessageData())
            return

        // indica se a voz escolhida para o chat é a feminina
        val isFemaleVoice = SharedDataHelper.getAiChatVoice() == "female_1"
        // The stream URL depends on the token and on whether the stored voice setting equals
        // "female_1". Any other stored value selects the non-female voice.
        val streamUrl = AiChatHelper.getAudioStreamUrl(Application.instance.playerData.aiChatMessageToken, isFemaleVoice)

        // The timer is restarted so the AI chat tick, including checkAiChatDelayFallback, begins
        // running with this message.
        cancelNowPlayingTimer()
        startNowPlayingTimer()

        // AI chat audio is never treated as downloaded.
        Application.instance.playerData.setPlayingChapterDownloaded(false)
        saveAudienceForAiChatMessage()

        Logger.d(String.format(Locale.getDefault(), "[PlayerBackgroundService : playerPrepareToPlayAiChatMessage] Ready to play remote file: %s | %d", streamUrl, startFromTime))
        playerPlay(streamUrl!!, startFromTime)
    }

}
