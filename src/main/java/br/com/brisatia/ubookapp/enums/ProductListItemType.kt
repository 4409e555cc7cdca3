/*
 * Declares five plain list item kinds, with no fields or methods.
 */
package br.com.brisatia.ubookapp.enums

enum class ProductListItemType {
    SPACE,
    CAROUSEL,
    CATEGORY_TITLE,
    PRODUCT,
    SERIES_TITLE
}
