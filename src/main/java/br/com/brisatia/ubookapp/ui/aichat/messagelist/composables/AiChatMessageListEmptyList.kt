/*
 * Draws the placeholder for an AI chat message list with no messages: a black, full-width box
 * whose height follows its content, holding a centered column of a white-tinted logo, a bold title
 * and a gray caption. Both texts come from string resources, so the wording is set per locale
 * outside this code. A preview function wraps it in the AppCompat theme adapter for the IDE.
 */
package br.com.brisatia.ubookapp.ui.aichat.messagelist.composables

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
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
fun AiChatMessageListEmptyList() {
    // wrapContentHeight lets the box take the height of the column, while fillMaxWidth stretches
    // the black background edge to edge.
    Box(
        Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .background(color = Color.Black)
    ) {
        // The 20dp horizontal padding keeps long, centered text lines off the screen edges;
        // vertical centering shows only when the column is given more height than it needs.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The white tint recolors every opaque pixel of the drawable so the logo contrasts
            // with the black background, whatever its own colors are.
            Image(
                painter = painterResource(id = R.drawable.ai_chat_logo),
                contentDescription = "",
                colorFilter = ColorFilter.tint(Color.White)
            )
            // The 15dp top padding separates the title from the logo.
            Text(
                modifier = Modifier
                    .padding(top = 15.dp)
                    .align(Alignment.CenterHorizontally),
                text = stringResource(R.string.ai_chat_message_list_empty_list_title),
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                fontSize = 20.sp,
                color = Color.White
            )

            // The caption is smaller, regular weight and gray, so it reads as secondary to the
            // title.
            Text(
                modifier = Modifier
                    .padding(top = 10.dp)
                    .align(Alignment.CenterHorizontally),
                text = stringResource(R.string.ai_chat_message_list_empty_list_caption),
                textAlign = TextAlign.Center,
                fontSize = 16.sp,
                color = Color.Gray
            )
        }
    }
}

@Preview
@Composable
fun Preview() {
    // AppCompatTheme builds a Material theme from the host AppCompat theme, so the preview
    // resolves resources the way the app does.
    AppCompatTheme {
        AiChatMessageListEmptyList()
    }
}
