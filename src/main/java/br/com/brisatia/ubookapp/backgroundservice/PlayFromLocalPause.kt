/*
 * Suspend extension that delegates to playerPlayFromLocalPause on PlayerBackgroundService.
 */
package br.com.brisatia.ubookapp.backgroundservice

val PlayerBackgroundService.playFromLocalPause: suspend () -> Unit get() = {
    playerPlayFromLocalPause()
}
