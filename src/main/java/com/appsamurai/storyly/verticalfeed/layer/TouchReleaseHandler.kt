/*
 * Ends a horizontal swipe on the container: a short swipe snaps back, and a long one shrinks the
 * feed layer away and then calls onDismissed on the container. If the container's first child is
 * not a VerticalFeedLayer, the swipe end is ignored.
 */
package com.appsamurai.storyly.verticalfeed.layer

import android.view.MotionEvent
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import androidx.core.view.children
import com.appsamurai.storyly.util.AnimationListenerAdapter
import com.appsamurai.storyly.util.ui.ViewUtils
import com.appsamurai.storyly.videofeed.util.ui.GestureHelper

internal class TouchReleaseHandler(
    private val view: ReelsLayerContainerView
) : GestureHelper.SwipeGestureListener {

    override fun onSwipeEnd(startX: Float, event: MotionEvent) {
        val vfLayerView = view.getChildAt(0) as? VerticalFeedLayer ?: return
        // Dismissing needs a rightward drag of more than 35% of the measured width. With a width
        // of 1000 the threshold is 350, so a drag of 400 dismisses, while a drag of 300 or any
        // leftward drag cancels, clearing child animations and the scroll flag.
        if (!(event.rawX - startX > view.measuredWidth * .35f)) {
            view.children.forEach { child -> ViewUtils.clearAnimation(child) }
            view.horizontalScrollActive = false
            return
        }
        val isLastStoryVisible = view.storylyCurrentIndex == view.stories.size - 1
        // The shrink pivots at the left edge on the last story and at the right edge otherwise,
        // always at half height, in absolute pixels.
        val pivotX = if (isLastStoryVisible) 0f else view.width.toFloat()
        ScaleAnimation(
            /* fromX = */ 1f, /* toX = */ 0f,
            /* fromY = */ 1f, /* toY = */ 0f,
            /* pivotXType = */ Animation.ABSOLUTE, /* pivotXValue = */ pivotX,
            /* pivotYType = */ Animation.ABSOLUTE, /* pivotYValue = */ (view.height / 2).toFloat()
        ).apply {
            setAnimationListener(DismissAnimationListener(view))
            duration = 200L
            vfLayerView.startAnimation(this)
        }
    }

    class DismissAnimationListener(
        private val view: ReelsLayerContainerView
    ) : AnimationListenerAdapter() {
        /**
         * onDismissed runs only after the 200 ms shrink finishes.
         */
        override fun onAnimationEnd(animation: Animation?) {
            view.onDismissed()
        }
    }
}
