/*
 * Pairs each list style with a lowercase string, and converts between the two in both directions.
 */
package br.com.brisatia.ubookapp.enums

enum class ProductListStyleEnum(internal var value: String) {
    LIST("list"),
    GRID("grid");

    override fun toString(): String {
        return value
    }

    companion object {
        /**
         * Exact, case-sensitive match, so "Grid" or any unknown text falls back to LIST.
         */
        fun fromValue(parameters: String): ProductListStyleEnum {
            if (parameters == "list") return LIST
            else if (parameters == "grid") return GRID
            return LIST
        }
    }
}
