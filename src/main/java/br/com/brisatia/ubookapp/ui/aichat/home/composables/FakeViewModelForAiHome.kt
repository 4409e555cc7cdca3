/*
 * Supplies Compose previews that take an AiChatHomeViewModel parameter with one instance, built by
 * createAiChatHomeViewModelPreviewViewModel.
 */
package br.com.brisatia.ubookapp.ui.aichat.home.composables

import androidx.compose.ui.tooling.preview.PreviewParameterProvider

import br.com.brisatia.ubookapp.ui.aichat.home.viewmodels.AiChatHomeViewModel

import kotlin.sequences.Sequence
import kotlin.sequences.sequenceOf

internal class FakeViewModelForAiHome : PreviewParameterProvider<AiChatHomeViewModel> {
    /**
     * The sequence holds a single element, so each preview using this provider renders once.
     */
    override val values: Sequence<AiChatHomeViewModel> =
        sequenceOf(createAiChatHomeViewModelPreviewViewModel())
}
