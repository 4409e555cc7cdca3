/*
 * Holds one shared composable lambda that draws the chat message field's placeholder text, grey,
 * at 14sp and zero padding; as a val on an object, it is created once and reused by every caller.
 */
package br.com.brisatia.ubookapp.ui.aichat.home.composables

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import br.com.brisatia.ubookapp.R

@Suppress("ClassName")
object `ComposableSingletons$AiChatFakeNewMessageField` {
    /**
     * The text comes through stringResource, so it follows the current locale and can only run
     * inside composition.
     */
    internal val `lambda$437264513`: @Composable () -> Unit =
        {
            Text(
                stringResource(
                    R.string.ai_chat_message_list_message_field_placeholder
                ),
                modifier = Modifier.padding(0.dp),
                color = Color(0xFF808080),
                fontSize = 14.sp
            )
        }
}
