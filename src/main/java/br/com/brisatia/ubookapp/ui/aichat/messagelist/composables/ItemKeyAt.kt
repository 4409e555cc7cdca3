/*
 * Maps a list index to the key computed for the item at that index.
 */
package br.com.brisatia.ubookapp.ui.aichat.messagelist.composables

class ItemKeyAt(
    val key: (Any?) -> Any,
    val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
