/*
 * Declares five plain tab item kinds, with no fields or methods.
 */
package br.com.brisatia.ubookapp.enums

enum class ProductDetailsTabItemListEnum {
    SAME_CHANNEL,
    MORE_INFO,
    CHAPTER_LIST,
    BOOKMARK_LIST,
    RECOMMENDED
}
