/*
 * Maps deeplink authority strings to constants and back. Each constant stores its hyphenated
 * string, toString returns it, and fromValue parses it. The string is what crosses the boundary,
 * so renaming a constant is harmless, but changing a string alters both printing and parsing only
 * if both places are changed.
 */
package br.com.brisatia.ubookapp.enums

enum class DeeplinkAuthorityEnum(internal var value: String) {
    PRODUCT("product"),
    PRODUCT_CHAPTER("product-chapter"),
    NEWS("news"),
    RADIO("radio"),
    CATEGORY("category"),
    SEARCH("search"),
    SUBSCRIPTION("subscription"),
    SUBSCRIBE("subscribe"),
    POPUP_URL("popup-url"),
    INTERNAL_URL("internal-url"),
    EXTERNAL_URL("external-url"),
    GOTO("goto"),
    CAROUSEL("carousel"),
    RATING("rating"),
    PLAYER("player"),
    FEATURED_BY_ID("featured-by-id");

    /**
     * Gives the hyphenated form, so FEATURED_BY_ID prints as "featured-by-id".
     */
    override fun toString(): String {
        return value
    }

    companion object {
        /**
         * Exact, case-sensitive lookup covering all sixteen constants. Unknown or differently
         * cased text returns null. Adding a constant without adding a branch leaves it printable
         * but unparseable.
         */
        fun fromValue(parameters: String): DeeplinkAuthorityEnum? {
            return when (parameters) {
                "product" -> PRODUCT
                "product-chapter" -> PRODUCT_CHAPTER
                "news" -> NEWS
                "radio" -> RADIO
                "category" -> CATEGORY
                "search" -> SEARCH
                "subscription" -> SUBSCRIPTION
                "subscribe" -> SUBSCRIBE
                "popup-url" -> POPUP_URL
                "internal-url" -> INTERNAL_URL
                "external-url" -> EXTERNAL_URL
                "goto" -> GOTO
                "carousel" -> CAROUSEL
                "rating" -> RATING
                "player" -> PLAYER
                "featured-by-id" -> FEATURED_BY_ID
                else -> null
            }
        }
    }
}
