/*
 * Immutable event payload holding a single Boolean favorite flag.
 */
package br.com.brisatia.ubookapp.event

class NewsFavoriteEvent(
        val isFavorite: Boolean,
)
