/*
 * Extends a lazy grid with one cell per product, choosing the kids item composable or the standard
 * one from isKids. Each cell wraps the caller's per-product callbacks in no-argument lambdas bound
 * to that product. The kids item receives click, download, cancel-download and delete actions,
 * while the standard item receives the theme, the click action and a single favorite toggle.
 */
package br.com.brisatia.ubookapp.ui.purchasehistory.composables

import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.items

import br.com.brisatia.ubookapp.theme.BaseTheme
import br.com.brisatia.ubookapp.ui.purchasehistory.viewmodels.PurchaseHistoryListViewModel

import com.brisatia.domain.Product

/**
 * Adds one grid item per product, using the kids layout when [isKids] is set.
 * */
internal fun LazyGridScope.purchaseHistoryListGridItems(
    items: List<Product>,
    isKids: Boolean,
    viewModel: PurchaseHistoryListViewModel,
    onProductClick: (Product) -> Unit,
    onDownloadClick: (Product) -> Unit,
    onCancelDownloadClick: (Product) -> Unit,
    onDeleteClick: (Product) -> Unit,
    currentTheme: BaseTheme,
    onRemoveFromFavorite: (Product) -> Unit,
    onAddToFavorite: (Product) -> Unit
) {
    // No key is passed, so cells are identified by their position in the list.
    items(items) { product ->
        if (isKids) {
            PurchaseHistoryListProductItemKids(
                viewModel,
                product,
                {
                    onProductClick(product)
                },
                {
                    onDownloadClick(product)
                },
                {
                    onCancelDownloadClick(product)
                },
                {
                    onDeleteClick(product)
                }
            )
        } else {
            PurchaseHistoryListProductItem(
                viewModel,
                product,
                currentTheme,
                {
                    onProductClick(product)
                },
                {
                    // The favorite set is read at click time, so the toggle removes a product
                    // whose catalogId is already in it and adds it otherwise.
                    if (viewModel.favoriteCatalogIds.value.contains(product.catalogId)) {
                        onRemoveFromFavorite(product)
                    } else {
                        onAddToFavorite(product)
                    }
                }
            )
        }
    }
}
