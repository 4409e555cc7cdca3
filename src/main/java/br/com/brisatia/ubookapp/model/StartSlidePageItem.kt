/*
 * A start slide's title, subtitle and integer background, compared by value.
 */
package br.com.brisatia.ubookapp.model

data class StartSlidePageItem (
    var title: String,
    var subtitle: String,
    var background: Int
)
