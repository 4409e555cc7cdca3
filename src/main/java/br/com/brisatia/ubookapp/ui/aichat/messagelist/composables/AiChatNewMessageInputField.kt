/*
 * Renders a chat message input row: a single-line text field bound to the view model's
 * inputMessage state, followed by an arrow icon. The hardware Enter key, the keyboard's Done
 * action and an icon tap each run the same three steps: pass the current text to sendNewMessage,
 * reset inputMessage to "", then clear focus. The field shows whatever inputMessage holds, so
 * resetting it also empties the field. When the view model has no thread and no items, the field
 * asks for focus once on entry.
 */
package br.com.brisatia.ubookapp.ui.aichat.messagelist.composables

import android.view.KeyEvent.ACTION_DOWN
import android.view.KeyEvent.KEYCODE_ENTER
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewParameter
import androidx.compose.ui.unit.dp

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.ui.aichat.messagelist.viewmodels.AiChatMessageListViewModel

import com.google.accompanist.themeadapter.appcompat.AppCompatTheme

@Composable
fun AiChatNewMessageInputField(viewModel: AiChatMessageListViewModel) {
    val localFocusManager = LocalFocusManager.current
    // Remembered so the same requester survives recomposition; both the LaunchedEffect and the
    // focusRequester modifier must refer to this one instance.
    val focusRequester = remember { FocusRequester() }

    // Focus the input when a new, empty chat is opened
    if (viewModel.thread == null && viewModel.items.value.isEmpty()) {
        // Keyed on a constant, so recomposition does not restart it. It runs only when this branch
        // enters composition, for example when a chat is opened with a null thread and an empty
        // item list.
        LaunchedEffect("") {
            focusRequester.requestFocus()
        }
    }

    Card(
        modifier = Modifier
            .fillMaxWidth()
            .height(52.dp)
            .padding(horizontal = 10.dp),
        colors = CardDefaults.cardColors(containerColor = Color.Transparent)
    ) {
        Row(
            modifier = Modifier
                .fillMaxSize()
        ) {
            // collectAsState recomposes this row on every change to inputMessage, so a reset to ""
            // after a send also clears what the field shows.
            val message = viewModel.inputMessage.collectAsState().value
            // Keyed on viewModel and localFocusManager so the lambda is rebuilt only when they
            // change. Sending only on ACTION_DOWN means one Enter press, which produces a down
            // event and an up event, sends once.
            val onKeyEvent = remember(viewModel, localFocusManager) {
                { it: KeyEvent ->
                    if (it.nativeKeyEvent.keyCode == KEYCODE_ENTER && it.nativeKeyEvent.action == ACTION_DOWN) {
                        // Reads the value before the next line resets it; reversing the two would
                        // pass "" to sendNewMessage.
                        viewModel.sendNewMessage(viewModel.inputMessage.value)
                        viewModel.inputMessage.value = ""
                        localFocusManager.clearFocus()
                    }
                    // Enter is consumed on both key down and key up, so the text field and other
                    // handlers do not see it; other keys are left unconsumed.
                    it.nativeKeyEvent.keyCode == KEYCODE_ENTER
                }
            }
            // Runs when the soft keyboard's Done action fires, which ImeAction.Done on the field
            // enables. The steps match the Enter and icon paths.
            val keyboardActionsOnDone = remember<KeyboardActionScope.() -> Unit>(viewModel, localFocusManager) {
                {
                    viewModel.sendNewMessage(viewModel.inputMessage.value)
                    viewModel.inputMessage.value = ""
                    localFocusManager.clearFocus()
                }
            }
            // Writes each edit straight back to inputMessage. The field's value comes from the
            // collected state, so text that is not stored there does not appear in the field.
            val onValueChange = remember(viewModel) {
                { str: String ->
                    viewModel.inputMessage.value = str
                }
            }
            OutlinedTextField(
                value = message,
                onValueChange = onValueChange,
                modifier = Modifier
                    .weight(1f)
                    .onKeyEvent(onKeyEvent)
                    .focusRequester(focusRequester),
                placeholder = { Text(text = stringResource(id = R.string.ai_chat_new_message_placeholder)) },
                singleLine = true,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(onDone = keyboardActionsOnDone),
                shape = RoundedCornerShape(8.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = Color(0xFF808080),
                    unfocusedTextColor = Color(0xFF808080),
                    focusedContainerColor = Color(0xFF2A2A2A),
                    unfocusedContainerColor = Color(0xFF2A2A2A),
                    cursorColor = Color(0xFF808080),
                    focusedBorderColor = colorResource(id = R.color.grey_900),
                    unfocusedBorderColor = colorResource(id = R.color.grey_900),
                )
            )
            // Acts as a third send trigger. It is clickable whether or not the input is empty;
            // only the tint reflects that state.
            Icon(
                painter = painterResource(id = R.drawable.ai_chat_ic_arrow_right),
                contentDescription = "",
                modifier = Modifier
                    .size(40.dp)
                    .align(Alignment.CenterVertically)
                    .clickable {
                        viewModel.sendNewMessage(viewModel.inputMessage.value)
                        viewModel.inputMessage.value = ""
                        localFocusManager.clearFocus()
                    },
                tint = if (viewModel.inputMessage.collectAsState().value.isEmpty()) Color(0xFF333333) else Color(
                    0xFFB161FD
                ),
            )
        }
    }
}

/**
 * Renders the field with a view model supplied by FakeViewModelForMessageInputField as the preview
 * parameter, wrapped in AppCompatTheme.
 */
@Preview(apiLevel = 27)
@Composable
private fun Preview(
    @PreviewParameter(
        FakeViewModelForMessageInputField::class
    ) viewModel: AiChatMessageListViewModel
) = AppCompatTheme {
    AiChatNewMessageInputField(viewModel)
}
