/*
 * Binds one product to an optional cancel-download callback as a no-argument handler; with a null
 * callback, a click does nothing.
 */
package br.com.brisatia.ubookapp.ui.purchasehistory.composables

import com.brisatia.domain.Product

private class CancelDownloadClickAction(private val onCancelDownloadClick: ((Product) -> Unit)?, private val product: Product) :
    () -> Unit {
    override fun invoke() = onCancelDownloadClick?.invoke(product) ?: Unit
}
