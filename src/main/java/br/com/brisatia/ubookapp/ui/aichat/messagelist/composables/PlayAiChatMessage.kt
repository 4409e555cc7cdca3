/*
 * Forwards a chat message to the view model's playAiChatMessage as a suspend call.
 */
package br.com.brisatia.ubookapp.ui.aichat.messagelist.composables

import br.com.brisatia.ubookapp.ui.aichat.messagelist.viewmodels.AiChatMessageListViewModel

import com.brisatia.domain.AiChatMessage

/**
 * Adds no logic; anything the view model call throws reaches the caller.
 */
suspend fun playAiChatMessage(
    viewModel: AiChatMessageListViewModel,
    message: AiChatMessage
) {
    viewModel.playAiChatMessage(message)
}
