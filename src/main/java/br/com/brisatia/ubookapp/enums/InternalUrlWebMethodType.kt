package br.com.brisatia.ubookapp.enums

/**
 * Two bare constants naming an HTTP-style method: GET or POST.
 */
enum class InternalUrlWebMethodType {
    GET,
    POST
}
