/*
 * Carries no data, so only its class tells it apart from other events.
 */
package br.com.brisatia.ubookapp.event

class EventLastProductChanged
