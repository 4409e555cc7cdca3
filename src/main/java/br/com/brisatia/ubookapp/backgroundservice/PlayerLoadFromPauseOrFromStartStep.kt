/*
 * Starts playback by delegating to the default play routine.
 */
package br.com.brisatia.ubookapp.backgroundservice

internal fun PlayerBackgroundService.playerLoadFromPauseOrFromStartStep() {

    // Default
    playerPlayDefault()

}
