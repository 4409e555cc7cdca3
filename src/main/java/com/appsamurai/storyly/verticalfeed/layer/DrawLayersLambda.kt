/*
 * Draws each layer's current bitmap onto the given canvas in list order, so later layers paint
 * over earlier ones; layers without a bitmap are skipped.
 */
package com.appsamurai.storyly.verticalfeed.layer

import android.graphics.Canvas
import android.view.ViewGroup
import com.appsamurai.storyly.storylypresenter.storylylayer.LayerItemView

internal class DrawLayersLambda(private val canvas: Canvas) : Function1<MutableList<LayerItemView>, Unit> {
    override fun invoke(layers: MutableList<LayerItemView>) {
        layers.forEach { layer ->
            layer.currentBitmap?.let { bitmap ->
                val left = (layer.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0
                val top = (layer.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
                canvas.drawBitmap(bitmap, left.toFloat(), top.toFloat(), null)
            }
        }
    }
}
