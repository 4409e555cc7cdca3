/*
 * Base fragment for screens with a large cover image under a collapsing app bar. The view fields
 * are not assigned here: subclasses must set them before this onViewCreated runs, or no offset
 * listener is attached. The offset listener fades the cover and switches between a shadow overlay
 * and a blurred toolbar. A touch listener built by setupToolbarTouch tracks vertical drags on the
 * nested scroll view.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.NestedScrollView
import br.com.brisatia.ubookapp.utils.SizeViewUtil
import br.com.brisatia.ubookapp.utils.UtilKotlin
import com.google.android.material.appbar.AppBarLayout
import com.brisatia.util.Logger
import eightbitlab.com.blurview.BlurView
import kotlin.math.abs

open class ImageAnimationFragment : BackStackFragment() {

    var appBarLayout: AppBarLayout? = null
    var collapsingToolbarLayout: CoordinatorLayout? = null
    var nestedScrollView: NestedScrollView? = null
    var imProductCover: ImageView? = null
    var tvTitle: TextView? = null
    var shadowEffectLayout: RelativeLayout? = null
    var blurView: BlurView? = null
    /**
     * Base translation passed to SizeViewUtil.putNewValueHeight on each release and replaced by
     * its result.
     */
    var startTranslationY: Float = 0.toFloat()
    /**
     * Y of the current touch; 0 means no drag is in progress.
     */
    var start: Float = 0.toFloat()
    private var goingUp: Boolean = false
    /**
     * Fraction of screen height stored in heightScreenPercent.
     */
    val constPercent: Double = 0.7
    /**
     * Cover height as a multiple of screen width, e.g. 360dp wide gives 540.
     */
    private val constPercentImage: Double = 1.5
    var heightScreenImage: Int = 0
    var widthScreenImage: Int = 0
    var title: String = ""
    /**
     * Pixel offset past which the blurred toolbar is shown before the bar fully collapses, e.g.
     * offset -1400 exceeds it.
     */
    var startBlur: Int = 1300
    var heightScreenPercent: Double = 0.toDouble()
    /**
     * Neither this nor measuredHeightImage is set here, so both stay 0 unless a subclass assigns
     * them.
     */
    var densityDpiScreen = 0f
    var measuredHeightImage = 0f
    /**
     * Null until setupToolbarTouch runs.
     */
    var setOnTouchListener: View.OnTouchListener? = null

    /**
     * Sizes come from configuration in dp, e.g. 800dp tall gives heightScreenPercent 560.0.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        heightScreenPercent = (resources.configuration.screenHeightDp * constPercent)
        widthScreenImage = resources.configuration.screenWidthDp
        heightScreenImage = (resources.configuration.screenWidthDp * constPercentImage).toInt()
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // There are three cases: fully collapsed shows the blur, partly collapsed fades the cover,
        // and expanded (offset 0) restores the shadow. The check for 0 inside the first case can
        // only match when totalScrollRange is 0.
        appBarLayout?.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            if (abs(verticalOffset) >= appBarLayout.totalScrollRange) {
                Logger.d("[ImageAnimationFragment : addOnOffsetChangedListener] onOffsetChanged")
                changeToolbar()
                if(verticalOffset == 0){
                    tvTitle?.text = ""
                }
            } else if (verticalOffset < 0) {
                Logger.d("[ImageAnimationFragment : addOnOffsetChangedListener] verticalOffset < 0")
                tvTitle?.text = ""
                // These !! require blurView and shadowEffectLayout to be set whenever the bar
                // moves.
                blurView!!.visibility = View.INVISIBLE
                shadowEffectLayout!!.visibility = View.VISIBLE
                imProductCover?.let {
                    // The offset is negated to a positive pixel distance, e.g. -200 becomes 200.
                    it.alpha = UtilKotlin.putAlphaImage(verticalOffset * -1)
                }
                if (verticalOffset * -1 > startBlur) {
                    changeToolbar()
                }
            }else {
                Logger.d("[ImageAnimationFragment : addOnOffsetChangedListener]")
                blurView!!.visibility = View.INVISIBLE
                shadowEffectLayout!!.visibility = View.VISIBLE
                // Re-attaching here undoes the detach done on an upward drag; it is a no-op while
                // setupToolbarTouch has not run.
                collapsingToolbarLayout?.setOnTouchListener(setOnTouchListener)
            }
        })
    }

    fun changeToolbar() {
        blurView?.visibility = View.VISIBLE
        shadowEffectLayout?.visibility = View.INVISIBLE
    }

    fun setupToolbarTouch() {
        setOnTouchListener = View.OnTouchListener { v, event ->
            Logger.d("[ImageAnimationFragment : setupToolbarTouch] ACTION_DOWN" + event + ".action")
            nestedScrollView?.let {
                when (event.action) {
                    MotionEvent.ACTION_DOWN ->
                        start = event.y
                    MotionEvent.ACTION_MOVE -> {
                        // A move with no recorded ACTION_DOWN since the last release seeds the
                        // start position.
                        if(start == 0.0f){
                            start = event.y
                        }
                        if (start <= event.y) {
                            goingUp = false
                        } else {
                            goingUp = true
                            // Detached so the layout stops consuming touches until the expanded
                            // case re-attaches it.
                            collapsingToolbarLayout?.setOnTouchListener(null)
                        }
                        // On a downward drag, the scroll view is placed at position 0.
                        if (!goingUp && start < event.y) {
                            Logger.d("[ImageAnimationFragment : putEventTouch] move")
                            val layoutParams = it.layoutParams as ViewGroup.MarginLayoutParams
                            val yClick = layoutParams.topMargin
                            val newTranslationY = event.y
                            val moveDistance = newTranslationY - start + startTranslationY
                            Logger.d("[ImageAnimationFragment : putEventTouch] moveDistance <= 0")
                            SizeViewUtil.changePosition(0f, it)
                            Logger.d("[ImageAnimationFragment : putEventTouch] Move distance: 0.0")
                        }
                    }
                    MotionEvent.ACTION_UP -> {
                        // Release stores the new base translation and clears start for the next
                        // drag.
                        startTranslationY = SizeViewUtil.putNewValueHeight(heightScreenPercent, measuredHeightImage, densityDpiScreen, startTranslationY, it)
                        start = 0.0f
                    }
                }
            }
            // Every event is consumed, even when nestedScrollView is null.
            true
        }
    }
}
