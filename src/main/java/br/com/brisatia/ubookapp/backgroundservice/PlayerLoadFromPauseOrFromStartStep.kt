package br.com.brisatia.ubookapp.backgroundservice

private fun PlayerBackgroundService.playerLoadFromPauseOrFromStartStep() {

    // Default
    playerPlayDefault()

}
