/*
 * Maps a list index to the content type of the item at that index.
 */
package br.com.brisatia.ubookapp.ui.aichat.messagelist.composables

class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
