/*
 * Declares three plain method kinds, GET, POST and POST_SUBSCRIPTION.
 */
package br.com.brisatia.ubookapp.enums

enum class PopupWebMethodType {
    GET,
    POST,
    POST_SUBSCRIPTION
}
