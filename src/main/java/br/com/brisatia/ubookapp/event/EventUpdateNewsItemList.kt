/*
 * Marker event class with no fields, so only its type carries meaning.
 */
package br.com.brisatia.ubookapp.event

class EventUpdateNewsItemList {
}
