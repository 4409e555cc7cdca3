/*
 * Maps a list index to the key that the given function assigns to the thread at that index.
 */
package br.com.brisatia.ubookapp.ui.aichat.threadlist.composables

import com.brisatia.domain.AiChatThread

internal class ThreadListKeyAt(
    private val key: (AiChatThread) -> Any?,
    private val items: List<AiChatThread>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
