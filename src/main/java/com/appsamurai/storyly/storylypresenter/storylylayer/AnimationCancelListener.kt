/*
 * Handles only the cancellation of a frame layer's animation, by clearing its animator's
 * listeners, marking the animation done and re-enabling both controls.
 */
package com.appsamurai.storyly.storylypresenter.storylylayer

import android.animation.Animator

internal class AnimationCancelListener(private val animatedLayer: FrameLayer) : Animator.AnimatorListener {
    override fun onAnimationEnd(animation: Animator) {
    }

    override fun onAnimationStart(animation: Animator) {
    }

    override fun onAnimationCancel(animation: Animator) {
        this.animatedLayer.apply {
            // Removes every listener from the layer's current animator, including this one, if
            // there is an animator.
            currentAnimator?.removeAllListeners()
            isAnimationDone = true
            leftControl().isEnabled = true
            rightControl().isEnabled = true
        }
    }

    override fun onAnimationRepeat(animation: Animator) {
    }
}
