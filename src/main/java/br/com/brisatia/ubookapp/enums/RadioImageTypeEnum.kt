/*
 * Gives each radio image kind a string key, which toString returns; COVER yields "radio-cover".
 */
package br.com.brisatia.ubookapp.enums

enum class RadioImageTypeEnum(internal var value: String) {
    FEATURED_THUMBNAIL("radio-featured-thumbnail"),
    THUMBNAIL("radio-thumbnail"),
    COVER("radio-cover");

    override fun toString(): String {
        return value
    }
}
