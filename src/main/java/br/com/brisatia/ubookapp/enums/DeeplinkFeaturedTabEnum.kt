package br.com.brisatia.ubookapp.enums

/**
 * Deeplink featured tabs, each holding a string returned by toString. fromValue also accepts
 * singular spellings for some tabs.
 */
enum class DeeplinkFeaturedTabEnum(internal var value: String) {
    HOME("home"),
    GENERAL("general"),
    AUDIOBOOKS("audiobooks"),
    UPLAY("uplay"),
    EBOOKS("ebooks"),
    NEWSSTAND("newsstand"),
    PODCASTS("podcasts"),
    RADIO("radio"),
    ABRIDGMENTS("abridgments");

    /**
     * Always prints the plural stored form, so AUDIOBOOKS prints as "audiobooks" even when it was
     * parsed from "audiobook".
     */
    override fun toString(): String {
        return value
    }

    companion object {
        fun fromValue(value: String): DeeplinkFeaturedTabEnum? {
            // Both singular and plural names map to the same tab; for example, "ebook" and
            // "ebooks" both give EBOOKS. UPLAY, GENERAL, NEWSSTAND, RADIO and HOME accept one
            // spelling only. Anything else returns null.
            return when (value) {
                "general" -> GENERAL
                "audiobooks" -> AUDIOBOOKS
                "audiobook" -> AUDIOBOOKS
                "uplay" -> UPLAY
                "ebooks" -> EBOOKS
                "ebook" -> EBOOKS
                "newsstand" -> NEWSSTAND
                "podcasts" -> PODCASTS
                "podcast" -> PODCASTS
                "radio" -> RADIO
                "abridgments" -> ABRIDGMENTS
                "abridgment" -> ABRIDGMENTS
                "home" -> HOME
                else -> null
            }
        }
    }
}
