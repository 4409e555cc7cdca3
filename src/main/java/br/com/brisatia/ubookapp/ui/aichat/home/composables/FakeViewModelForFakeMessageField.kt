/*
 * Gives Compose previews one AiChatHomeViewModel made with its no-argument constructor, not
 * through the preview factory.
 */
package br.com.brisatia.ubookapp.ui.aichat.home.composables

import androidx.compose.ui.tooling.preview.PreviewParameterProvider

import br.com.brisatia.ubookapp.ui.aichat.home.viewmodels.AiChatHomeViewModel

import kotlin.sequences.Sequence
import kotlin.sequences.sequenceOf

internal class FakeViewModelForFakeMessageField : PreviewParameterProvider<AiChatHomeViewModel> {
    /**
     * With one value here, a preview using this provider is rendered exactly once.
     */
    override val values: Sequence<AiChatHomeViewModel> =
        sequenceOf(AiChatHomeViewModel())
}
