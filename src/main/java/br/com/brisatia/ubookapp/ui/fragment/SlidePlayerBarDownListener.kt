package br.com.brisatia.ubookapp.ui.fragment

import android.animation.Animator
import android.view.View

/**
 * Hides the bar only after the slide finishes, so it stays visible while moving; a cancelled
 * animation leaves visibility unchanged.
 */
class SlidePlayerBarDownListener(private val showPlayerBar: Boolean, private val view: View) : Animator.AnimatorListener {
    override fun onAnimationEnd(animation: Animator) {
        if (!showPlayerBar) {
            view.visibility = View.GONE
        }
    }

    override fun onAnimationStart(animation: Animator) {}

    override fun onAnimationCancel(animation: Animator) {}

    override fun onAnimationRepeat(animation: Animator) {}
}
