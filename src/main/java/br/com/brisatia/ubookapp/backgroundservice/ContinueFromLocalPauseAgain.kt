/*
 * Resumes from a LOCAL pause source, with the same body as continueFromLocalPause.
 */
package br.com.brisatia.ubookapp.backgroundservice

import br.com.brisatia.ubookapp.enums.PauseSourceEnum

val PlayerBackgroundService.continueFromLocalPauseAgain: suspend () -> Unit get () = {
    continueStartingFromPauseSource(PauseSourceEnum.LOCAL)
}
