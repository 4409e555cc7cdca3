/*
 * Draws the chat cell shown when the free message limit is reached: a white left-side bubble with
 * a tail, a notice text, a divider, a logo-and-name row, and a subscribe action. The public
 * composable never reads its context or view model; it sends taps back through
 * onSubscribeButtonClick with the same message it was given. ButtonWithArrow is the private helper
 * that draws the action link. Preview builds a sample message and a view model from
 * FakeViewModelForSubscriptionCell to render the cell in the IDE.
 */
package br.com.brisatia.ubookapp.ui.aichat.messagelist.composables

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewParameter
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.ui.aichat.messagelist.viewmodels.AiChatMessageListViewModel
import br.com.brisatia.ubookapp.ui.common.composables.views.ChatMessageTail
import br.com.brisatia.ubookapp.ui.common.composables.views.TailDirection

import com.google.accompanist.themeadapter.appcompat.AppCompatTheme
import com.brisatia.domain.AiChatMessage

import java.util.Date

@Composable
fun AiChatMessageListSubscriptionCellView(
    context: Context,
    viewModel: AiChatMessageListViewModel,
    message: AiChatMessage,
    onSubscribeButtonClick: (AiChatMessage) -> Unit,
) {
    // The 80dp end padding and zero start padding keep the bubble flush left and stop it from
    // spanning the full width.
    Box(
        modifier = Modifier.padding(start = 0.dp, end = 80.dp)
    ) {
        // Bottom alignment keeps the tail level with the bubble's bottom edge. That edge is the
        // one corner left square below, so the tail and the bubble join without a gap.
        Row(verticalAlignment = Alignment.Bottom) {
            // Placed before the Column in the Row, so the tail sits on the bubble's left side. Its
            // white colour matches the bubble background.
            ChatMessageTail(direction = TailDirection.Right, tailColor = Color.White, size = 8.dp)
            // Modifier order matters here. clip comes before background, so the white fill follows
            // the rounded shape. padding comes after background, so it insets the content inside
            // the white area. weight(1f) gives the Column all the row width the tail leaves free.
            Column(
                modifier = Modifier
                    .clip(RoundedCornerShape(topStart = 6.dp, topEnd = 6.dp, bottomEnd = 6.dp, bottomStart = 0.dp))
                    .background(Color.White)
                    .padding(horizontal = 10.dp, vertical = 8.dp)
                    .weight(1f)
            ) {
                // The line height is 1.5 times the font size, so 14sp * 1.5f gives 21sp between
                // baselines.
                Text(
                    stringResource(id = R.string.ai_chat_cell_subscription_reach_free_limit_message),
                    fontSize = 14.sp,
                    lineHeight = 14.sp * 1.5f
                )

                // The vertical padding puts 10dp above and 10dp below the 1dp line, separating the
                // notice from the action row.
                HorizontalDivider(
                    thickness = 1.dp,
                    color = Color(0xFFD6D6D6),
                    modifier = Modifier.padding(vertical = 10.dp)
                )

                // SpaceBetween pushes the logo group to the start and the subscribe button to the
                // end of the full-width row.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Box() {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // Only the width is fixed at 34dp, so the drawable's intrinsic size
                            // decides how tall it is drawn.
                            Image(
                                painter = painterResource(id = R.drawable.ai_chat_app_logo),
                                contentDescription = "",
                                modifier = Modifier.width(34.dp)
                            )

                            // The name is a hardcoded literal, not a string resource, so it is
                            // never translated.
                            Text(
                                text = "Lumina",
                                modifier = Modifier
                                    .padding(start = 10.dp),
                                fontSize = 14.sp,
                                fontWeight = FontWeight.Bold,
                                textAlign = TextAlign.Start
                            )
                        }
                    }

                    // The lambda captures this cell's message, so the caller learns which message
                    // the tap came from.
                    ButtonWithArrow(
                        textRes = R.string.ai_chat_cell_subscription_button,
                        onClick = { onSubscribeButtonClick(message) }
                    )
                }
            }
        }
    }
}

@Composable
private fun ButtonWithArrow(textRes: Int, onClick: () -> Unit) {
    // The transparent container colour, zero-width border and zero elevation remove the button's
    // look, leaving only the text and arrow. PaddingValues(end = 0.dp) has every side at zero, so
    // the content lines up with the bubble's own padding.
    Button(
        onClick = onClick,
        modifier = Modifier
            .border(0.dp, Color.Transparent, RoundedCornerShape(0.dp))
            .shadow(elevation = 0.dp, shape = RoundedCornerShape(0.dp)),
        colors = ButtonDefaults.buttonColors(Color.Transparent),
        contentPadding = PaddingValues(end = 0.dp),
    ){
        Row(
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The 4dp end padding is the only gap between the label and the arrow icon.
            Text(
                text = stringResource(id = textRes),
                modifier = Modifier
                    .padding(end = 4.dp),
                color = Color(0xFFFF5B00),
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )

            Image(
                painter = painterResource(id = R.drawable.ai_chat_ic_subscription_arrow),
                contentDescription = null
            )
        }
    }
}

/**
 * The view model comes from the FakeViewModelForSubscriptionCell preview parameter provider.
 */
@Preview
@Composable
private fun Preview(
    @PreviewParameter(FakeViewModelForSubscriptionCell::class)
    model: AiChatMessageListViewModel
) {
    AppCompatTheme {
        val context = LocalContext.current
        // The arguments are positional, so each value must match the AiChatMessage constructor
        // order. Date() stamps the sample with the time the preview is rendered.
        val message = AiChatMessage(
            0L,
            0L,
            "t-abc-def",
            "p-abc-def",
            "abc-def",
            "ERROR",
            "My test message!",
            "",
            true,
            0,
            0,
            "READY",
            Date()
        )

        AiChatMessageListSubscriptionCellView(
            context = context,
            viewModel = model,
            message = message,
            onSubscribeButtonClick = {},
        )
    }
}
