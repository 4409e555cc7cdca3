/*
 * Holds a lambda that draws a ChatMessageTail in blue and takes no parameters.
 */
package br.com.brisatia.ubookapp.ui.common.composables.views

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal object ComposableSingletonsChatMessageTail {
    val chatMessageTailLambda: @Composable () -> Unit = {
        ChatMessageTail(
            tailColor = Color.Blue
        )
    }
}
