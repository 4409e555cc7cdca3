/*
 * Behaves the same as PrintAiChatMessage, printing the message's string form to standard output.
 */
package br.com.brisatia.ubookapp.ui.aichat.messagelist.composables

import com.brisatia.domain.AiChatMessage

internal object PrintAiChatMessageAlt : (AiChatMessage) -> Unit {
    override fun invoke(message: AiChatMessage) {
        print(message)
    }
}
