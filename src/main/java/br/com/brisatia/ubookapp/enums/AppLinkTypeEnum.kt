/*
 * Four app-link content types, each holding a string that toString returns. fromValue parses a
 * string into one of them.
 */
package br.com.brisatia.ubookapp.enums

enum class AppLinkTypeEnum(internal var value: String) {
    AUDIOBOOK("book"),
    PODCAST("podcast"),
    EBOOK("ebook"),
    NEWS("news");

    override fun toString(): String {
        return value
    }

    companion object {
        /**
         * Exact, case-sensitive match on four strings; anything else returns null, so callers must
         * handle null.
         */
        fun fromValue(parameters: String): AppLinkTypeEnum? {
            return when (parameters) {
                "podcast" -> PODCAST
                "news" -> NEWS
                "ebook" -> EBOOK
                "audiobook" -> AUDIOBOOK
                else -> null
            }
        }
    }
}
