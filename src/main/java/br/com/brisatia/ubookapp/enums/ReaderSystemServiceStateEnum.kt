package br.com.brisatia.ubookapp.enums

/**
 * States of the reader system service, starting at INITIAL.
 */
enum class ReaderSystemServiceStateEnum {
    INITIAL,
    ADD_PAUSE,
    ADD_BOOKMARKS,
    ADD_TO_FAVORITES,
    DOWNLOAD
}
