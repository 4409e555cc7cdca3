/*
 * Lists the light and dark themes; toString gives the key "light" or "dark".
 */
package br.com.brisatia.ubookapp.enums

enum class ThemeEnum(internal var source: String) {
    LIGHT("light"),
    DARK("dark");

    override fun toString(): String {
        return source
    }
}
