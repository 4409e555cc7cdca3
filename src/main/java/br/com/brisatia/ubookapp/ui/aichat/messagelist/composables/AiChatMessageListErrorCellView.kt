/*
 * Renders a chat message as an error bubble: a red rounded row holding an alert icon and the
 * message text in white, inset 80dp from the start edge. Nesting order carries the styling, with
 * the outer Box setting the indent, the inner Box clipping the corners and the Row painting the
 * fill. A preview builds a sample message and a view model from FakeViewModelForErrorCell and
 * passes them to the same composable inside an AppCompat theme.
 */
package br.com.brisatia.ubookapp.ui.aichat.messagelist.composables

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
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

@Composable
fun AiChatMessageListErrorCellView(context: Context, viewModel: AiChatMessageListViewModel, message: AiChatMessage) {
    Box(
        modifier = Modifier
            .padding(start = 80.dp),
    ) {
        // Clipping on this enclosing Box cuts the Row's red background to 6dp rounded corners, so
        // the fill never shows square edges.
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(6.dp))
        ) {

            // Background comes before padding in the chain, so the red fill also covers the 10dp
            // inner padding around the icon and text.
            Row(
                modifier = Modifier
                    .background(color = Color(0xFFFF4D4C))
                    .padding(10.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // With a null contentDescription, accessibility services skip the icon and only
                // the text is announced.
                Image(
                    painterResource(R.drawable.ai_chat_error_message_alert),
                    contentDescription = null,
                    modifier = Modifier
                        .width(16.dp)
                )
                Spacer(Modifier.width(10.dp))
                // Only message.message from the message is displayed; left alignment keeps
                // multi-line text flush with the icon side.
                Text(
                    fontSize = 14.sp,
                    color = Color.White,
                    textAlign = TextAlign.Left,
                    text = message.message,
                )
            }
        }
    }
}

@Preview
@Composable
private fun Preview(@PreviewParameter(FakeViewModelForErrorCell::class) viewModel: AiChatMessageListViewModel) {

    AppCompatTheme {
        val context = LocalContext.current

        // Sample values are placeholders; of these, only the text argument appears in the rendered
        // cell.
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

        AiChatMessageListErrorCellView(context = context, viewModel, message)
    }

}
