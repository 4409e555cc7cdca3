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

/**
 * Background playback service that turns incoming intent actions into player operations for four
 * kinds of item: catalog products, news, radio and AI chat messages. It also acts as the player
 * listener and the audio focus listener.
 */
class PlayerBackgroundService : Service(), CoroutineScope, Player.Listener, AudioManager.OnAudioFocusChangeListener {

        companion object {
            private const val REQUEST_CODE_NOTIFICATION_PENDING_INTENT = 51789
            private const val TIMER_INTERVAL = 1000
        }

        /**
         * Coroutines launched from this scope run on the main thread, so work started by the
         * handlers below must not block.
         */
        override val coroutineContext: MainCoroutineDispatcher = Dispatchers.Main

        /**
         * Synchronized so two start requests cannot interleave their steps. The sequence is stop,
         * load, show the notification, clear the first-play flag, then start playback. Stopping
         * first keeps the old item's state from mixing with the new one. The notification comes
         * after the load so it describes the new item. The flag is cleared because playback begins
         * right here, so a later play action must not run the first-play load a second time.
         */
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
         * Same stop, load, notify, flag and play sequence as the catalog start, but for a list of
         * news items. It also reports the first listen of the news item.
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
         * Same locked sequence, applied to a radio channel.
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
         * Same locked sequence, applied to an AI chat message.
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
         * Same locked sequence as the news list start, but loading a full news shelf. Playback and
         * first-listen reporting reuse the news routines.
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
         * Loads the product without starting playback. The first-play flag is set to true so that
         * the next play action takes the first-play path: it resets the chapter index, loads from
         * the pause point or from the start, and fetches the remote bookmarks.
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
         * The pause is recorded before the elapsed time is saved, so both reflect the same
         * playback point.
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
         * When no "actionPlaySource" extra is present, every branch falls back to the ordinal of
         * PLAYER_FRAGMENT. Audio focus is always requested before playback starts or resumes.
         */
        private fun onActionPlay(intent: Intent) {

            Logger.d("[PlayerBackgroundService : onActionPlay]")

            // Any seek still marked as in progress is cleared before playback resumes.
            Application.instance.playerData.playerSeekingTime = false

            // Only catalog items are checked for valid data, and on an invalid item the method
            // returns before the play source or audio focus is touched. On a first play, the
            // chapter index is set to -1 before the pause point is loaded, so no chapter from the
            // previous product is carried over.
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

                // For news items both branches call playerContinue. The only difference is that a
                // first play clears the flag.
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

                    // Radio follows the same pattern as news: the flag is cleared on a first play
                    // and playback continues either way.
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

                        // AI chat messages follow the same pattern. An item that matches none of
                        // the four kinds is ignored.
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
         * When the "shouldCancelSleepTimer" extra is absent, it defaults to true, so a plain pause
         * also cancels the sleep timer.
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
         * The step value is stored in the shared player data before playerForward runs, which
         * reads it from there. When the extra is missing, the value is 30.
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
         * Same as forward: the rewind value defaults to 30 and is stored before playerRewind runs.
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
         * Only catalog, news and radio items are handled here. For an AI chat message, or any
         * other kind, only the play source is updated.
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

        private fun onActionPlayerData(intent: Intent) {

            Logger.d("[PlayerBackgroundService : onActionPlayerData]")

            // Captura o identificador enviado junto aos dados do player
            val tag = intent.getStringExtra("tag").orEmpty()

            // Posts a single event whose payload depends on the item kind. If the item matches
            // none of the three kinds, nothing is posted.
            if (Application.instance.playerData.isCatalogItem) {

                // Exibe no fragmento de player os dados relativos ao item de catalgo atual
                EventBus.getDefault().post(EventPlayerData(
                    Application.instance.playerData.playerState,
                    Application.instance.playerData.product,
                    Application.instance.playerData.chapters,
                    Application.instance.playerData.chapterIndex,
                    Application.instance.playerData.playerMediaCurrentPosition,
                    Application.instance.playerData.playerMediaDuration,
                    Application.instance.playerData.playerMediaCurrentPositionInSeconds,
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
                    Application.instance.playerData.playerMediaCurrentPositionInSeconds,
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
                    Application.instance.playerData.playerMediaCurrentPositionInSeconds,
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
            // When the extras are missing, the chapter index is -1 and the time is 0. Both values
            // are passed through exactly as received.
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
            // When the extras are missing, the chapter id is -1 and the time is 0.
            val time = intent.getIntExtra("time", 0)

            // Obtém o indice correspondente ao capítulo na lista de capítulos
            val chapterIndex = ProductChapterHelper.getIndexByChapterIdAndList(chapterId, Application.instance.playerData.chapters)
            // An id not found in the chapter list returns a negative index. The method returns
            // before pausing, so the current playback is left untouched.
            if (chapterIndex < 0) {
                return
            }

            // Pausa a reprodução
            playerPause()

            // Avança para o capítulo indicado
            playerGoToChapterIndexAndTime(chapterIndex, time)

        }

        /**
         * The progress value defaults to -1 when the extra is absent.
         */
        private fun onActionGoToProgress(intent: Intent) {

            Logger.d("[PlayerBackgroundService : onActionGoToProgress]")

            // Recupera o progresso o qual o player deve se movimentar neste capítulo
            val progress = intent.getIntExtra("progress", -1)

            // Avança a reprodução para o progresso fornecido por parâmetro
            playerGoToProgress(progress)

        }

        /**
         * Reads the same "progress" extra as the progress action, but hands it to the position
         * routine instead.
         */
        private fun onActionGoToPosition(intent: Intent) {

            Logger.d("[PlayerBackgroundService : onActionGoToPosition]")

            // Recupera o progresso o qual o player deve se movimentar neste capítulo
            val progress = intent.getIntExtra("progress", -1)

            // Avança a reprodução para o progresso fornecido por parâmetro
            playerGoToPosition(progress)

        }

        /**
         * Only displays the time for the given progress. Progress defaults to -1 when absent.
         */
        private fun onActionShowSeekTime(intent: Intent) {

            Logger.d("[PlayerBackgroundService : onActionShowSeekTime]")

            // Recupera o progresso o qual deve ser exibido o tempo de reprodução
            val progress = intent.getIntExtra("progress", -1)

            // Exibe o tempo para o progresso indicado
            playerShowSeekTime(progress)

        }

        private fun onActionContinueStartingFromPause(intent: Intent) {

            Logger.d("[PlayerBackgroundService : onActionContinueStartingFromPause]")

            // Configura o parâmetro 'Actio Play Source'
            setNewActionPlaySource(intent.getIntExtra("actionPlaySource", ActionPlaySourceEnum.PLAYER_FRAGMENT.ordinal))

            // Recupera o ponto de parada informado
            val pauseSource = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) intent.getSerializableExtra("pauseSource", PauseSourceEnum::class.java) else (intent.getSerializableExtra("pauseSource") as? PauseSourceEnum)

            // Da seguimento ao novo início da reprodução
            if (pauseSource != null) {
                continueStartingFromPauseSource(pauseSource)
            }

        }

        /**
         * Player state is released before the service stops itself, so nothing is left running
         * once the stop takes effect. The intent is then also passed to stopService.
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
            // The selected time is stored before the branch so the timer routines can read it. It
            // defaults to 0 when the extra is missing.
            Application.instance.playerData.selectedTimeToSleep = timeToSleep

            // Recupera o modo de controle do Sleep Timer
            val sleepEndChapter = intent.getBooleanExtra("sleepEndChapter", false)

            // End-of-chapter mode cancels any running countdown instead of starting one. The mode
            // flag is assigned last, after either timer call.
            if (sleepEndChapter) {

                // Cancela o Sleep timer
                cancelSleepTimer()

            } else {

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

            // Called when the app goes to the background, so the next play goes through the
            // first-play path.
            setFirstPlayForCurrentProduct()

        }

        private fun onActionMediaSessionHandleIntent(intent: Intent) {

            Logger.d("[PlayerBackgroundService : onActionMediaSessionHandleIntent]")

            // Impede que a manipulação da intent seja executada caso a MediaSession esteja nula
            if (Application.instance.playerData.mediaSession == null) {
                Logger.e("[PlayerBackgroundService : onActionMediaSessionHandleIntent] A MediaSession está nula")
                return
            }

            // Recupera a intent para posterior envio a MediaSession
            val intentToMediaSession = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) intent.getParcelableExtra("intent", Intent::class.java) else (intent.getParcelableExtra<Parcelable>("intent") as? Intent)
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

        /**
         * The speed defaults to 1f. It is saved first and then applied to the current player, so
         * the stored value and the live player agree.
         */
        private fun onActionChangePlaybackSpeed(intent: Intent) {

            Logger.d("[PlayerBackgroundService : onActionChangePlaybackSpeed]")

            // Salva a nova velocidade de reprodução, e configura na instancia atual do player
            setPlaybackSpeed(intent.getFloatExtra("playbackSpeed", 1f))
            updatePlaybackSpeedOfPlayer()

        }

        /**
         * Only re-publishes the cover image event; the player state is not touched.
         */
        private fun onActionReloadCoverImage() {

            Logger.d("[PlayerBackgroundService : onActionReloadCoverImage]")

            // Exibe novamente o album art de capa no fragment do componente de player
            notifyEventPlayerCoverImageChanged()

        }

    }
