package com.appsamurai.storyly.util

import androidx.core.graphics.ColorUtils

/**
 * Applies to the current color a new alpha. Paying attention to the range. 0=fully transparent, 1=fully opaque
 * @param alphaF the alpha as a float in the range of 0 to 1
 */
internal fun Int.withAlphaFraction(alphaF: Float) = withAlpha((255 * alphaF).toInt())

/**
 * Applies to the current color a new alpha. Paying attention to the range. 0=fully transparent, 255=fully opaque
 * @param alpha the alpha as an int in the range of 0 to 255
 */
internal fun Int.withAlpha(alpha: Int): Int {
    // Ensure the alpha value is within the bounds of 0 to 255
    val clampedAlpha = alpha.coerceIn(0, 255)
    // Use ColorUtils to set the alpha component of the color
    return ColorUtils.setAlphaComponent(this, clampedAlpha)
}
