/*
 * Keeps three shared composable lambdas for the AI chat home screen: two 24 by 24 dp icons tinted
 * white, and a loading indicator used as a lazy list item. Each is a val on an object, so it is
 * built once and reused by every caller.
 */
package br.com.brisatia.ubookapp.ui.aichat.home.composables

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.ui.common.composables.views.LoadingView

@Suppress("ClassName")
object `ComposableSingletons$AiChatHomeView` {
    /**
     * ColorFilter.tint blends with SrcIn by default, so each opaque pixel of the chat list
     * drawable turns white while its alpha shape stays.
     */
    internal val `lambda$1210495945`: @Composable () -> Unit =
        {
            Image(
                painterResource(R.drawable.ai_chat_ic_chat_list),
                "",
                modifier = Modifier
                    .width(24.dp)
                    .height(24.dp),
                colorFilter = ColorFilter.tint(Color.White)
            )
        }

    /**
     * Same size and tint as the chat list icon but with the settings drawable; keep the two in
     * step if the icon size changes.
     */
    internal val `lambda$1617938862`: @Composable () -> Unit =
        {
            Image(
                painterResource(R.drawable.ai_chat_ic_settings),
                "",
                modifier = Modifier
                    .width(24.dp)
                    .height(24.dp),
                colorFilter = ColorFilter.tint(Color.White)
            )
        }

    /**
     * The LazyItemScope receiver means this lambda fits only where lazy list item content is
     * expected, such as an item block in a LazyColumn.
     */
    internal val `lambda$_818167046`: @Composable LazyItemScope.() -> Unit =
        {
            LoadingView()
        }
}
