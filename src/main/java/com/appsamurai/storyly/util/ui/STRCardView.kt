/*
 * Card view that takes its outline from its background, has no content padding, and on API 27 and
 * lower clamps its corner radius to half its smaller measured side.
 */
package com.appsamurai.storyly.util.ui

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.ViewOutlineProvider
import androidx.cardview.widget.CardView
import kotlin.math.min

internal class STRCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : CardView(context, attrs) {

    init {
        outlineProvider = ViewOutlineProvider.BACKGROUND
        setContentPadding(0, 0, 0, 0)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // On API 27 and lower, keep the radius within half of the smaller side
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
            // For a 200x100 view maxRadius is 50, so a radius of 80 becomes 50 while 30 stays.
            val maxRadius = min(measuredWidth, measuredHeight) * 0.5f
            radius = if (radius > maxRadius) maxRadius else radius
        }
    }

}
