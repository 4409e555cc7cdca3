/*
 * Runs the same steps as updateAfterCoverImage: session data, then player notification, then the
 * same success log line.
 */
package br.com.brisatia.ubookapp.backgroundservice

import com.brisatia.util.Logger

val PlayerBackgroundService.updateAfterCoverImageRetry: suspend () -> Unit get () = {
    updateSessionData()
    updatePlayerNotification()

    Logger.d("[PlayerBackgroundService : loadProductCoverImage] Imagem carregada com sucesso para o player")
}
