/*
 * Pairs each app-link authority constant with the string it stands for. toString returns that
 * string, and fromValue turns a string back into a constant. The two directions are written
 * separately, so they stay in step only if both are edited together.
 */
package br.com.brisatia.ubookapp.enums

enum class AppLinkAuthorityEnum(internal var value: String) {
    AUDIOBOOK("audiobook"),
    PODCAST("podcast"),
    EBOOK("ebook"),
    NEWS("news"),
    ABRIDGMENT("abridgment"),
    BROWSE("browse"),
    HOME("home"),
    PLAYER("playerExternal"),
    ACCOUNT("minhaConta"),
    LOGIN("login"),
    REGISTER("cadastro"),
    SUBSCRIPTION("subscription"),
    PRODUCT_CHAPTER("chapter");

    /**
     * Returns the stored string, not the constant name, so PLAYER prints as "playerExternal" and
     * ACCOUNT as "minhaConta".
     */
    override fun toString(): String {
        return value
    }

    companion object {
        /**
         * Matches exact, case-sensitive strings, so "Home" gives null while "home" gives HOME. Any
         * unmatched input returns null, so callers must handle null. A new constant needs its own
         * branch here, or it can never be parsed.
         */
        fun fromValue(parameters: String): AppLinkAuthorityEnum? {
            return when (parameters) {
                "minhaConta" -> ACCOUNT
                "browse" -> BROWSE
                "playerExternal" -> PLAYER
                "cadastro" -> REGISTER
                "podcast" -> PODCAST
                "news" -> NEWS
                "ebook" -> EBOOK
                "audiobook" -> AUDIOBOOK
                "abridgment" -> ABRIDGMENT
                "home" -> HOME
                "login" -> LOGIN
                "subscription" -> SUBSCRIPTION
                "chapter" -> PRODUCT_CHAPTER
                else -> null
            }
        }
    }
}
