/*
 * Draws a blurred copy of what lies behind blurView by rendering rootView into a small offscreen
 * bitmap and scaling it back up. allocateBuffers sizes that bitmap and sets ready. updateBlur
 * captures the root area under blurView and replaces the bitmap with RenderScriptBlur's output; it
 * runs before each frame while auto-update is on. draw stretches the result over blurView and
 * tints it with overlayColor. enabled and ready gate both paths.
 */
package com.appsamurai.storyly.util.ui.blur

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.ViewGroup
import android.view.ViewTreeObserver
import kotlin.math.ceil

@Suppress("deprecation")
internal class BlurDrawer(
    private val blurView: BlurView2,
    private val rootView: ViewGroup,
    private var overlayColor: Int
) : BlurController {

    // Region
    private val rendererLazy: Lazy<RenderScriptBlur> = lazy { RenderScriptBlur(blurView.context) }
    fun getRenderer(): RenderScriptBlur = rendererLazy.value

    fun allocateBuffers(width: Int, height: Int) {

        // Makes sure the renderer is created
        getRenderer()
        // Downscales by 8, rounding up: width 1080 gives 135, which the multiple-of-64 step raises
        // to 192.
        var scaledWidth: Int = ceil(width.toFloat() / 8f).toInt()
        var scaledHeight: Int = ceil(height.toFloat() / 8f).toInt()


        if (scaledHeight == 0 || scaledWidth == 0) {
            // Nothing to draw while the view has no size
            blurView.setWillNotDraw(true)
            return
        }
        blurView.setWillNotDraw(false)

        // Round the width up to a multiple of 64
        if (scaledWidth % 64 != 0) {
            scaledWidth = scaledWidth - scaledWidth % 64 + 64
        }

        // The height is recomputed from the width's real ratio to keep the aspect: 600 tall at
        // 1080 wide gives 600 / 5.625 = 106.7, rounded up to 107.
        scaledHeight = ceil(height.toFloat() / (width.toFloat() / scaledWidth)).toInt()

        blurBitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888)
        blurCanvas = blurBitmap?.let { BlurCanvas(it) }
        ready = true
    }

    private var blurRadius = 16f
    private var enabled = true

    private val paint = Paint(Paint.FILTER_BITMAP_FLAG)
    private var blurBitmap: Bitmap? = null
    private var blurCanvas: BlurCanvas? = null
    private var ready = false


    private val rootLocation = IntArray(2)
    private val blurViewLocation = IntArray(2)

    fun updateBlur() {
        if (!enabled || !ready) return

        val capture = blurCanvas ?: return

        blurBitmap?.eraseColor(Color.TRANSPARENT)

        // Scale bitmap
        capture.save()
        rootView.getLocationOnScreen(rootLocation)
        blurView.getLocationOnScreen(blurViewLocation)
        val left: Int = blurViewLocation[0] - rootLocation[0]
        val top: Int = blurViewLocation[1] - rootLocation[1]

        // Translating by blurView's offset in the root divided by these ratios, then shrinking by
        // them, makes rootView.draw fill the bitmap with exactly the area under blurView.
        val scaleFactorY: Float = blurView.height.toFloat() / blurBitmap!!.height
        val scaleFactorX: Float = blurView.width.toFloat() / blurBitmap!!.width
        val dx: Float = -left / scaleFactorX
        val dy: Float = -top / scaleFactorY
        capture.translate(dx, dy)
        capture.scale(1 / scaleFactorX, 1 / scaleFactorY)
        rootView.draw(capture)
        capture.restore()

        blurBitmap = blurBitmap?.let { getRenderer().blur(it, blurRadius) }
    }

    // Endregion

    // Updates blur view
    private val preDrawListener = ViewTreeObserver.OnPreDrawListener {
        updateBlur()
        true
    }

    /**
     * Runs after the field initializers above, so the bitmap, canvas and ready values set here are
     * not reset to their declared defaults.
     */
    init {
        allocateBuffers(blurView.measuredWidth, blurView.measuredHeight)
    }

    // Region Blurcontroller
    override fun onParentSizeChanged() {
        allocateBuffers(blurView.measuredWidth, blurView.measuredHeight)
    }

    override fun setBlurAutoUpdate(autoUpdate: Boolean) {
        // Removing first keeps the listener from being registered twice.
        rootView.viewTreeObserver.removeOnPreDrawListener(preDrawListener)
        if (autoUpdate) rootView.viewTreeObserver.addOnPreDrawListener(preDrawListener)
    }

    override fun draw(canvas: Canvas?): Boolean {
        if (!enabled || !ready) return true
        // updateBlur draws the root into a BlurCanvas, so a draw arriving on one comes from inside
        // that capture and is refused rather than starting another; a null canvas is refused too.
        if (canvas !is BlurCanvas && canvas != null) {
            updateBlur()
        } else return false

        if (blurBitmap == null) return false

        val scaleFactorY: Float = blurView.height.toFloat() / blurBitmap!!.height
        val scaleFactorX: Float = blurView.width.toFloat() / blurBitmap!!.width

        canvas.save()
        // Scaling back up by the same ratios (5.625 for a 192-pixel bitmap on a 1080-pixel view)
        // stretches the blurred bitmap over the whole view.
        canvas.scale(scaleFactorX, scaleFactorY)
        canvas.drawBitmap(blurBitmap!!, 0f, 0f, paint)
        canvas.restore()

        if (overlayColor != Color.TRANSPARENT) {
            canvas.drawColor(overlayColor)
        }
        return true
    }

    override fun destroy2() {
        setBlurAutoUpdate(false)
        getRenderer().release()
        // While ready is false, draw returns true and updateBlur returns early until
        // allocateBuffers runs again.
        ready = false
    }

    override fun setBlurRadius(radius: Float) {
        blurRadius = radius
    }

    override fun setBlurEnabled(enabled: Boolean) {
        this.enabled = enabled
        setBlurAutoUpdate(enabled)
        blurView.invalidate()
    }

    override fun setOverlayColor(color: Int) {
        if (overlayColor != color) {
            overlayColor = color
            blurView.invalidate()
        }
    }
}
