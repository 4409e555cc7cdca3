package br.com.brisatia.ubookapp.enums

/**
 * Four channel constants, each holding a fixed lowercase string that toString exposes.
 */
enum class ChannelEnum(private val text: String) {
    GENERAL("general"),
    BACKGROUND_SERVICE("background-service"),
    DOWNLOAD_SERVICE("download-service"),
    PLAYER_SERVICE("player-service");

    /**
     * Yields the hyphenated text, for example "download-service" for DOWNLOAD_SERVICE.
     */
    override fun toString(): String {
        return text
    }
}
