/*
 * Draws a filled, stroked outline with rounded corners behind its children. Each side edge has a
 * semicircular notch cut inward at mid-height. onDraw rebuilds the path from the measured size
 * each time. The paints copy the public color and width fields on first use.
 */
package com.appsamurai.storyly.storylypresenter.storylylayer

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.widget.RelativeLayout

internal class RoundedBorderLayout(
    context: Context
) : RelativeLayout(context) {
    /**
     * This field and the color fields below are read only when the lazy paints are first created,
     * so they must be set before the first draw.
     */
    @JvmField
    var strokeWidth = 0.0f
    @JvmField
    var cornerRadius = 0.0f
    @JvmField
    var edgeRadius = 0.0f

    @JvmField
    var backgroundColor: Int = Color.BLACK
    @JvmField
    var strokeColor: Int = Color.BLACK
    private val borderPath: Path = Path()
    private val fillPaint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            color = backgroundColor
        }
    }
    private val strokePaint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            color = strokeColor
            strokeWidth = this@RoundedBorderLayout.strokeWidth
            strokeCap = Paint.Cap.ROUND
            isDither = true
            isAntiAlias = true
        }
    }

    init {
        // ViewGroups skip onDraw by default; without this call, no border would be drawn.
        setWillNotDraw(false)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val width = measuredWidth.toFloat()
        val height = measuredHeight.toFloat()
        // Insets the path by half the stroke width so the stroke stays inside the view; a width of
        // 4 gives an inset of 2.
        val strokeOffset = strokeWidth / 2.0f

        borderPath.apply {
            reset()
            // With width 200, cornerRadius 10 and strokeWidth 4, the path starts at (12, 2) and
            // the top edge runs to x 188.
            moveTo(0.0f + cornerRadius + strokeOffset, 0.0f + strokeOffset)
            lineTo(width - cornerRadius - strokeOffset, 0.0f + strokeOffset)
            arcTo(
                RectF(
                    width - 2.0f * cornerRadius - strokeOffset,
                    0.0f + strokeOffset,
                    width - strokeOffset,
                    2.0f * cornerRadius + 0.0f
                ), 270.0f, 90.0f
            )
            lineTo(width - strokeOffset, height / 2.0f - edgeRadius)
            // A semicircle centred on the right edge at mid-height; sweeping -180 from the top
            // passes through the left side, so it bends into the shape.
            arcTo(
                RectF(
                    width - edgeRadius - strokeOffset,
                    (height / 2.0f) - edgeRadius,
                    width + edgeRadius - strokeOffset,
                    (height / 2.0f) + edgeRadius
                ), 270.0f, -180.0f
            )
            lineTo(width - strokeOffset, height - cornerRadius - strokeOffset)
            arcTo(
                RectF(
                    width - 2.0f * cornerRadius - strokeOffset,
                    height - 2.0f * cornerRadius - strokeOffset,
                    width - strokeOffset,
                    height - strokeOffset
                ), 0.0f, 90.0f
            )
            lineTo(0.0f + cornerRadius + strokeOffset, height - strokeOffset)
            arcTo(
                RectF(
                    0.0f + strokeOffset,
                    height - 2.0f * cornerRadius,
                    2.0f * cornerRadius + 0.0f + strokeOffset,
                    height - strokeOffset
                ), 90.0f, 90.0f
            )
            lineTo(0.0f + strokeOffset, (height / 2.0f) + edgeRadius)
            // The left-edge notch mirrors the right one: it goes from bottom to top through the
            // right side, again bending inward.
            arcTo(
                RectF(
                    -1.0f * edgeRadius + strokeOffset,
                    (height / 2.0f) - edgeRadius,
                    0.0f + edgeRadius + strokeOffset,
                    (height / 2.0f) + edgeRadius
                ), 90.0f, -180.0f
            )
            lineTo(0.0f + strokeOffset, 0.0f + cornerRadius + strokeOffset)
            arcTo(
                RectF(
                    0.0f + strokeOffset,
                    0.0f + strokeOffset,
                    0.0f + 2.0f * cornerRadius + strokeOffset,
                    0.0f + 2.0f * cornerRadius + strokeOffset
                ), 180.0f, 90.0f
            )
        }

        // The stroke is drawn first, so the fill painted over it hides the stroke's inner half.
        canvas?.drawPath(borderPath, strokePaint)
        canvas?.drawPath(borderPath, fillPaint)
    }
}
