/*
 * Declares six plain response sources, where NORMAL is the default case.
 */
package br.com.brisatia.ubookapp.enums

enum class ResponseSourceEnum {
    NORMAL,               //Padrão
    LOGIN,
    ADD_GOOGLE_IAB_PURCHASE,
    FACEBOOK_LOGIN,
    GOOGLE_LOGIN,
    SEARCH
}
