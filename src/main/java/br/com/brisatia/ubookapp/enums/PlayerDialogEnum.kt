/*
 * Declares three plain dialog kinds, with no fields or methods.
 */
package br.com.brisatia.ubookapp.enums

enum class PlayerDialogEnum {
    TIME_TO_SLEEP,
    PLAYBACK_SPEED,
    SKIP_REWIND
}
