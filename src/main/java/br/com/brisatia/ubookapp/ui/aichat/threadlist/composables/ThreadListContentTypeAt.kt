/*
 * Maps a list index to the content type of the thread at that index.
 */
package br.com.brisatia.ubookapp.ui.aichat.threadlist.composables

import com.brisatia.domain.AiChatThread

internal class ThreadListContentTypeAt(
    private val contentType: (AiChatThread) -> Any?,
    private val items: List<AiChatThread>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // An index outside items throws instead of returning null.
        return contentType(items[index])
    }
}
