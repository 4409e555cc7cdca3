package br.com.brisatia.ubookapp.enums

/**
 * Five kinds of category-list rows, as bare constants without values.
 */
enum class CategoryListItemType {
    SPACE,
    SEARCH,
    CAROUSEL,
    CATEGORIES,
    TITLE
}
