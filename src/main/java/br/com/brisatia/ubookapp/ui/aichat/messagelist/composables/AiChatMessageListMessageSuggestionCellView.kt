/*
 * Draws one AI chat suggestion as a full-width, dark grey, rounded chip. A tap on the chip reports
 * the suggestion text to the caller. The public cell wraps a private SuggestionItem in padded Box
 * and Column layers. It passes message.message down as the chip text and hands onSuggestionPressed
 * through unchanged. A long press on the outer box gives haptic feedback only, and a preview
 * renders the cell inside AppCompatTheme with a made-up message.
 */
package br.com.brisatia.ubookapp.ui.aichat.messagelist.composables

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewParameter
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.ui.aichat.messagelist.viewmodels.AiChatMessageListViewModel
import com.google.accompanist.themeadapter.appcompat.AppCompatTheme
import com.brisatia.domain.AiChatMessage
import java.util.Date

/**
 * Of the message, only its message text is read, and a tap on the chip calls onSuggestionPressed
 * with that text.
 */
@Composable
fun AiChatMessageListMessageSuggestionCellView(
    context: Context,
    viewModel: AiChatMessageListViewModel,
    message: AiChatMessage,
    onTextMessageLongPress: (AiChatMessage) -> Unit,

    onSuggestionPressed: (title: String) -> Unit
) {
    // Read here in composition because the pointerInput lambda below is not composable and cannot
    // read composition locals itself.
    val haptic = LocalHapticFeedback.current
    // Keying pointerInput on Unit installs the gesture detector once and never restarts it on
    // recomposition, so it keeps the haptic instance read on first composition.
    Box(
        modifier = Modifier
            .padding(start = 8.dp)
            .pointerInput(Unit) {
                // A long press only gives haptic feedback here
                detectTapGestures(
                    onLongPress = {
                        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                    },
                )
            },
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier.padding(vertical = 8.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            SuggestionItem(
                text = message.message,
                viewModel = viewModel,
                onSuggestionPressed = onSuggestionPressed
            )
        }
    }
}


@Composable
private fun SuggestionItem(
    text: String,
    viewModel: AiChatMessageListViewModel,
    onSuggestionPressed: (title: String) -> Unit
) {
    Box(
        modifier = Modifier
            .padding(vertical = 8.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // The corner radii run top-start, top-end, bottom-end, bottom-start, so only the
        // bottom-end corner is square. Because clickable comes after the 10 dp horizontal padding,
        // the tap area covers the inner content width, not those side strips.
        Row(
            modifier = Modifier
                .clip(RoundedCornerShape(6.dp, 6.dp, 0.dp, 6.dp))
                .background(colorResource(id = R.color.grey_900))
                .padding(horizontal = 10.dp)
                .fillMaxWidth()
                .wrapContentHeight()
                .clickable {
                    // Sends the shown text as-is, for example "My test message!" in the preview.
                    onSuggestionPressed(text)
                },
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top,
        ) {
            // The 12 dp vertical padding makes the chip 24 dp taller than its text, and long text
            // wraps centered within the chip width.
            Text(
                text,
                modifier = Modifier.padding(vertical = 12.dp),
                color = Color.White,
                fontSize = 18.sp,
                textAlign = TextAlign.Center
            )
        }
    }
}

/**
 * showBackground paints a backdrop behind the cell in the IDE preview.
 */
@Preview(showBackground = true)
@Composable
private fun Preview(
    @PreviewParameter(FakeViewModelForMessageSuggestionCell::class) viewModel: AiChatMessageListViewModel
) {
    AppCompatTheme {
        val context = LocalContext.current
        // Built from fixed placeholder values plus the current Date, so the preview has a complete
        // message to render.
        val message = AiChatMessage(
            0L,
            0L,
            "t-abc-def",
            "p-abc-def",
            "abc-def",
            "QUESTION",
            "My test message!",
            "",
            true,
            0,
            0,
            "READY",
            Date()
        )
        // Both callbacks are empty, so taps and long presses in the preview change nothing beyond
        // the haptic call.
        AiChatMessageListMessageSuggestionCellView(
            context = context,
            viewModel = viewModel,
            message = message,
            onTextMessageLongPress = {},
            onSuggestionPressed = {}
        )
    }
}
