/*
 * Wraps a Boolean flow so that its collectors see only true values, because each collection routes
 * through FilteringCollector, which drops false ones.
 */
package br.com.brisatia.ubookapp.ui.purchasehistory.composables

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FilteredFlow(private val flow: Flow<Boolean>): Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(FilteringCollector<Boolean>(collector))
    }
}
