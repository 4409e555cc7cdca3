/*
 * Renders one AI chat message as a cell: a header row with the profile picture and the customer
 * nickname, then the message text indented below it. The picture comes from the view model's
 * profilePictureUrl state, with a local placeholder when that URL is blank. A long press anywhere
 * in the cell triggers haptic feedback and then hands the message to the caller's callback. The
 * preview builds a sample message and a fake view model to render the cell in the IDE.
 */
package br.com.brisatia.ubookapp.ui.aichat.messagelist.composables

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewParameter
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.ui.aichat.messagelist.viewmodels.AiChatMessageListViewModel
import coil3.compose.rememberAsyncImagePainter
import com.google.accompanist.themeadapter.appcompat.AppCompatTheme
import com.brisatia.core.ApplicationCore
import com.brisatia.domain.AiChatMessage
import java.util.Date

/**
 * Reads the nickname from ApplicationCore on each composition, except in inspection mode, so the
 * preview needs no live customer.
 */
@Composable
fun AiChatMessageListTextCellView(
    context: Context,
    viewModel: AiChatMessageListViewModel,
    message: AiChatMessage,
    onTextMessageLongPress: (AiChatMessage) -> Unit
) {

    // True only when rendered by the IDE preview tooling, where ApplicationCore is not read.
    val isPreview = LocalInspectionMode.current
    val hapticFeedback = LocalHapticFeedback.current

    // Keyed on the message, the haptic handle and the callback, so a new message or callback
    // builds a new lambda and restarts gesture detection with current values, while unchanged
    // inputs reuse the same instance.
    val pointerInputEventHandler: suspend PointerInputScope.() -> Unit = remember(message, hapticFeedback, onTextMessageLongPress) {
        {
            // Only onLongPress is supplied, so plain taps trigger nothing here; the haptic pulse
            // fires before the callback runs.
            detectTapGestures(onLongPress = {
                hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
                onTextMessageLongPress(message)
            })
        }
    }

    // The pointerInput key is the remembered handler, so the gesture coroutine restarts only when
    // the handler changes; the handler passed in carries its own remembered captures.
    Box(
        modifier = Modifier
            .pointerInput(pointerInputEventHandler, pointerInputEventHandler)
    ) {
        Row(verticalAlignment = Alignment.Bottom) {
            // Three corners are 6dp and the bottom-end corner is square; with the transparent fill
            // the shape only clips the content.
            val roundedShape = RoundedCornerShape(6.dp, 6.dp, 0.dp, 6.dp)
            val color = Color.Transparent

            // weight(1f) lets this box take all remaining width in the row, and the 8dp vertical
            // padding spaces consecutive cells apart.
            Box(
                modifier = Modifier
                    .clip(shape = roundedShape)
                    .background(color = color)
                    .padding(horizontal = 0.dp, vertical = 8.dp)
                    .weight(1f)
            ) {
                Column(
                    modifier = Modifier
                        .wrapContentHeight(),
                ) {
                    Row(modifier = Modifier, verticalAlignment = Alignment.CenterVertically) {
                        // Falls back to the placeholder when no profile picture URL is set
                        val painter: Painter = if (viewModel.profilePictureUrl
                                .collectAsState().value.isBlank()) {
                            // isBlank treats an empty URL and a whitespace-only URL alike, so
                            // neither starts a network load.
                            painterResource(R.drawable.profile_placeholder)
                        } else {
                            // Coil loads the URL asynchronously and the remembered painter is
                            // reused across recompositions.
                            rememberAsyncImagePainter(viewModel.profilePictureUrl
                                .collectAsState().value)
                        }

                        // The 40dp width minus 6dp padding on each side leaves a 28dp image,
                        // cropped to fill it and clipped to a circle; the empty description gives
                        // accessibility services no label.
                        Image(
                            painter = painter,
                            contentDescription = "",
                            modifier = Modifier
                                .width(40.dp)
                                .padding(6.dp)
                                .clip(shape = CircleShape),
                            contentScale = ContentScale.Crop,
                        )

                        // The nickname stays on one line and is cut with an ellipsis when it is
                        // too long for the row.
                        Text(
                            text = if (isPreview) "Test!"
                                else ApplicationCore.shared().customer.nickname,
                            modifier = Modifier
                                .padding(4.dp),
                            textAlign = TextAlign.Left,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            fontSize = 16.sp,
                            color = Color.White,
                            fontWeight = FontWeight.Bold
                        )
                    }
                    // The 46dp start padding indents the body past the 40dp avatar column so it
                    // lines up under the header rather than the image.
                    Text(
                        text = message.message,
                        Modifier
                            .padding(start = 46.dp, top = 8.dp, bottom = 8.dp),
                        textAlign = TextAlign.Left,
                        fontSize = 14.sp,
                        color = Color.Gray
                    )
                }
            }
        }
    }
}

/**
 * The view model comes from the FakeViewModelForTextCell parameter provider, so no real flows are
 * needed.
 */
@Preview(showBackground = true)
@Composable
private fun Preview(
    @PreviewParameter(FakeViewModelForTextCell::class)
    viewModel: AiChatMessageListViewModel
) {
    AppCompatTheme {
        val context = LocalContext.current
        // Fields are passed positionally; the cell reads only the message text, so "My test
        // message!" is what the body shows.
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
        // The empty callback means a long press in the preview only performs the haptic feedback.
        AiChatMessageListTextCellView(
            context, viewModel, message
        ) { }
    }
}
