/*
 * Identifies the three product detail tabs: chapters, recommendations and more info.
 */
package br.com.brisatia.ubookapp.enums

enum class ProductDetailTabEnum {
    CHAPTER,
    RECOMMEND,
    MORE_INFO
}
