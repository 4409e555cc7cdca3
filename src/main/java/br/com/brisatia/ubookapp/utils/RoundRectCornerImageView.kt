/*
 * Image view that clips its drawing to a rounded rectangle with a fixed corner radius of 25,
 * rebuilding the clip path from the view's current width and height on every draw.
 */
package br.com.brisatia.ubookapp.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet

class RoundRectCornerImageView : androidx.appcompat.widget.AppCompatImageView {

    private var rect: RectF? = null
    private val radius = 25.0f
    private var path: Path? = null

    /**
     * Each constructor asserts the context is non-null, so passing null throws before init runs.
     */
    constructor(context: Context?) : super(context!!) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context!!, attrs, defStyle) {
        init()
    }

    private fun init() {
        path = Path()
    }

    override fun onDraw(canvas: Canvas) {
        rect = RectF(0f, 0f, this.width.toFloat(), this.height.toFloat())
        if (rect != null && path != null) {
            // Rebuild the clip shape for the current size instead of accumulating rects
            path!!.reset()
            path!!.addRoundRect(rect!!, radius, radius, Path.Direction.CW)
            // Clipping before super.onDraw confines the image to the rounded shape; for a 100 by
            // 100 view each corner is cut along a 25-unit arc.
            canvas.clipPath(path!!)
            super.onDraw(canvas)
        }
    }

}
