/*
 * Runs one tick of the player timer under the service's lock. It refreshes duration and position
 * in the shared Application.instance.playerData and derives seconds and a 0–100 progress from
 * them. When the progress, rounded to tenths, changes, it creates a pause and extends the session.
 * While playing and not seeking, it counts elapsed time, stores consumption end and session data
 * and notifies the interface.
 */
package br.com.brisatia.ubookapp.backgroundservice

import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.utils.AppEvents

import com.brisatia.util.Logger

import kotlin.math.roundToInt

internal fun PlayerBackgroundService.startPlayerTimerRun() {
    synchronized(this) {
        // If has no player
        if (Application.instance.playerData.player == null) {
            return
        }
        // Retorna o tempo de duração da midia e o tempo de posicionamento atualmente
        if (playerIsPlaying()) {
            Application.instance.playerData.apply {
                playerMediaDuration = playerGetDuration()
                playerMediaCurrentPosition = playerGetCurrentPosition()
            }
        }
        // The second values are reset on every tick and refilled below only when the millisecond
        // values are positive.
        Application.instance.playerData.playerMediaDurationInSeconds = 0
        Application.instance.playerData.playerMediaCurrentPositionInSeconds = 0

        // Trata a linha do tempo
        if (Application.instance.playerData.playerMediaDuration > 0
            && Application.instance.playerData.playerMediaCurrentPosition > 0
            && Application.instance.playerData.playerMediaCurrentPosition > Application.instance.playerData.playerMediaDuration) {
            // Clamps position to duration, e.g. 95000 ms of a 90000 ms track becomes 90000.
            Application.instance.playerData.playerMediaCurrentPosition = Application.instance.playerData.playerMediaDuration
        }
        if (Application.instance.playerData.playerMediaCurrentPosition > 0) {
            Application.instance.playerData.playerMediaCurrentPositionInSeconds = (Application.instance.playerData.playerMediaCurrentPosition / 1000).toInt()
        }
        if (Application.instance.playerData.playerMediaDuration > 0) {
            Application.instance.playerData.playerMediaDurationInSeconds = (Application.instance.playerData.playerMediaDuration / 1000)
        }

        // Integer percentage, e.g. 45000 of 90000 gives 50; a zero duration gives 0.
        val playerMediaCurrentProgress = if (Application.instance.playerData.playerMediaDuration > 0)
            (Application.instance.playerData.playerMediaCurrentPosition * 100 / Application.instance.playerData.playerMediaDuration).toInt()
        else
            0
        Application.instance.playerData.playerMediaCurrentProgress = when {
            playerMediaCurrentProgress < 0 -> 0
            playerMediaCurrentProgress > 100 -> 100
            else -> playerMediaCurrentProgress
        }

        // Cria um pause apos atingir um certo indice no mecanismo de pause da midia
        val currentIndex = ((Application.instance.playerData.playerMediaCurrentProgress * 10) / 100.0).roundToInt().toDouble()
        // The index is progress in tenths, rounded to 0..10: progress 44 gives 4 and 45 gives 5,
        // because roundToInt rounds half up. Each change, including a backward jump after a seek,
        // saves one pause.
        if (currentIndex != Application.instance.playerData.lastProgressIndexSaved) {
            createNewPause(false)
            Application.instance.playerData.lastProgressIndexSaved = currentIndex
            AppEvents.onSessionExtend()
            Logger.d("[PlayerBackgroundService : startPlayerTimer] Salvou o pause por ter chegado ao índice $currentIndex")
        }
        // Guarda o tempo decorrido da mídia de áudio
        if (playerIsPlaying() && !Application.instance.playerData.playerSeekingTime) {
            // The start position is captured once per flag reset, taken from this tick's seconds
            // value.
            if (Application.instance.playerData.isPlayerElapsedTimeNeedStoreStartPosition) {
                Application.instance.playerData.isPlayerElapsedTimeNeedStoreStartPosition = false
                Application.instance.playerData.playerElapsedTimeStartPosition = Application.instance.playerData.playerMediaCurrentPositionInSeconds
            }
            // Counted once per tick, so its unit depends on how often this runs.
            Application.instance.playerData.elapsedTime++
            storeConsumptionEnd()
            updateSessionData()
            // Informs interface about current play position
            notifyPlayerMediaDataChanged()
        }
    }
}
