/*
 * Adapts a per-item content-type function to take an index, by looking up the item at that
 * position in the list.
 */
package br.com.brisatia.ubookapp.ui.purchasehistory.composables

class ItemContentTypeAt<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>
): (Int) -> Any?
{
    override fun invoke(index: Int) =
        this.contentType(this.items[index])
}
