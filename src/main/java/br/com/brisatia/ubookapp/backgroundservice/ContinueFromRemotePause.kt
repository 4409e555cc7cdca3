/*
 * Extension lambda that resumes the service from a REMOTE pause source.
 */
package br.com.brisatia.ubookapp.backgroundservice

import br.com.brisatia.ubookapp.enums.PauseSourceEnum

val PlayerBackgroundService.continueFromRemotePause: suspend () -> Unit get () = {
    continueStartingFromPauseSource(PauseSourceEnum.REMOTE)
}
