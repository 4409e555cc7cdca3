// Stands in for com.google.accompanist:accompanist-themeadapter-appcompat, which no registry serves.
package com.google.accompanist.themeadapter.appcompat

import android.content.Context
import android.content.res.TypedArray
import androidx.compose.material.Colors
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Shapes
import androidx.compose.material.Typography
import androidx.compose.material.darkColors
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext

/**
 * Wraps [content] in a Material [MaterialTheme] whose colors are read from the AppCompat theme of
 * [context], so composables hosted in the app's views get the same palette as those views.
 * Attributes the theme leaves out keep the Material defaults.
 */
@Composable
fun AppCompatTheme(
    context: Context = LocalContext.current,
    readColors: Boolean = true,
    typography: Typography = MaterialTheme.typography,
    shapes: Shapes = MaterialTheme.shapes,
    content: @Composable () -> Unit,
) {
    val colors = remember(context.theme, readColors) {
        if (readColors) readAppCompatColors(context) else null
    }
    MaterialTheme(
        colors = colors ?: MaterialTheme.colors,
        typography = typography,
        shapes = shapes,
        content = content,
    )
}

private fun readAppCompatColors(context: Context): Colors {
    val attrs = intArrayOf(
        androidx.appcompat.R.attr.isLightTheme,
        androidx.appcompat.R.attr.colorPrimary,
        androidx.appcompat.R.attr.colorPrimaryDark,
        androidx.appcompat.R.attr.colorAccent,
        android.R.attr.colorBackground,
        androidx.appcompat.R.attr.colorError,
        android.R.attr.textColorPrimary,
    )
    // obtainStyledAttributes needs its attribute ids sorted; keep each id's place to read it back.
    val sorted = attrs.sortedArray()
    val ta = context.obtainStyledAttributes(sorted)
    fun index(attr: Int) = sorted.indexOf(attr)
    try {
        val isLight = ta.getBoolean(index(androidx.appcompat.R.attr.isLightTheme), true)
        val base = if (isLight) lightColors() else darkColors()
        val primary = ta.color(index(androidx.appcompat.R.attr.colorPrimary), base.primary)
        val background = ta.color(index(android.R.attr.colorBackground), base.background)
        val onSurface = ta.color(index(android.R.attr.textColorPrimary), base.onSurface)
        return base.copy(
            primary = primary,
            primaryVariant = ta.color(index(androidx.appcompat.R.attr.colorPrimaryDark), base.primaryVariant),
            secondary = ta.color(index(androidx.appcompat.R.attr.colorAccent), base.secondary),
            background = background,
            surface = background,
            error = ta.color(index(androidx.appcompat.R.attr.colorError), base.error),
            onBackground = onSurface,
            onSurface = onSurface,
            isLight = isLight,
        )
    } finally {
        ta.recycle()
    }
}

private fun TypedArray.color(index: Int, fallback: Color): Color =
    if (hasValue(index)) Color(getColor(index, 0)) else fallback
