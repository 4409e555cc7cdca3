/*
 * Declares five plain tab kinds, with no fields or methods.
 */
package br.com.brisatia.ubookapp.enums

enum class ProductDetailsTabEnum {
    CHAPTER,
    RECOMMEND,
    SAME_CHANNEL_PRODUCT_LIST,
    MORE_INFO,
    TITLES
}
