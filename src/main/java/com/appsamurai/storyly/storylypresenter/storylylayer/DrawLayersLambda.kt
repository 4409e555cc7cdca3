package com.appsamurai.storyly.storylypresenter.storylylayer

import android.graphics.Canvas
import android.view.ViewGroup

/**
 * Lambda class for drawing layers onto a canvas.
 */
class DrawLayersLambda(
    private val canvas: Canvas
) : ((List<LayerItemView>) -> Unit) {

    /**
     * Overrides the invoke function of the Function1 interface for drawing layers.
     *
     * @param layerItems The list of LayerItemView instances to be drawn.
     */
    override fun invoke(layerItems: List<LayerItemView>) {
        // Views without a current bitmap are skipped, and the bitmaps are drawn in list order, so
        // later items paint over earlier ones.
        layerItems.forEach {
            val bitmap = it.currentBitmap
            if (bitmap != null) {
                // Position comes from the left and top margins; layout params that are not
                // MarginLayoutParams fall back to the origin.
                val x =
                    (it.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin?.toFloat() ?: 0f
                val y =
                    (it.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin?.toFloat() ?: 0f
                canvas.drawBitmap(bitmap, x, y, null)
            }
        }
    }
}
