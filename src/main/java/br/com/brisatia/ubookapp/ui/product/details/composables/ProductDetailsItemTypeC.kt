package br.com.brisatia.ubookapp.ui.product.details.composables

internal class ProductDetailsItemTypeC(
    private val items: List<Any>
) : (Int) -> Any? {

    // No content type is assigned; the item is only looked up.
    override fun invoke(position: Int): Any? {
        // Indexing still throws for a position outside items, as the key lookup does.
        items[position]
        return null
    }
}
