/*
 * Pairs each reader theme with a short string such as "theme1", which toString returns. fromValue
 * turns that string back into a constant.
 */
package br.com.brisatia.ubookapp.enums

import kotlinx.serialization.Serializable

/**
 * kotlinx.serialization encodes enum constants by their declared names, such as THEME_1, not by
 * the theme string.
 */
@Serializable
enum class ReaderThemeEnum(internal var theme: String) {
    THEME_1("theme1"),
    THEME_2("theme2"),
    THEME_3("theme3");

    override fun toString(): String {
        return theme
    }

    companion object {
        /**
         * Compares against each constant's toString, case-sensitively. It returns null, not a
         * default, for text such as "Theme1".
         */
        fun fromValue(theme: String) : ReaderThemeEnum? {
            when(theme) {
                THEME_1.toString() -> {
                    return THEME_1
                }
                THEME_2.toString() -> {
                    return THEME_2
                }
                THEME_3.toString() -> {
                    return THEME_3
                }
            }

            return null;
        }
    }
}
