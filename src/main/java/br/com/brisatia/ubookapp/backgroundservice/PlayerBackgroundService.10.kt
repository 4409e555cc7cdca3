package br.com.brisatia.ubookapp.backgroundservice

import android.app.Service
import android.content.Intent
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import android.os.IBinder
import android.text.TextUtils
import androidx.media3.common.Player
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.ActionPlaySourceEnum
import br.com.brisatia.ubookapp.enums.PauseSourceEnum
import br.com.brisatia.ubookapp.enums.PlayerStateEnum
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.ReferenceUtil
import com.brisatia.domain.LocalPause
import com.brisatia.domain.ReferenceProduct
import com.brisatia.domain.RemotePause
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.EventHelper
import com.brisatia.helper.LocalPauseHelper
import com.brisatia.helper.ProductChapterHelper
import com.brisatia.repository.EventRepository
import com.brisatia.repository.PauseRepository
import com.brisatia.systemservice.PauseSystemService
import com.brisatia.time.DateTime
import com.brisatia.util.Logger
import java.util.HashMap
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class PlayerBackgroundService : Service(),
    CoroutineScope,
    Player.Listener,
    AudioManager.OnAudioFocusChangeListener
{

    // region Enumerador das ações
    enum class Action {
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
        launch(Dispatchers.IO) { loadNowPlayingInfo(radioChannel) }
    }
    // endregion

    // region Encerrar o Player
    private fun terminatePlayer() {
        // Order matters: the sleep timer is cancelled and playback stopped before focus is
        // released and TERMINATED is announced, and the player instance is destroyed only after
        // the media session, timer and system managers that use it.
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
        // The first-play flag is set only when nothing is playing, so a new play request during
        // playback does not reset it.
        if (!playerIsPlaying())
            Application.instance.playerData.setFirstPlayForCurrentProduct(true)
    }

    private fun setNewActionPlaySource(actionPlaySourceToPlay: Int) {
        // Any ordinal outside 0 until the enum size, negative values included, falls back to
        // PLAYER_FRAGMENT instead of throwing an index error.
        if (actionPlaySourceToPlay < 0 || actionPlaySourceToPlay >= ActionPlaySourceEnum.values().size) {
            Logger.d("[PlayerBackgroundService : setNewActionPlaySource] Nova origem definida: ${ActionPlaySourceEnum.PLAYER_FRAGMENT.ordinal}")
            Application.instance.playerData.setActionPlaySource(ActionPlaySourceEnum.PLAYER_FRAGMENT)
        } else {
            Logger.d("[PlayerBackgroundService : setNewActionPlaySource] Nova origem definida: $actionPlaySourceToPlay")
            Application.instance.playerData.setActionPlaySource(ActionPlaySourceEnum.values()[actionPlaySourceToPlay])
        }
    }
    // endregion

    // region Carregar lista de marcadores remotos
    private fun loadRemoteBookmarkList() {
        Logger.d("[PlayerBackgroundService : loadRemoteBookmarkList]")

        // Catalog items need valid product data. News, radio and AI chat items load no bookmarks.
        // Any other item type reaches the loading step without validation.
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
        Logger.i("[PlayerBackgroundService : saveAudience]")

        // Criar o evento.
        val dataToInsert: MutableMap<String, String> = HashMap()
        dataToInsert["token"] = CustomerHelper.getToken()
        // The product is asserted non-null here. If it is null, this throws before the event is
        // created, even though the null check below guards only the daily-reproduce call.
        dataToInsert["catalog-id"] = Application.instance.playerData.product!!.catalogId.toString()
        dataToInsert["event-at"] = DateTime.getCurrentTimestampInSecondsAsString()
        var audienceEvent = EventHelper.createWithData("audience", dataToInsert)

        // Incluir
        val eventId = EventRepository.insert(audienceEvent)
        // The repository insert happens on the calling thread. The event then gets its stored id,
        // so the background save refers to the same row.
        audienceEvent = EventHelper.changeId(audienceEvent, eventId)

        // Salvar o evento em background.
        launch(Dispatchers.IO) { saveAudienceEvent(audienceEvent) }

        // Se existe produto selecionado, registrar a reprodução diária.
        val productForAppEvents = Application.instance.playerData.product
        // Daily reproduction is reported with the "global" location and isEbook = false, because
        // this path plays audio.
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

            AppEvents.onDailyReproduce(product, ReferenceUtil.getReferenceUtm(analyticsLocation = "global", isEbook = false))
        }
    }

    private fun saveAudienceForNews() {
        Logger.i("[PlayerBackgroundService : saveAudienceForNews]")

        // Criar o evento.
        val dataToInsert: MutableMap<String, String> = HashMap()
        dataToInsert["token"] = CustomerHelper.getToken()
        dataToInsert["news-item-id"] = Application.instance.playerData.newsItemId.toString()
        dataToInsert["news-audience-type"] = "audio"
        dataToInsert["event-at"] = DateTime.getCurrentTimestampInSecondsAsString()
        var audienceEvent = EventHelper.createWithData("news-audience", dataToInsert)

        // Incluir
        val eventId = EventRepository.insert(audienceEvent)
        // The event is stored locally before it is sent in the background, so the id from the
        // insert is attached to the copy being sent.
        audienceEvent = EventHelper.changeId(audienceEvent, eventId)

        // Salvar o evento em background.
        launch(Dispatchers.IO) { saveAudienceForNewsEvent(audienceEvent) }

        // Se existe notícia selecionada, registrar a reprodução diária.
        val newsItemAppEvents = Application.instance.playerData.newsItem
        // News items have no analytics category or subcategory, so empty strings are passed, and
        // catalogPlus is false.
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

            AppEvents.onDailyReproduce(product, ReferenceUtil.getReferenceUtm(analyticsLocation = "global", isEbook = false))
        }

        // onNewsReproduce is called only when a news item is selected, the same condition as the
        // daily-reproduce call above.
        if (Application.instance.playerData.newsItem != null)
            AppEvents.onNewsReproduce()
    }

    private fun saveAudienceForRadio() {
        Logger.i("[PlayerBackgroundService : saveAudienceForRadio]")

        // Criar o evento.
        val dataToInsert: MutableMap<String, String> = HashMap()
        dataToInsert["token"] = CustomerHelper.getToken()
        dataToInsert["channel-id"] = Application.instance.playerData.radioChannelId.toString()
        dataToInsert["event-at"] = DateTime.getCurrentTimestampInSecondsAsString()
        var audienceEvent = EventHelper.createWithData("radio-audience", dataToInsert)

        // Incluir
        val eventId = EventRepository.insert(audienceEvent)
        // The event is stored locally first and its id replaced, then it is sent in the
        // background.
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

            AppEvents.onDailyReproduce(product, ReferenceUtil.getReferenceUtm(analyticsLocation = "global", isEbook = false))
        }

        // Se existe rádio selecionado, definir categoria e canal para estatíscias.
        val radioForFull = Application.instance.playerData.radioChannel
        // Radio statistics take the channel's category title and channel title; with no channel
        // selected, nothing is reported.
        if (radioForFull != null)
            AppEvents.onRadioReproduce(radioForFull.categoryTitle, radioForFull.title)
    }

    // No audience event is created for AI chat messages; only the log call runs.
    private fun saveAudienceForAiChatMessage() {
        Logger.i("[PlayerBackgroundService : saveAudienceForAiChatMessage]")
    }
    // endregion

    // region Override do Destroy do Serviço
    override fun onDestroy() {
        Logger.d("[PlayerBackgroundService : onDestroy]")

        // Encerrar player ao destruir o serviço
        terminatePlayer()

        // The player is torn down before the superclass destroy runs.
        super.onDestroy()
    }
    // endregion

    // region Override do Bind do Serviço
    override fun onBind(intent: Intent): IBinder? {
        Logger.d("[PlayerBackgroundService : onBind]")
        // Returning null means this service cannot be bound; it is driven only through start
        // intents.
        return null
    }
    // endregion

    // region Override do Task Removed do Serviço
    override fun onTaskRemoved(rootIntent: Intent) {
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
            // On API 26+ focus changes are delivered to the empty lambda on the request, not to
            // this service's onAudioFocusChange; only the pre-26 branch registers this service as
            // the listener.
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
                    .setOnAudioFocusChangeListener { focusChange -> }
                    .build()
            )
        } else {
            val managerForRequest = Application.instance.playerData.audioManager ?: return false

            // Atribuir request
            audioFocusRequest = managerForRequest.requestAudioFocus(
                this,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN
            )
        }

        // A delayed gain (AUDIOFOCUS_REQUEST_DELAYED) is allowed by
        // setAcceptsDelayedFocusGain(true) but still returns false here, because only
        // AUDIOFOCUS_REQUEST_GRANTED counts as success.
        return audioFocusRequest != null && audioFocusRequest == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
    }
    // endregion

    // region Salvar tempo de fim de consumo
    /**
     * Salva o tempo de fim de consumo (em segundos).
     */
    internal fun storeConsumptionEnd() {
        // Stores the current position in seconds as the end point of consumption.
        Application.instance.playerData.playerElapsedTimeEndPosition =
            Application.instance.playerData.playerMediaCurrentPositionInSeconds
    }
    // endregion

    // region Remover "Audio Focus"
    private fun removeAudioFocus() {
        // Caso seja API 26 ao superior, remover um Audio Focus Request
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The builder settings here match the ones used when requesting focus, so the
            // abandoned request carries the same gain type, attributes and delayed-gain flag.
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
                    .setOnAudioFocusChangeListener { focusChange -> }
                    .build()
            )
        } else {
            // If requestAudioFocus never ran, audioManager is still null and nothing is abandoned.
            val managerForRequest = Application.instance.playerData.audioManager ?: return

            // Remover request
            managerForRequest.abandonAudioFocus(this)
        }
    }
    // endregion

    // region Continue a reprodução, do último ponto salvo
    internal fun continueStartingFromPauseSource(pauseSource: PauseSourceEnum) {
        // A remote pause is used only when its chapterId is above zero; it is first turned into a
        // local pause and saved on the device, so later resumes can take the LOCAL branch.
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
                // The chapter index is looked up in the loaded chapter list; -1 (chapter not in
                // the list) falls back to default playback instead of seeking into a missing
                // chapter.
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
                // A local pause counts only when its id is above zero, meaning it was stored in
                // the repository; id 0 or below falls through to default playback.
                playerPrepareToPlay(indexToPlay, Application.instance.playerData.localPause!!.time)
            else
                playerPlayDefault()
        } else {
            // Solicitação de iniciar a reprodução do capítulo definido.
            playerPlayDefault()
        }
    }

    // A remote pause is valid only with a positive chapter and a non-negative time; time 0 means
    // the start of the chapter and is accepted.
    private fun isValidRemotePause(pause: RemotePause?): Boolean {
        return pause != null && pause.chapterId > 0 && pause.time >= 0
    }

    // A local pause needs a stored id (above zero) and a non-negative time.
    private fun isValidLocalPause(pause: LocalPause?): Boolean {
        return pause != null && pause.id > 0 && pause.time >= 0
    }
    // endregion

    // region Verifica se possui informações válidas do Produto
    private fun hasValidProductData(): Boolean {
        // The product is valid only when it exists, its catalogId is positive and its catalogType
        // is not empty. A null or empty type fails the check.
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
        // A news item is valid only when it exists and its id is positive.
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
            // A radio channel has no other checks; any non-null channel counts as valid.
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
        // This runs in GlobalScope, not the service scope, so the load is not cancelled with the
        // service. The result is null both when the request fails and when the returned pause is
        // invalid.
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

    companion object
}
