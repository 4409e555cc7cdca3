/*
 * Declares eight plain player states, from IDLE through TERMINATED, without fields.
 */
package br.com.brisatia.ubookapp.enums

enum class PlayerStateEnum {
    IDLE,
    STARTING,
    BUFFERING,
    PLAYING,
    PAUSED,
    STOPPED,
    ERROR,
    TERMINATED
}
