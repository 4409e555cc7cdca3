/*
 * Holds connectivity in a mutable isConnected, copied from state in init, plus an int type.
 */
package br.com.brisatia.ubookapp.event

class EventNetworkStateChanged(state: Boolean, val type: Int) {
    var isConnected: Boolean = false

	init {
        this.isConnected = state
    }
}
