/*
 * Stores the window size in pixels, set by updateScreenRect. From it, a rectangle limited to a
 * 16:9 portrait shape is derived; the file also holds density conversions. updateScreenRect must
 * be called before getScreenRect or getSafeScreenRect, because reading the unset lateinit field
 * throws.
 */
package com.appsamurai.storyly.util

import android.content.Context
import android.content.res.Resources
import android.graphics.Rect
import android.os.Build
import android.view.WindowInsets
import android.view.WindowManager
import kotlin.math.roundToInt

private lateinit var screenRectPx: Rect
internal fun getScreenRect(): Rect = screenRectPx
internal fun getSafeScreenRect(): Rect {
    // A screen at least as tall as 16:9 keeps its width and has its height cut to width * 16 / 9.
    // For example, 1080 x 2400 becomes 1080 x 1920. Otherwise the height is kept and the width is
    // cut to height * 9 / 16.
    return if (getScreenRect().height().toFloat() / getScreenRect().width() >= 16f / 9) {
        Rect(
            0,
            0,
            getScreenRect().width(),
            (getScreenRect().width() * (16f / 9)).toInt()
        )
    } else {
        Rect(
            0,
            0,
            (getScreenRect().height() / (16f / 9)).toInt(),
            getScreenRect().height()
        )
    }
}

internal fun updateScreenRect(context: Context) {
    // On API 35 and later, the height drops the top display-cutout inset and the bottom system-bar
    // inset. These insets are read ignoring visibility, so hidden bars still count. Earlier
    // versions use the raw display metrics.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val metrics = windowManager.currentWindowMetrics
        val bounds = metrics.bounds
        val windowInsets = metrics.windowInsets

        val systemInsets = windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())
        val cutoutInsets =
            windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.displayCutout())

        val rect = Rect(0, 0, bounds.width(), bounds.height() - cutoutInsets.top - systemInsets.bottom)
        screenRectPx = rect
    } else {
        val metrics = context.resources.displayMetrics
        val rect = Rect(0, 0, metrics.widthPixels, metrics.heightPixels)
        screenRectPx = rect
    }
}

/**
 * Density based scaling
 */
internal fun Int.toDensityScaled(): Float {

    val densityDpi = Resources.getSystem().displayMetrics.densityDpi
    return this * (densityDpi / 160f)
}


/**
 * roundToDensityPx multiplies by density and rounds to the nearest integer, so 10 at density 2.75
 * gives 28.
 */
private val displayMetrics by lazy { Resources.getSystem().displayMetrics }

/**
 * Converts Int into pixels by using displayMetrics of device.
 */
internal fun Number.roundToDensityPx(): Int =
    (this.toFloat() * displayMetrics.density).roundToInt()
