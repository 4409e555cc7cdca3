/*
 * Holds fixed composable lambdas for the mobile login screen's texts, each a single Text built
 * from string and color resources at 16 sp. Field hints fill their width, are centered and use the
 * hint color. Button labels are white with 0.1 sp letter spacing and are typed with RowScope as
 * receiver, so they fit a button's content slot. Keeping them as vals of an object means every
 * caller shares one lambda instance.
 */
package br.com.brisatia.ubookapp.ui.start.loginmobile.composables

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import br.com.brisatia.ubookapp.R

internal object ComposableSingletonsStartLoginMobileComposable {

    /**
     * This is the only hint here that sets maxLines to one, so its text never wraps onto a second
     * line.
     */
    internal val dddContent: @Composable () -> Unit = {
        Text(
            text = stringResource(id = R.string.ddd),
            modifier = Modifier.fillMaxWidth(),
            textAlign = TextAlign.Center,
            color = colorResource(id = R.color.homeEditTextHintColor),
            fontSize = 16.sp,
            maxLines = 1
        )
    }

    internal val cellPhoneContent: @Composable () -> Unit = {
        Text(
            text = stringResource(id = R.string.cell_phone),
            modifier = Modifier.fillMaxWidth(),
            textAlign = TextAlign.Center,
            color = colorResource(id = R.color.homeEditTextHintColor),
            fontSize = 16.sp
        )
    }

    internal val loginButtonContent: @Composable() (RowScope.() -> Unit) = {
        Text(
            text = stringResource(id = R.string.button_login),
            color = Color.White,
            fontSize = 16.sp,
            letterSpacing = 0.1.sp
        )
    }

    internal val enterCodeSmsContent: @Composable () -> Unit = {
            Text(
                text = stringResource(id = R.string.enter_codeSMS),
                modifier = Modifier.fillMaxWidth(),
                textAlign = TextAlign.Center,
                color = colorResource(id = R.color.homeEditTextHintColor),
                fontSize = 16.sp
            )
        }

    /**
     * Draws exactly the same text and styling as loginButtonContent.
     */
    internal val loginButtonPreviewContent: @Composable() (RowScope.() -> Unit) = {
        Text(
            text = stringResource(id = R.string.button_login),
            color = Color.White,
            fontSize = 16.sp,
            letterSpacing = 0.1.sp
        )
    }

    internal val cancelButtonContent: @Composable() (RowScope.() -> Unit) = {
        Text(
            text = stringResource(id = R.string.button_cancel),
            color = Color.White,
            fontSize = 16.sp,
            letterSpacing = 0.1.sp
        )
    }
}
