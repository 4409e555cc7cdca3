/*
 * Holds one stored composable lambda that draws AiChatMessageListEmptyList when invoked with no
 * arguments.
 */
package br.com.brisatia.ubookapp.ui.aichat.messagelist.composables

import androidx.compose.runtime.Composable

internal object `ComposableSingletons$AiChatMessageListEmptyList` {
  internal val `lambda$-640986000`: @Composable () -> Unit = {
    AiChatMessageListEmptyList()
  }
}
