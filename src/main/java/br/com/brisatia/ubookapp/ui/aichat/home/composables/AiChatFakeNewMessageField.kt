package br.com.brisatia.ubookapp.ui.aichat.home.composables

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewParameter
import androidx.compose.ui.unit.dp

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.ui.aichat.home.viewmodels.AiChatHomeViewModel

import com.google.accompanist.themeadapter.appcompat.AppCompatTheme

/**
 * Shows the fake field at full width; onFakeChatFieldPressed runs once per tap on the row.
 */
@Composable
fun AiChatFakeNewMessageField(
    viewModel: AiChatHomeViewModel,
    onFakeChatFieldPressed: () -> Unit
) {

    // Remembered across recompositions and starting as an empty string; only onValueChange below
    // writes to it.
    var textState by remember { mutableStateOf("") }

    // The card is 52dp tall with 10dp inset on each side, and its transparent container lets only
    // the text field's dark fill show.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .height(52.dp)
            .padding(horizontal = 10.dp),
        colors = CardDefaults.cardColors(
            containerColor = Color.Transparent
        )
    ) {
        // The text field itself is disabled, so the whole row handles the press
        Row(
            modifier = Modifier
                .fillMaxSize()
                .clickable { onFakeChatFieldPressed() },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {

            // Focused, unfocused and disabled states get the same grey text, dark fill and
            // grey_900 border, so the disabled field does not look greyed out.
            val colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = Color(0xFF808080),
                disabledTextColor = Color(0xFF808080),
                unfocusedTextColor = Color(0xFF808080),
                focusedContainerColor = Color(0xFF181818),
                unfocusedContainerColor = Color(0xFF181818),
                disabledContainerColor = Color(0xFF181818),
                cursorColor = Color(0xFF808080),
                focusedBorderColor = colorResource(id = R.color.grey_900),
                unfocusedBorderColor = colorResource(id = R.color.grey_900),
                disabledBorderColor = colorResource(id = R.color.grey_900),
            )

            // weight(1f) gives the field all the row width left after the 40dp icon. Because
            // enabled is false, the field takes no focus or typing, so user input never triggers
            // onValueChange.
            OutlinedTextField(
                value = textState,
                onValueChange = { textState = it },
                modifier = Modifier.weight(1f),
                enabled = false,
                placeholder = {
                    Text(text = stringResource(id = R.string.ai_chat_new_message_placeholder))
                },
                singleLine = true,
                shape = RoundedCornerShape(8.dp),
                colors = colors
            )

            // Icon representing the send button
            Icon(
                painter = painterResource(R.drawable.ai_chat_ic_arrow_right),
                contentDescription = "",
                modifier = Modifier
                    .size(40.dp)
                    .align(Alignment.CenterVertically),
                tint = if (textState.isEmpty()) {
                    // Dark grey while the text is empty, which is the state the field starts in.
                    Color(0xFF333333)
                } else {
                    // Orange once the text holds at least one character.
                    Color(0xFFFF5B00)
                }
            )
        }
    }

}

// region - Previews

@Preview
@Composable
private fun Preview(
    @PreviewParameter(FakeViewModelForFakeMessageField::class)
    viewModel: AiChatHomeViewModel
) {
    // The preview passes an empty lambda, so taps in the preview do nothing.
    AppCompatTheme {
        AiChatFakeNewMessageField(viewModel, {})
    }
}

// endregion - Composable previews
