/*
 * Carries one flag, updateIconFavorite, and no other favorite details.
 */
package br.com.brisatia.ubookapp.event

class EventFavorite(val updateIconFavorite: Boolean)
