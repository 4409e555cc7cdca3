/*
 * Extension lambda that resumes the service from a LOCAL pause source.
 */
package br.com.brisatia.ubookapp.backgroundservice

import br.com.brisatia.ubookapp.enums.PauseSourceEnum

val PlayerBackgroundService.continueFromLocalPause: suspend () -> Unit get () = {
    continueStartingFromPauseSource(PauseSourceEnum.LOCAL)
}
