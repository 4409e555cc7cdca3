/*
 * Wraps a subscribe-click callback in its own class and passes each message to it unchanged.
 */
package br.com.brisatia.ubookapp.ui.aichat.messagelist.composables

import com.brisatia.domain.AiChatMessage

internal class SubscribeMessageClickHandler(
    val onSubscribeMessageClick: (AiChatMessage) -> Unit
) : (AiChatMessage) -> Unit {
    override fun invoke(message: AiChatMessage) {
        onSubscribeMessageClick(message)
    }
}
