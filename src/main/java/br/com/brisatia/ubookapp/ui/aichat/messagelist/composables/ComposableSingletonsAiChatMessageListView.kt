/*
 * Keeps three stored composable lambdas that each draw a white-tinted toolbar icon, 24 by 24 dp,
 * from a drawable resource. The Settings, NewChat and ListChat wrappers below each invoke one of
 * these lambdas directly. Because the lambdas are vals of an object, every call reuses the same
 * instance the object holds.
 */
package br.com.brisatia.ubookapp.ui.aichat.messagelist.composables

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import br.com.brisatia.ubookapp.R

internal object `ComposableSingletons$AiChatMessageListView` {
  /**
   * Read by NewChat. Draws the new-chat drawable in a fixed 24 dp square, and ColorFilter.tint
   * paints it white.
   */
  internal val `lambda$2050648866`: @Composable () -> Unit = {
    Image(
        painter = painterResource(R.drawable.ai_chat_ic_new_chat),
        contentDescription = "",
        modifier = Modifier.width(24.dp).height(24.dp),
        colorFilter = ColorFilter.tint(Color.White))
  }

  /**
   * Read by ListChat. Uses the same size and tint as the new-chat icon, with the chat-list
   * drawable.
   */
  internal val `lambda$1256960921`: @Composable () -> Unit = {
    Image(
        painter = painterResource(R.drawable.ai_chat_ic_chat_list),
        contentDescription = "",
        modifier = Modifier.width(24.dp).height(24.dp),
        colorFilter = ColorFilter.tint(Color.White))
  }

  /**
   * Read by Settings. Size and tint are written out separately in each lambda, so resizing one
   * icon leaves the other two as they are.
   */
  internal val `lambda$1275387674`: @Composable () -> Unit = {
    Image(
        painter = painterResource(R.drawable.ai_chat_ic_settings),
        contentDescription = "",
        modifier = Modifier.width(24.dp).height(24.dp),
        colorFilter = ColorFilter.tint(Color.White))
  }
}

/**
 * The toolbar's settings icon.
 */
@Composable
internal fun Settings() = `ComposableSingletons$AiChatMessageListView`.`lambda$1275387674`()

/**
 * The toolbar's new-chat icon.
 */
@Composable
internal fun NewChat() = `ComposableSingletons$AiChatMessageListView`.`lambda$2050648866`()

/**
 * The toolbar's chat-list icon.
 */
@Composable
internal fun ListChat() = `ComposableSingletons$AiChatMessageListView`.`lambda$1256960921`()
