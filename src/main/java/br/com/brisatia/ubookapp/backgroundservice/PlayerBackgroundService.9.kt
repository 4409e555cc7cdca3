package br.com.brisatia.ubookapp.backgroundservice

import android.app.Service
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.media.AudioManager
import android.os.CountDownTimer
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.event.EventPlayerCoverImageChanged
import br.com.brisatia.ubookapp.event.EventSleepTimerChanged
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.UtilKotlin
import coil3.ImageLoader
import coil3.asDrawable
import coil3.request.ImageRequest
import coil3.request.SuccessResult
import coil3.request.allowHardware
import coil3.request.error
import coil3.request.placeholder
import com.cioccarellia.kite.Kite
import com.brisatia.util.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

class PlayerBackgroundService : Service(), CoroutineScope, Player.Listener,
    AudioManager.OnAudioFocusChangeListener {

    /**
     * Atualizar a velocidade de reprodução
     */
    private fun updatePlaybackSpeedOfPlayer() {
        // A player that does not exist yet gets its speed when it is created; this only pushes the
        // speed to an existing player, with pitch kept at 1.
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
        Logger.d("[PlayerBackgroundService : onAudioFocusChange]")
        when (focusChange) {
            AudioManager.AUDIOFOCUS_GAIN -> {
                Logger.i("[PlayerBackgroundService : onAudioFocusChange] Foco: Gain")
                // Se o player estava em pause e estava esperando o sinal para continuar
                if (Application.instance.playerData.isPlayWhenAudioGain) {
                    // The flag is cleared before resuming so a repeated gain callback cannot
                    // resume playback twice.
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
        launch(Dispatchers.IO) {
            try {
                Logger.d("[PlayerBackgroundService : loadProductCoverImage]")
                // Chooses which notification update runs at the end; only the radio branch sets
                // it.
                var fromRadio = false

                val coverImageBitmap: Bitmap?
                if (Application.instance.playerData.isCatalogItem) {

                    // Checked first because the catalog id, type and cover name below are read
                    // with non-null assertions.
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
                    val request = ImageRequest.Builder(applicationContext)
                        .data(coverImageUrl)
                        .allowHardware(false) // Disable hardware bitmaps.
                        .error(R.drawable.ic_product_placeholder)
                        .placeholder(R.drawable.ic_product_placeholder)
                        .build()
                    // A failed load yields an ErrorResult, so this cast throws ClassCastException;
                    // the catch below logs it and the cover stays unchanged, meaning the error
                    // drawable is never used as the cover here.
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
                    // News items and AI chat messages have no cover to load here, so the previous
                    // bitmap and flag are left untouched.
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

                if (fromRadio) {
                    // The notification update must run on the main thread, while the download and
                    // decoding above run on IO.
                    withContext(Dispatchers.Main) {
                        // Troca a imagem da capa na notificação (PlayerNotificationManager)
                        radioCoverImageUpdate(this@PlayerBackgroundService)
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        // Troca a imagem da capa na notificação (PlayerNotificationManager)
                        productCoverImageUpdate(this@PlayerBackgroundService)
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
        // A null cover posts nothing, so listeners keep whatever sticky cover they last received.
        Application.instance.playerData.coverImageBitmap?.let {
            // Sticky posting keeps the last cover on the bus, so a screen that registers after the
            // load still receives it at once.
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
        Logger.i("[PlayerBackgroundService : startSleepTimer] Timer de sleep iniciado")
        // Each call creates a new timer without cancelling an earlier one, so callers should run
        // cancelSleepTimer first to avoid two timers pausing the player.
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
                    // Pausing here does not set isPlayWhenAudioGain, so a later focus gain will
                    // not resume playback after the sleep timer ends.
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
        // Cleared even when no countdown timer exists, because the end-of-chapter sleep mode has
        // no timer object to cancel.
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
        // The countdown exists only to schedule the next poll, so NowPlaying is refreshed about
        // every 5 seconds; ticks do nothing.
        val durationToUpdate = 5000
        // 3: Start NowPlaying timer
        Application.instance.playerData.radioNowPlayingTimer =
            object : CountDownTimer(durationToUpdate.toLong(), 1000) {
                override fun onTick(millisUntilFinished: Long) {
                }

                // The loop restarts itself until cancelNowPlayingTimer clears it; calling
                // startNowPlayingTimer again without cancelling first leaves the old timer still
                // looping.
                override fun onFinish() {
                    // Start NowPlaying timer again
                    startNowPlayingTimer()
                }
            }.start()
    }
}
