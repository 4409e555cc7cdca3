/*
 * Declares twelve plain item kinds, with no fields, ordered as listed.
 */
package br.com.brisatia.ubookapp.enums

enum class ProductDetailsDataTypeEnum {
    TOP,
    SYNOPSIS,
    DOWNLOAD,
    FIND,
    CHAPTER,
    DIVIDER,
    CHAPTER_TITLE,
    EXCHANGE_PRODUCT,
    MORE_EDITIONS,
    SEASON_SELECTOR,
    MINI_SERIES,
    RATING
}
