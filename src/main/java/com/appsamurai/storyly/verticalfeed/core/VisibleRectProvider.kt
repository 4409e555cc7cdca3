/*
 * Reports whether the feed view appears anywhere on the display.
 */
package com.appsamurai.storyly.verticalfeed.core

import android.content.Context
import android.graphics.Rect
import android.view.View

/**
 * Tells whether the vertical feed view is currently visible on the screen.
 */
internal class VisibleRectProvider(
    private val feedView: STRVerticalFeedView,
    private val context: Context
) : () -> Boolean {

    override fun invoke(): Boolean {
        // Hidden, fully transparent or detached views are treated as not visible without
        // measuring.
        if (feedView.visibility != View.VISIBLE || feedView.alpha == 0f || feedView.parent == null) {
            return false
        }

        val rect = Rect()
        feedView.getGlobalVisibleRect(rect)
        val displayMetrics = context.resources.displayMetrics
        // For example, a global rect spanning y 1800 to 2400 on a 1080 by 1920 display overlaps
        // the screen, so the result is true.
        return rect.intersect(Rect(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels))
    }

}
