/*
 * Mirrors the configuration's orientation into the app-wide landscape flag from inside a
 * composition.
 */
package br.com.brisatia.ubookapp.ui.common

import android.content.res.Configuration

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalInspectionMode

import br.com.brisatia.ubookapp.app.Application

/**
 * The Compose side of BaseFragment's orientation check: records the current orientation in the
 * shared landscape flag that the screens read to pick their layout. Reading LocalConfiguration
 * makes the caller recompose when the device turns, so the flag follows every rotation. Previews
 * have no running Application, so they are left alone.
 */
@Composable
fun CheckOrientationCompose() {
    // Read before the preview check, so the configuration is read on every composition; the early
    // return skips only the write to the Application.
    val orientation = LocalConfiguration.current.orientation
    if (LocalInspectionMode.current) return

    // Other orientation values leave the shared landscape flag unchanged, as in BaseFragment.
    when (orientation) {
        // Written on every composition, even when the flag already holds the same value.
        Configuration.ORIENTATION_LANDSCAPE -> Application.instance.appData.isLandscapeOrientation = true
        Configuration.ORIENTATION_PORTRAIT -> Application.instance.appData.isLandscapeOrientation = false
    }
}
