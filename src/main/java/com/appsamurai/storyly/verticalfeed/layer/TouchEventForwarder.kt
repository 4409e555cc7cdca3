/*
 * Flags a horizontal scroll as active on the container before handing the touch event, null
 * included, to the container's touch handler.
 */
package com.appsamurai.storyly.verticalfeed.layer

import android.view.MotionEvent

internal class TouchEventForwarder(
    private val view: ReelsLayerContainerView
) : (MotionEvent?) -> Unit {
    override fun invoke(p1: MotionEvent?) {
        view.horizontalScrollActive = true
        view.onUserTouchEvent.invoke(p1)
    }
}
