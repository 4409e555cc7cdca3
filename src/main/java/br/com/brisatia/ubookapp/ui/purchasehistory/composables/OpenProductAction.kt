/*
 * Binds one product to a required click callback, giving a no-argument handler that opens that
 * product.
 */
package br.com.brisatia.ubookapp.ui.purchasehistory.composables

import com.brisatia.domain.Product

private class OpenProductAction(private val onProductClick: (Product) -> Unit, private val product: Product) :
    () -> Unit {
    override fun invoke() = onProductClick(product)
}
