/*
 * Supplies a Compose preview with exactly one AiChatMessageListViewModel from its no-argument
 * constructor, with no state changed after construction.
 */
package br.com.brisatia.ubookapp.ui.aichat.messagelist.composables

import androidx.compose.ui.tooling.preview.PreviewParameterProvider

import br.com.brisatia.ubookapp.ui.aichat.messagelist.viewmodels.AiChatMessageListViewModel

import kotlin.sequences.Sequence

internal class FakeViewModelForMessageSuggestionCell : PreviewParameterProvider<AiChatMessageListViewModel> {
  /**
   * The sequence is fixed when the provider is constructed and holds one element.
   */
  override val values: Sequence<AiChatMessageListViewModel> = sequenceOf(AiChatMessageListViewModel())
}
