/*
 * Two constants that tag the origin of a play action, with no values or behavior.
 */
package br.com.brisatia.ubookapp.enums

enum class ActionPlaySourceEnum {
    PLAYER_FRAGMENT,
    PLAYBACK_CONTROLS
}
