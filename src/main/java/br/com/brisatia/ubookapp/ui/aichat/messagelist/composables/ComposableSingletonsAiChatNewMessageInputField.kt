/*
 * Holds one stored composable lambda that draws the message field's placeholder text from a string
 * resource, in grey at 14 sp with zero padding.
 */
package br.com.brisatia.ubookapp.ui.aichat.messagelist.composables

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import br.com.brisatia.ubookapp.R

internal object `ComposableSingletons$AiChatNewMessageInputField` {
  /**
   * stringResource resolves the text on each composition, so it follows the current locale's
   * resources.
   */
  internal val `lambda$1276901401`: @Composable () -> Unit = {
    Text(
        text = stringResource(R.string.ai_chat_message_list_message_field_placeholder),
        modifier = Modifier.padding(0.dp),
        color = Color(0xFF808080),
        fontSize = 14.sp)
  }
}
