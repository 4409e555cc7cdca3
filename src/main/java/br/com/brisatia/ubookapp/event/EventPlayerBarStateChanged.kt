/*
 * Carries one flag that tells whether the player bar should be shown.
 */
package br.com.brisatia.ubookapp.event

class EventPlayerBarStateChanged(val showPlayerBar: Boolean) {

}
