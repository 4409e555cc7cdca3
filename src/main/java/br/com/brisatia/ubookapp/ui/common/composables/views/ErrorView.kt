/*
 * Shows a full-screen error state for a ViewModelMessage: an icon picked by the message's type,
 * the message text centred below it, and an optional action button. Every colour is passed in as a
 * colour resource id and resolved with colorResource while composing, so callers choose colours
 * from resources rather than Color values.
 */
package br.com.brisatia.ubookapp.ui.common.composables.views

import androidx.annotation.ColorRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import br.com.brisatia.ubookapp.R

import com.google.accompanist.themeadapter.appcompat.AppCompatTheme
import com.brisatia.domain.ViewModelMessage

@Composable
fun ErrorView(
    vm: ViewModelMessage,
    @ColorRes iconColor: Int = R.color.white,
    iconSize: Dp = 64.dp,
    @ColorRes textColor: Int = R.color.white,
    buttonText: String? = null,
    buttonAction: (() -> Unit)? = null,
    @ColorRes buttonBackgroundColor: Int = R.color.white,
    @ColorRes buttonTextColor: Int = R.color.black
) {
    // The outer Box fills the space it is given, keeps a 16dp margin and centres its content.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        contentAlignment = Alignment.Center
    ) {
        Center {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
                // Only the exact type strings "error" and "network-error" get an icon. Any other
                // type shows just the text and the optional button.
                if (vm.type == "error") {
                    Icon(painterResource(R.drawable.ic_error), "", modifier = Modifier.size(iconSize), tint = colorResource(iconColor))
                }
                else if (vm.type == "network-error") {
                    Icon(painterResource(R.drawable.ic_network_error), "", modifier = Modifier.size(iconSize), tint = colorResource(iconColor))
                }

                Text(
                    modifier = Modifier.padding(top = 16.dp),
                    text = vm.message,
                    color = colorResource(textColor),
                    fontSize = 16.sp,
                    textAlign = TextAlign.Center
                )

                // The button appears only when both buttonText and buttonAction are non-null;
                // supplying only one of them shows no button. The null check also lets
                // buttonAction be passed directly as onClick.
                if (buttonText != null && buttonAction != null) {
                    Button(
                        modifier = Modifier.padding(top = 20.dp),
                        onClick = buttonAction,
                        colors = ButtonDefaults.buttonColors(
                            containerColor = colorResource(buttonBackgroundColor)
                        )
                    ) {
                        Text(text = buttonText, color = colorResource(buttonTextColor))
                    }
                }
            }
        }
    }
}

@Preview("Default")
@Composable
private fun Preview() {
    // AppCompatTheme wraps the preview so it renders inside the app's theme.
    AppCompatTheme {
        // No button text or action is passed, so this preview shows no button.
        ErrorView(ViewModelMessage("", "Triste!"))
    }
}
