/*
 * Wraps a PingStateTypeEnum in a mutable property that init assigns once.
 */
package br.com.brisatia.ubookapp.event

import br.com.brisatia.ubookapp.enums.PingStateTypeEnum

class EventPingStateChanged(state: PingStateTypeEnum) {
    var state: PingStateTypeEnum

	init {
        this.state = state
    }
}
