/*
 * Declares fourteen plain list item kinds, with no fields or methods attached.
 */
package br.com.brisatia.ubookapp.enums

enum class ProductDetailsItemListEnum {
    TOP_TITLE,
    COVER_IMAGE,
    TAGS,
    TITLE,
    BUTTONS,
    SYNOPSIS,
    EXCHANGE_BOOK,
    MORE_EDITIONS,
    RATING,
    DOWNLOAD,
    SEASONS,
    SEARCH_CHAPTERS,
    MINI_SERIES,
    TABS
}
