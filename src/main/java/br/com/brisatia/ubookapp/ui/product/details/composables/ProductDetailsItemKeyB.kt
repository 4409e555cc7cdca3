/*
 * Wraps a two-argument key function so a lazy list can call it with only a position.
 */
package br.com.brisatia.ubookapp.ui.product.details.composables

internal class ProductDetailsItemKeyB(
    private val key: (Int, Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {

    override fun invoke(position: Int): Any {
        return key(position, items[position])
    }
}
