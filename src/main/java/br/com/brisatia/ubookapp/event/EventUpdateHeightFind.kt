/*
 * Event object that carries only one integer, the new position.
 */
package br.com.brisatia.ubookapp.event

class EventUpdateHeightFind(val newPosition: Int)
