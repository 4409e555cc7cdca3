/*
 * Declares six plain button actions, with no fields or methods.
 */
package br.com.brisatia.ubookapp.enums

enum class ProductDetailsButtonActionEnum {
    PLAY,
    SUBSCRIBE,
    MEMBER,
    FAVORITE,
    CREDIT,
    AICHAT
}
