/*
 * When a frame layer's hide animation ends, marks it done, re-enables both controls, hides the
 * translated view and shifts it back.
 */
package com.appsamurai.storyly.storylypresenter.storylylayer

import android.animation.Animator
import android.view.View

internal class HideAnimationListener(
    private val animatedLayer: FrameLayer,
    private val translationOffset: Float
) : Animator.AnimatorListener {
    override fun onAnimationEnd(animation: Animator) {
        animatedLayer.apply {
            isAnimationDone = true
            leftControl().isEnabled = true
            rightControl().isEnabled = true
            translatedView().visibility = View.GONE
            // Adds the offset after hiding; for example, translationY -120 with offset 120 returns
            // to 0.
            translatedView().translationY += translationOffset
            onAnimationFinished()
        }
    }

    override fun onAnimationStart(animation: Animator) {
    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationRepeat(animation: Animator) {
    }
}
