package com.appsamurai.storyly.storylypresenter.storylylayer

import android.animation.Animator
import android.animation.ObjectAnimator
import android.os.Handler
import android.os.Looper

/**
 * A class that listens to animation events and takes actions based on them.
 * @param animator The animator object that this animator listener listens to.
 */
internal class RepeatDelayAnimatorListener(private val animator: ObjectAnimator) :
    Animator.AnimatorListener {

    /**
     * Handles the repeat event of the animation.
     * Pauses the animator and waits for 400ms before resuming it.
     */
    override fun onAnimationRepeat(animation: Animator) {
        // Pausing on each repeat, then resuming after 400 ms, inserts a fixed gap between cycles
        // without changing the animation duration.
        animator.pause() // pause animator
        // The resume is posted on the main looper, so it runs on the UI thread whichever thread
        // called this; it is never cancelled if the animator ends first.
        Handler(Looper.getMainLooper()).postDelayed(
            AnimatorResumeRunnable(animator),
            400L
        ) // resume animator
    }

    /**
     * Handles the end event of the animation.
     */
    override fun onAnimationEnd(animation: Animator) {
        /* Will not be implemented */
    }

    /**
     * Handles the start event of the animation.
     */
    override fun onAnimationStart(animation: Animator) {
        /* Will not be implemented */
    }

    /**
     * Handles the cancel event of the animation.
     */
    override fun onAnimationCancel(animation: Animator) {
        /* Will not be implemented */
    }
}
