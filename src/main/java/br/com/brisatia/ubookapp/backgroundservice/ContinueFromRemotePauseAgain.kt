/*
 * Resumes from a REMOTE pause source, with the same body as continueFromRemotePause.
 */
package br.com.brisatia.ubookapp.backgroundservice

import br.com.brisatia.ubookapp.enums.PauseSourceEnum

val PlayerBackgroundService.continueFromRemotePauseAgain: suspend () -> Unit get () = {
    continueStartingFromPauseSource(PauseSourceEnum.REMOTE)
}
