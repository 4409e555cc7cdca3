/*
 * Passes each true value on to the wrapped collector and drops every false one.
 */
package br.com.brisatia.ubookapp.ui.purchasehistory.composables

import kotlinx.coroutines.flow.FlowCollector

class FilteringCollector<T>(private val collector: FlowCollector<Boolean>): FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value) {
            collector.emit(value)
        }
    }
}
