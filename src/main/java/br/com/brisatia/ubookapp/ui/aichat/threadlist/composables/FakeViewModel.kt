/*
 * Supplies one AiChatThreadListViewModel, built with its no-argument constructor, as a Compose
 * preview parameter.
 */
package br.com.brisatia.ubookapp.ui.aichat.threadlist.composables

import androidx.compose.ui.tooling.preview.PreviewParameterProvider

import br.com.brisatia.ubookapp.ui.aichat.threadlist.viewmodels.AiChatThreadListViewModel

import kotlin.sequences.Sequence
import kotlin.sequences.sequenceOf

private class FakeViewModel() : PreviewParameterProvider<AiChatThreadListViewModel> {
    /**
     * The instance is created with the provider, so every read of values returns it.
     */
    override val values: Sequence<AiChatThreadListViewModel> = sequenceOf(
        AiChatThreadListViewModel()
    )
}
