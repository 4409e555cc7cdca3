/*
 * Shows a circular progress indicator centered in the available space, padded by 16 dp. Its color
 * is a color resource id taken from the caller if given, else from the app's current theme, or
 * from a dark theme while previewing.
 */
package br.com.brisatia.ubookapp.ui.common.composables.views

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.theme.DarkTheme

import com.google.accompanist.themeadapter.appcompat.AppCompatTheme

/**
 * color is a color resource id resolved through colorResource, not an ARGB value; null means the
 * theme's progressBarColor is used.
 */
@Composable
fun LoadingView(color: Int? = null) {
    // The preview has no running application, so it falls back to the dark theme color
    val progressBarColor = color ?: if (LocalInspectionMode.current) {
        DarkTheme().progressBarColor
    } else {
        Application.instance.appData.currentTheme.progressBarColor
    }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        contentAlignment = Alignment.Center
    ) {
        Center {
            CircularProgressIndicator(
                color = colorResource(progressBarColor)
            )
        }
    }
}

@Composable
@Preview
private fun Preview() {
    // AppCompatTheme lets the Material indicator pick up the AppCompat theme attributes in the
    // preview.
    AppCompatTheme {
        LoadingView()
    }
}
