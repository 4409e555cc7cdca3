/*
 * Moves a view vertically by rewriting the top margin of its layout params, sized from how far an
 * image's measured height exceeds a screen-height value.
 */
package br.com.brisatia.ubookapp.utils

import android.view.View
import android.view.ViewGroup

import com.brisatia.util.Logger

public class SizeViewUtil {

    companion object {
        @JvmStatic
        public fun changePosition(position: Float, nestedScrollView: View) {
            Logger.d("[SizeViewUtil : changePosition]" + position)
            // The cast needs MarginLayoutParams on the view or it throws ClassCastException; the
            // float is truncated toward zero, so -12.7 becomes -12.
            val layoutParams = nestedScrollView.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.setMargins(layoutParams.leftMargin, position.toInt(), layoutParams.rightMargin, layoutParams.bottomMargin)
            nestedScrollView.layoutParams = layoutParams
        }

        @JvmStatic
        public fun putNewValueHeight(heightScreenPercent: Double, measuredHeightImage: Float, densityDpiScreen: Float, startTranslationY: Float, nestedScrollView: View): Float {
            Logger.d("[SizeViewUtil : putNewValueHeight]")

            // If the image is taller, the margin becomes minus the dp-to-pixel conversion of the
            // excess plus 16 dp, so 300 against 400 gives -(px(100) + px(16)); otherwise a fixed
            // -13 dp is used.
            if (heightScreenPercent < measuredHeightImage) {
                this.changePosition(-(UtilKotlin.convertDpToPixel(densityDpiScreen, (measuredHeightImage - heightScreenPercent).toFloat()) + UtilKotlin.convertDpToPixel(densityDpiScreen, 16f)), nestedScrollView)
            } else {
                this.changePosition(-UtilKotlin.convertDpToPixel(densityDpiScreen, 13f), nestedScrollView)
            }
            // A zero startTranslationY is treated as not yet recorded, so the top margin just set
            // is returned for the caller to keep; any other value is passed back unchanged.
            return if (startTranslationY == 0f) {
                val layoutParams = nestedScrollView.layoutParams as ViewGroup.MarginLayoutParams
                layoutParams.topMargin.toFloat()
            } else {
                startTranslationY
            }
        }
    }

}
