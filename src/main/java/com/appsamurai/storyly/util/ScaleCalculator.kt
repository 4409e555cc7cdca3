/*
 * Computes sizes from the 16:9-bounded safe screen rectangle. These are its width and height, its
 * ratios to a 1080 x 1920 reference, and a layer's width and height taken from its percentages.
 * Every value is lazy, so it is fixed from the screen rectangle at first access. updateScreenRect
 * must have run before that access.
 */
package com.appsamurai.storyly.util

import android.graphics.Point
import com.appsamurai.storyly.data.LayerItem
import com.appsamurai.storyly.data.Position
import com.appsamurai.storyly.data.Sizing

@Suppress("MagicNumber")
internal class ScaleCalculator(val layer: LayerItem, val scaleSizing: Sizing, val scalePosition: Position) {
    private val baseWidth by lazy {
        getSafeScreenRect().width().toFloat()
    }
    fun getWidth() = baseWidth

    private val baseHeight by lazy {
        getSafeScreenRect().height().toFloat()
    }
    fun getHeight() = baseHeight

    private val aspectRatio by lazy { getWidth() / getHeight() }

    /**
     * A safe width of 540 px gives a ratio of 0.5.
     */
    private val widthRatio by lazy { getSafeScreenRect().width() / 1080F }
    fun getWidthRatio() = widthRatio

    private val heightRatio by lazy { getSafeScreenRect().height() / 1920F }
    fun getHeightRatio() = heightRatio

    // aspect ratio
    private val sizeRatio by lazy { getWidthRatio() / getHeightRatio() }

    // Width and height of Scaled Rect.
    private val scaledWidth by lazy {
        // A widthPercentage of 50 on a 1080 px safe width gives 540 px.
        getSafeScreenRect().width() * (layer.widthPercentage / 100F)
    }
    private val scaledHeight by lazy {
        getSafeScreenRect().height() * (layer.heightPercentage / 100F)
    }

    private val scaledAspectRatio by lazy {
        scaledWidth / scaledHeight
    }
    fun getAspectScale() = scaledAspectRatio

    private val origin = Point(0, 0)
    val originPoint by lazy {
        Point(getWidth().toInt(), getHeight().toInt())
    }
}
