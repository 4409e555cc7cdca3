/*
 * Keeps fixed composable lambdas for the AI chat thread-list screen as vals of a singleton object,
 * so each lambda is built once when the object is first used and is then shared. They cover a
 * one-line orange label, a plus icon, white 60 dp edit and delete icons, a white 24 dp image and a
 * gray placeholder text. None of them takes parameters or reads state, so each one draws the same
 * content wherever it is invoked.
 */
package br.com.brisatia.ubookapp.ui.aichat.threadlist.composables

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import br.com.brisatia.ubookapp.R

object `ComposableSingletons$AiChatThreadListView` {
    /**
     * The label is a literal string, not a string resource, so it is not looked up per locale;
     * maxLines = 1 stops it from wrapping.
     */
    internal val `lambda$_1089815685`: @Composable () -> Unit = {
        Text(text = "Nova Conversa", color = colorResource(id = R.color.orange_900), maxLines = 1)
    }

    /**
     * The second positional argument is the content description that accessibility services read.
     */
    internal val `lambda$576058010`: @Composable () -> Unit = {
        Icon(
            painter = painterResource(id = R.drawable.ai_chat_ic_plus),
            "new Chat",
            tint = colorResource(id = R.color.orange_900)
        )
    }

    /**
     * Draws the same output as lambda$_1910901399. The White tint replaces the drawable's own
     * colors.
     */
    internal val `lambda$1611015360`: @Composable () -> Unit = {
        Icon(
            painterResource(id = R.drawable.ai_chat_ic_edit),
            "",
            modifier = Modifier.size(60.dp),
            tint = Color.White
        )
    }

    internal val `lambda$_1910901399`: @Composable () -> Unit = {
        Icon(
            painterResource(id = R.drawable.ai_chat_ic_edit),
            "",
            modifier = Modifier.size(60.dp),
            tint = Color.White
        )
    }

    /**
     * Draws the same output as lambda$_1930213614, using the delete drawable at the same size and
     * tint as the edit icons.
     */
    internal val `lambda$422169769`: @Composable () -> Unit = {
        Icon(
            painterResource(id = R.drawable.ai_chat_ic_delete),
            "",
            modifier = Modifier.size(60.dp),
            tint = Color.White
        )
    }

    internal val `lambda$_1930213614`: @Composable () -> Unit = {
        Icon(
            painterResource(id = R.drawable.ai_chat_ic_delete),
            "",
            modifier = Modifier.size(60.dp),
            tint = Color.White
        )
    }

    /**
     * Image takes a ColorFilter rather than a tint. Setting width and height separately gives a
     * fixed 24 by 24 dp box.
     */
    internal val `lambda$_812596063`: @Composable () -> Unit = {
        Image(
            painterResource(id = R.drawable.ai_chat_ic_new_chat),
            "",
            modifier = Modifier
                .width(24.dp)
                .height(24.dp),
            colorFilter = ColorFilter.tint(Color.White)
        )
    }

    /**
     * The positional arguments are the modifier and then the color. padding(0.dp) adds no space,
     * and the gray is a fixed ARGB literal rather than a color resource.
     */
    internal val `lambda$610074932`: @Composable () -> Unit = {
        Text(
            stringResource(id = R.string.ai_chat_message_list_message_field_placeholder),
            Modifier.padding(0.dp),
            Color(0xFF808080),
            fontSize = 14.sp
        )
    }
}
