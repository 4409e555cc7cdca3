/*
 * Pairs app-link go-to targets with their strings. toString gives the string back, and fromValue
 * maps a string to its constant.
 */
package br.com.brisatia.ubookapp.enums

enum class AppLinkGoToEnum(internal var value: String) {
    SUBSCRIPTION("assinatura"),
    STORE("store"),
    SHELF("favoritos"),
    PAYMENTS("pagamentos"),
    CATEGORY("category"),
    SERIE("serie"),
    CAROUSEL("carrousel");

    /**
     * Emits the stored string, so SHELF prints as "favoritos".
     */
    override fun toString(): String {
        return value
    }

    companion object {
        /**
         * Exact match only. CAROUSEL is reached by "carrousel", so "carousel" returns null, and so
         * does any other unlisted text.
         */
        fun fromValue(value: String): AppLinkGoToEnum? {
            return when (value) {
                "favoritos" -> SHELF
                "pagamentos" -> PAYMENTS
                "category" -> CATEGORY
                "serie" -> SERIE
                "store" -> STORE
                "carrousel" -> CAROUSEL
                "assinatura" -> SUBSCRIPTION
                else -> null
            }
        }
    }
}
