/*
 * Writes a chat message's string form to standard output, with no line break.
 */
package br.com.brisatia.ubookapp.ui.aichat.messagelist.composables

import com.brisatia.domain.AiChatMessage

internal object PrintAiChatMessage : (AiChatMessage) -> Unit {
    override fun invoke(message: AiChatMessage) {
        print(message)
    }
}
