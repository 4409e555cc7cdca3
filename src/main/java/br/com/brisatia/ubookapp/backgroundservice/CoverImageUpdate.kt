/*
 * Suspend extension that updates session data, then the player notification, and logs that the
 * cover image loaded.
 */
package br.com.brisatia.ubookapp.backgroundservice

import com.brisatia.util.Logger

val PlayerBackgroundService.updateAfterCoverImage: suspend () -> Unit get () = {
    updateSessionData()
    updatePlayerNotification()

    Logger.d("[PlayerBackgroundService : loadProductCoverImage] Imagem carregada com sucesso para o player")
}
