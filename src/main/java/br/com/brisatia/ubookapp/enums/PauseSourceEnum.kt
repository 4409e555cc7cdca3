package br.com.brisatia.ubookapp.enums

/**
 * Local indica que foi pausado uma ação local no próprio app, como controles de player
 * Remote indica que houve uma chamada externa para pausar, como perda da scope ou outros
 */
enum class PauseSourceEnum {
    /**
     * The pause source lets remote pauses be told apart from user pauses.
     */
    LOCAL,
    REMOTE
}
