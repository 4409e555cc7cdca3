/*
 * A flow collector that asks the view model to load more items each time a value arrives.
 */
package br.com.brisatia.ubookapp.ui.purchasehistory.composables

import br.com.brisatia.ubookapp.ui.purchasehistory.viewmodels.PurchaseHistoryListViewModel
import kotlinx.coroutines.flow.FlowCollector

private class LoadMoreCollector<T>(
    private val viewModel: PurchaseHistoryListViewModel
): FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // The emitted value is ignored, so false triggers loading as well; only the upstream flow
        // decides when this runs.
        viewModel.loadMore()
    }
}
