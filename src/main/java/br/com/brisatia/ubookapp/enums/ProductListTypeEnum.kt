/*
 * Declares four plain list type kinds, with no fields or methods.
 */
package br.com.brisatia.ubookapp.enums

enum class ProductListTypeEnum {
   CATEGORY,
   SEARCH,
   SERIE,
   CAROUSEL
}
