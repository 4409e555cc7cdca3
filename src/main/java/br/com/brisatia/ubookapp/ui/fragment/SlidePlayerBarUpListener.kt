package br.com.brisatia.ubookapp.ui.fragment

import android.animation.Animator
import android.view.View

/**
 * Makes the bar visible as the slide starts, so it is on screen for the whole upward motion.
 */
class SlidePlayerBarUpListener(private val showPlayerBar: Boolean, private val view: View) : Animator.AnimatorListener {

    override fun onAnimationEnd(animation: Animator) {

    }

    override fun onAnimationStart(animation: Animator) {
        if (showPlayerBar) {
            view.visibility = View.VISIBLE
        }
    }

    override fun onAnimationCancel(animation: Animator) {}
    override fun onAnimationRepeat(animation: Animator) {}
}
