package br.com.brisatia.ubookapp.enums

/**
 * Two bare constants that pick the direction of a seek: forward or rewind.
 */
enum class ForwardRewindEnum {
    FORWARD,
    REWIND
}
