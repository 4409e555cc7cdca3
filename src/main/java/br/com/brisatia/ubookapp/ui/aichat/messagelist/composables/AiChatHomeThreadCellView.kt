/*
 * Draws one AI chat thread as a fixed 260 by 120 dp dark card with rounded corners. The thread
 * title sits at the top and the caller-supplied date string sits at the bottom. Tapping the card
 * hands the thread to onChatItemPressed, and tapping the small options icon hands the same thread
 * to onChatItemOptionsPressed.
 */
package br.com.brisatia.ubookapp.ui.aichat.messagelist.composables

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import br.com.brisatia.ubookapp.R
import com.brisatia.domain.AiChatThread

@Composable
fun AiChatHomeThreadCellView(
    thread: AiChatThread,
    date: String,
    onChatItemPressed: (AiChatThread) -> Unit,
    onChatItemOptionsPressed: (AiChatThread) -> Unit
) {
    // The size comes before the background, so the grey fill and the 12 dp rounded shape cover the
    // whole 260 by 120 card.
    val modifier = Modifier
        .height(120.dp)
        .width(260.dp)
        .background(
            Color(colorResource(R.color.grey_900).value),
            RoundedCornerShape(12.dp),
        )

    // The clickable is added here rather than in the shared modifier, so the entire card area
    // responds to a tap.
    Box(modifier = modifier.clickable { onChatItemPressed(thread) }, contentAlignment = Alignment.TopStart) {
        Column(
            verticalArrangement = Arrangement.SpaceBetween,
            modifier = Modifier.padding(12.dp)
        ) {
            Row(verticalAlignment = Alignment.Top) {
                // The title weight marks the read state: bold while thread.read is false and
                // normal once it is true. Long titles stop at three lines with an ellipsis.
                Text(
                    thread.title,
                    color = Color.White,
                    fontSize = 16.sp,
                    fontWeight = if (thread.read) FontWeight.Normal else FontWeight.Bold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 3,
                )
            }
            // This weighted spacer takes the height the card has left over after padding, which
            // pins the date row to the bottom whatever the title length.
            Spacer(modifier = Modifier.weight(1f))
            Row(horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                Text(
                    date,
                    color = Color(Color.Gray.value),
                    fontSize = 13.sp
                )
                // This spacer fills the row's spare width, so the date stays on the left and the
                // options icon sits at the right edge.
                Spacer(modifier = Modifier.weight(1f))
                // The icon has its own clickable, so a tap on it goes to the options handler
                // instead of the card's handler. Because clickable comes before size, the tap
                // target is the 16 dp icon.
                Icon(
                    painterResource(R.drawable.ai_chat_home_thread_more_options),
                    "",
                    tint = Color.Gray,
                    modifier = Modifier
                        .clickable {
                            onChatItemOptionsPressed(
                                thread
                            )
                        }
                        .size(16.dp)
                )
            }
        }
    }
}
