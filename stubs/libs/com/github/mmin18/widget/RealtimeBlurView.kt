// Stand-in for mmin18's RealtimeBlurView (com.github.mmin18:realtimeblurview is not served).
package com.github.mmin18.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import kotlin.math.max

/**
 * A view that paints a blurred copy of the window content under it, tinted by a light overlay.
 * The blur is a downscale and a filtered upscale, drawn each time the view draws.
 */
class RealtimeBlurView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : View(context, attrs) {

    private val paint = Paint(Paint.FILTER_BITMAP_FLAG)
    private val overlay = Paint().apply { color = OVERLAY_COLOR }
    private val rootLocation = IntArray(2)
    private val ownLocation = IntArray(2)

    /** True while the window content is drawn into the capture, so this view skips itself. */
    private var capturing = false

    override fun draw(canvas: Canvas) {
        if (capturing) return
        super.draw(canvas)
    }

    override fun onDraw(canvas: Canvas) {
        val root = rootView
        if (width > 0 && height > 0 && root !== this) {
            val scale = 1f / DOWNSCALE
            val w = max(1, (width * scale).toInt())
            val h = max(1, (height * scale).toInt())
            val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
            val small = Canvas(bitmap)
            root.getLocationInWindow(rootLocation)
            getLocationInWindow(ownLocation)
            small.scale(scale, scale)
            small.translate(
                (rootLocation[0] - ownLocation[0]).toFloat(),
                (rootLocation[1] - ownLocation[1]).toFloat(),
            )
            capturing = true
            try {
                root.draw(small)
            } finally {
                capturing = false
            }
            canvas.save()
            canvas.scale(width / w.toFloat(), height / h.toFloat())
            canvas.drawBitmap(bitmap, 0f, 0f, paint)
            canvas.restore()
            bitmap.recycle()
        }
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), overlay)
    }

    private companion object {
        /**
         * Fixed in this stub, and the view's XML attributes are not read; the library takes the
         * downsample factor, blur radius and overlay colour from those attributes.
         */
        const val DOWNSCALE = 16f
        val OVERLAY_COLOR = Color.argb(0xAA, 0xFF, 0xFF, 0xFF)
    }
}
