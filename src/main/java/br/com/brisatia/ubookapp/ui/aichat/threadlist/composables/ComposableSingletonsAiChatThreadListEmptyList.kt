/*
 * Holds one reusable composable lambda that draws AiChatThreadListEmptyList with no arguments.
 */
package br.com.brisatia.ubookapp.ui.aichat.threadlist.composables

import androidx.compose.runtime.Composable

object `ComposableSingletons$AiChatThreadListEmptyList` {
    internal val `lambda$_1980264236`: @Composable () -> Unit = {
        AiChatThreadListEmptyList()
    }
}
