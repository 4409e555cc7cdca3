// Stand-in for Readium's org.readium.r2.navigator.input listeners (Readium is not served).
package org.readium.r2.navigator.input

import android.graphics.PointF

/**
 * A tap on the publication, at [point] in the navigator view.
 */
data class TapEvent(val point: PointF)

/**
 * Receives the user's input on a navigator; returning true consumes it, so later listeners do not
 * see it.
 */
interface InputListener {
    fun onTap(event: TapEvent): Boolean = false
}
