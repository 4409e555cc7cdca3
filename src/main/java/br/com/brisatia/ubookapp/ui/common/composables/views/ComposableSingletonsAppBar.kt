/*
 * Keeps reusable composable lambdas for an app bar. There is a no-op lambda, a logo image and a
 * white settings icon, and a lambda that passes the logo and the icon to AppBar as its left and
 * right items.
 */
package br.com.brisatia.ubookapp.ui.common.composables.views

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import br.com.brisatia.ubookapp.R

internal object ComposableSingletonsAppBar {
    /**
     * Draws nothing, for slots that need a composable but should stay empty.
     */
    val emptyAppBarLambda = @Composable {  }

    val appBarWithSettingsLambda = @Composable {
        // The lambda reads logoLambda and settingsIconLambda when it runs, not when it is created,
        // so declaring them further down does not leave them null.
        AppBar(
            false, false,
            leftItems = logoLambda, rightItems = settingsIconLambda
        )
    }

    /**
     * Padding comes after the transparent background, so the 5dp start inset falls inside that
     * background.
     */
    val logoLambda: @Composable () -> Unit = {
        Image(
            modifier = Modifier
                .height(28.dp)
                .background(Color.Transparent)
                .padding(start = 5.dp),
            painter = painterResource(id = R.drawable.logo_home),
            contentDescription = ""
        )
    }

    /**
     * A 32dp square icon whose tint recolors the drawable white.
     */
    val settingsIconLambda: @Composable () -> Unit = {
        Image(
            modifier = Modifier
                .width(32.dp)
                .height(32.dp),
            painter = painterResource(id = R.drawable.ic_settings),
            contentDescription = "",
            colorFilter = ColorFilter.tint(Color.White)
        )
    }
}
