/*
 * Turns a click on one product into either a remove-from-favorites call or an add-to-favorites
 * call, chosen by asking the view model.
 */
package br.com.brisatia.ubookapp.ui.purchasehistory.composables

import br.com.brisatia.ubookapp.ui.purchasehistory.viewmodels.PurchaseHistoryListViewModel
import com.brisatia.domain.Product

private class FavoriteToggleAction(
    private val viewModel: PurchaseHistoryListViewModel,
    private val product: Product,
    private val onRemoveFromFavorite: (Product) -> Unit,
    private val onAddToFavorite: (Product) -> Unit
) : () -> Unit {
    override fun invoke() {
        // The favorites check runs on every click, so the choice follows the favorites state at
        // click time, not when the action was built.
        if (viewModel.hasProductInFavorites(product.catalogId)) {
            onRemoveFromFavorite.invoke(product)
        } else {
            onAddToFavorite.invoke(product)
        }
    }
}
