/*
 * Draws one chat-list cell showing a 38 dp pending image, loaded through Coil's async painter from
 * a drawable resource and aligned to the cell's top-start corner. A design-time preview wraps the
 * cell in an AppCompat theme and feeds it a sample message and a fake view model.
 */
package br.com.brisatia.ubookapp.ui.aichat.messagelist.composables

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewParameter
import androidx.compose.ui.unit.dp
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.ui.aichat.messagelist.viewmodels.AiChatMessageListViewModel
import coil3.compose.rememberAsyncImagePainter
import com.google.accompanist.themeadapter.appcompat.AppCompatTheme
import com.brisatia.domain.AiChatMessage
import java.util.Date

/**
 * Nests Box, Row, Box, Column and Row around a single image, and each container holds one child,
 * so the image lands at the top-start with the column's height wrapped to it.
 */
@Composable
fun AiChatMessageListLoadingCellView(
    context: Context,
    viewModel: AiChatMessageListViewModel,
    message: AiChatMessage
) {
    Box(
        contentAlignment = Alignment.TopStart
    ) {
        // With Bottom alignment, the child box sits on the row's lower edge if the row ever grows
        // taller than it.
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Bottom
        ) {
            Box(modifier = Modifier.background(Color.Transparent)) {
                Column(
                    modifier = Modifier.wrapContentHeight(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The painter is remembered across recompositions and loads the resource
                        // id asynchronously, while the size modifier forces 38 by 38 dp whatever
                        // the drawable's own dimensions.
                        Image(
                            painter = rememberAsyncImagePainter(R.drawable.ai_chat_pending),
                            contentDescription = "",
                            modifier = Modifier.size(38.dp)
                        )
                    }
                }
            }
        }
    }
}

@Preview(showBackground = false)
@Composable
private fun Preview(
    @PreviewParameter(FakeViewModelForLoadingCell::class)
    model: AiChatMessageListViewModel
) {
    AppCompatTheme {
        // The context comes from LocalContext and the view model from the
        // FakeViewModelForLoadingCell parameter provider; Date() stamps the sample with the time
        // the preview renders.
        AiChatMessageListLoadingCellView(
            LocalContext.current,
            model,
            AiChatMessage(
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
                "PENDING",
                Date()
            )
        )
    }
}
