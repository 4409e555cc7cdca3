/*
 * Draws the AI chat thread list's empty state: a white-tinted logo, a bold title, two gray
 * captions and a bold gray closing line, centred on a black background. It takes no parameters and
 * holds no state, so every piece of text comes from string resources and nothing here changes at
 * runtime.
 */
package br.com.brisatia.ubookapp.ui.aichat.threadlist.composables

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import br.com.brisatia.ubookapp.R

import com.google.accompanist.themeadapter.appcompat.AppCompatTheme

@Composable
fun AiChatThreadListEmptyList() {
    // The column inside fills the maximum size, so this box grows to the full height when the
    // parent bounds it; in an unbounded parent it falls back to the content's height.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .background(Color.Black)
    ) {
        // Horizontal padding of 20dp keeps wrapped caption text off the screen edges, and Center
        // spreads any spare height equally above and below the group.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The white tint repaints the drawable in a single colour, whatever its own colours
            // are, so it stays visible on the black background.
            Image(
                painter = painterResource(id = R.drawable.ai_chat_logo),
                "",
                colorFilter = ColorFilter.tint(Color.White)
            )
            // TextAlign.Center centres each wrapped line within the text's width, and the 15dp top
            // padding separates the title from the logo.
            Text(
                text = stringResource(R.string.ai_chat_thread_list_empty_list_title),
                modifier = Modifier
                    .padding(top = 15.dp)
                    .align(Alignment.CenterHorizontally),
                color = Color.White,
                textAlign = TextAlign.Center,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold
            )
            Text(
                text = stringResource(R.string.ai_chat_thread_list_empty_list_caption_1),
                modifier = Modifier
                    .padding(top = 10.dp)
                    .align(Alignment.CenterHorizontally),
                color = Color.Gray,
                fontSize = 16.sp,
                textAlign = TextAlign.Center
            )
            Text(
                text = stringResource(R.string.ai_chat_thread_list_empty_list_caption_2),
                modifier = Modifier
                    .padding(top = 10.dp)
                    .align(Alignment.CenterHorizontally),
                color = Color.Gray,
                fontSize = 16.sp,
                textAlign = TextAlign.Center
            )
            // The 28dp top gap and the bold weight set this line apart from the two 10dp-spaced
            // captions above it.
            Text(
                text = stringResource(R.string.ai_chat_thread_list_empty_list_bottom),
                modifier = Modifier
                    .padding(top = 28.dp)
                    .align(Alignment.CenterHorizontally),
                color = Color.Gray,
                fontSize = 16.sp,
                textAlign = TextAlign.Center,
                fontWeight = FontWeight.Bold
            )
        }
    }
}

/**
 * AppCompatTheme gives the preview a Material theme taken from the AppCompat theme of the context.
 */
@Preview(showBackground = true)
@Composable
fun Preview() = AppCompatTheme {
    AiChatThreadListEmptyList()
}
