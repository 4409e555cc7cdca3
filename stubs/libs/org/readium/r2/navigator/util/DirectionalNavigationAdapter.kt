// Stand-in for Readium's org.readium.r2.navigator.util.DirectionalNavigationAdapter (Readium is not
// served): turns taps on the left and right edges into page turns.
package org.readium.r2.navigator.util

import org.readium.r2.navigator.OverflowableNavigator
import org.readium.r2.navigator.input.InputListener
import org.readium.r2.navigator.input.TapEvent

/**
 * Turns a tap on the outer [edgeThreshold] of the navigator view's width into a move backward
 * (left edge) or forward (right edge); taps elsewhere are left to later listeners.
 */
class DirectionalNavigationAdapter(
    private val navigator: OverflowableNavigator,
    private val animatedTransition: Boolean = false,
    private val edgeThreshold: Double = 0.3
) : InputListener {

    override fun onTap(event: TapEvent): Boolean {
        val width = navigator.publicationView.width
        if (width <= 0) return false
        val fraction = event.point.x / width
        return when {
            // The left edge always goes backward here, while Readium's adapter turns forward from
            // it for right-to-left publications.
            fraction < edgeThreshold -> navigator.goBackward(animatedTransition)
            fraction > 1 - edgeThreshold -> navigator.goForward(animatedTransition)
            else -> false
        }
    }
}
