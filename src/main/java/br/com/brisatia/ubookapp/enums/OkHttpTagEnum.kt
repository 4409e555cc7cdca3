/*
 * Holds one tag whose string form comes from its text field.
 */
package br.com.brisatia.ubookapp.enums

enum class OkHttpTagEnum (private val text: String) {
    DOWNLOAD_SERVICE("DOWNLOAD_SERVICE");

    override fun toString(): String {
        return text
    }
}
