package br.com.brisatia.ubookapp.enums

/**
 * Two bare constants that tell a category list from a subcategory list.
 */
enum class CategoryListTypeEnum {
    CATEGORY,
    SUBCATEGORY
}
