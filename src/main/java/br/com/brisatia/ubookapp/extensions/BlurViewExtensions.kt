/*
 * Adds a one-call setup that attaches a BlurView to a root view group and sets its blur radius,
 * which defaults to 20.
 */
package br.com.brisatia.ubookapp.extensions

import android.view.ViewGroup
import eightbitlab.com.blurview.BlurView

private const val DEFAULT_BLUR_RADIUS = 20f

fun BlurView.setupBlur(rootView: ViewGroup, radius: Float = DEFAULT_BLUR_RADIUS) {
    this.setupWith(rootView).setBlurRadius(radius)
}
