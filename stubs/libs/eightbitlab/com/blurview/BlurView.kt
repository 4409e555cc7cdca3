// Stand-in for eightbitlab's BlurView (com.github.Dimezis:BlurView is not served).
package eightbitlab.com.blurview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import kotlin.math.max

/**
 * A frame whose background is a blurred copy of the part of a root view that lies under it; its
 * children are drawn sharp on top. Until [setupWith] names a root it is a plain frame.
 *
 * The blur is a downscale to 1/radius and a filtered upscale, which is cheap and needs no
 * RenderScript.
 */
class BlurView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    private var root: ViewGroup? = null
    private var radius: Float = DEFAULT_RADIUS
    private val painter = BlurPainter()

    /** Blurs [rootView]'s content behind this view; returns a facade to tune the blur. */
    fun setupWith(rootView: ViewGroup): BlurViewFacade {
        root = rootView
        invalidate()
        return BlurViewFacade()
    }

    /** Paints the blurred background under the children; a frame calls this even without a background. */
    override fun dispatchDraw(canvas: Canvas) {
        // While the root is being captured this view draws nothing, or it would blur itself.
        if (painter.capturing) return
        // The blur is redone only when this view redraws, whereas the library's BlurView also
        // refreshes it before every draw of the root.
        root?.let { painter.draw(canvas, this, it, radius) }
        super.dispatchDraw(canvas)
    }

    /** Settings of the blur set up by [setupWith]. */
    inner class BlurViewFacade {
        fun setBlurRadius(radius: Float): BlurViewFacade {
            this@BlurView.radius = radius
            invalidate()
            return this
        }
    }

    internal companion object {
        const val DEFAULT_RADIUS = 16f
    }
}

/**
 * Captures the area of a root view that lies under a target view into a small bitmap and draws it
 * back stretched, which blurs it.
 */
internal class BlurPainter {
    var capturing = false
        private set
    private val paint = Paint(Paint.FILTER_BITMAP_FLAG)
    private val rootLocation = IntArray(2)
    private val targetLocation = IntArray(2)

    fun draw(canvas: Canvas, target: android.view.View, root: android.view.View, radius: Float) {
        if (target.width <= 0 || target.height <= 0 || root === target) return
        // The radius only sets how far the capture is shrunk; for example, radius 16 turns a 320
        // by 160 view into a 20 by 10 bitmap, whereas the library blurs with a kernel of that
        // radius.
        val scale = 1f / max(1f, radius)
        val width = max(1, (target.width * scale).toInt())
        val height = max(1, (target.height * scale).toInt())
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val small = Canvas(bitmap)
        root.getLocationInWindow(rootLocation)
        target.getLocationInWindow(targetLocation)
        small.scale(scale, scale)
        small.translate(
            (rootLocation[0] - targetLocation[0]).toFloat(),
            (rootLocation[1] - targetLocation[1]).toFloat(),
        )
        capturing = true
        try {
            root.draw(small)
        } finally {
            capturing = false
        }
        canvas.save()
        canvas.scale(target.width / width.toFloat(), target.height / height.toFloat())
        canvas.drawBitmap(bitmap, 0f, 0f, paint)
        canvas.restore()
        bitmap.recycle()
    }
}
