package com.appsamurai.storyly.storylypresenter.storylylayer

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.view.View

/**
 * DashedLineView is a custom View that draws a dashed line.
 *
 * @property strokeWidth The width of the dashed line stroke.
 * @property strokeColor The color of the dashed line stroke.
 */
internal class DashedLineView(context: Context) : View(context) {
    var strokeWidth: Float = 0F
    var strokeColor: Int = Color.BLACK
    /**
     * Lazy, so it captures strokeWidth at first use; setting strokeWidth after the first draw does
     * not change the dashes. With strokeWidth 2, dashes are 8 long with gaps of 6.4.
     */
    val dashLength by lazy { strokeWidth * 4 }
    val path = Path()
    /**
     * Also lazy, so strokeWidth and strokeColor must be set before the first onDraw; later changes
     * are not picked up.
     */
    val dashPaint: Paint by lazy {
        Paint().apply {
            style = Paint.Style.STROKE
            strokeWidth = this@DashedLineView.strokeWidth
            color = strokeColor
            pathEffect =
                DashPathEffect(floatArrayOf(dashLength, dashLength * 0.8f), 0f)
        }
    }

    /**
     * Method called to draw the dashed line.
     *
     * @param canvas The canvas on which the dashed line is drawn.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Set the starting point of the path
        path.moveTo(0f, 0f)

        // Draw a vertical line down the height of the view
        path.lineTo(0f, measuredHeight.toFloat())

        // Draw the path onto the canvas with the provided paint object
        canvas.drawPath(path, dashPaint)
    }
}
