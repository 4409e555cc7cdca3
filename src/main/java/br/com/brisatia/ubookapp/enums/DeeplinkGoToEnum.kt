package br.com.brisatia.ubookapp.enums

/**
 * Go-to targets carried by a deeplink. Each constant stores its string, toString returns it, and
 * fromValue parses it back.
 */
enum class DeeplinkGoToEnum(internal var value: String) {
    HOME("home"),
    CATEGORIES("categories"),
    NEWS("news"),
    MUSIC("music"),
    MY_PRODUCTS("my-products"),
    ACCOUNT("account"),
    KIDS("kids"),
    FEATURED("featured"),
    CAROUSEL("carousel"),
    MY_DIGITAL_LICENSES("my-digital-licenses"),
    MY_NEXT_DIGITAL_LICENSES("my-next-digital-licenses"),
    AI_CHAT("aichat");

    /**
     * Prints the stored string, so AI_CHAT becomes "aichat" and MY_PRODUCTS becomes "my-products".
     */
    override fun toString(): String {
        return value
    }

    companion object {
        /**
         * Exact match on the twelve stored strings. Variants such as "ai-chat" or "myProducts"
         * return null, so callers must treat null as an unrecognised target.
         */
        fun fromValue(value: String): DeeplinkGoToEnum? {
            return when (value) {
                "home" -> HOME
                "categories" -> CATEGORIES
                "news" -> NEWS
                "music" -> MUSIC
                "my-products" -> MY_PRODUCTS
                "account" -> ACCOUNT
                "kids" -> KIDS
                "featured" -> FEATURED
                "carousel" -> CAROUSEL
                "my-digital-licenses" -> MY_DIGITAL_LICENSES
                "my-next-digital-licenses" -> MY_NEXT_DIGITAL_LICENSES
                "aichat" -> AI_CHAT
                else -> null
            }
        }
    }
}
