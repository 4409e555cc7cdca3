/*
 * Adapts a per-item key function to take an index, by looking up the item at that position.
 */
package br.com.brisatia.ubookapp.ui.purchasehistory.composables

class ItemKeyAt<T>(private val key: (T) -> Any, private val items: List<T>): (Int) -> Any
{
    override fun invoke(index: Int) =
        this.key(this.items[index])
}
