/*
 * Listens to an item-move animation on view. It reports the start and finish to StoryItemAnimator
 * and drops the holder from pendingMoves when the animation ends.
 */
package com.appsamurai.storyly.util.recyclerview

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.view.ViewPropertyAnimator

import androidx.recyclerview.widget.RecyclerView

internal class MoveAnimationListener(
    val itemAnimator: StoryItemAnimator,
    val holder: RecyclerView.ViewHolder,
    val deltaX: Int,
    val view: View,
    val deltaY: Int,
    val propertyAnimator: ViewPropertyAnimator
) : AnimatorListenerAdapter() {
    override fun onAnimationStart(animator: Animator) {
        itemAnimator.dispatchMoveStarting(holder);
    }

    override fun onAnimationCancel(animator: Animator) {
        // Only the axes that were animated are reset, so a cancelled move leaves no leftover
        // offset on them.
        if (deltaX != 0) {
            view.translationX = 0f
        }
        if (deltaY != 0) {
            view.translationY = 0f
        }
    }

    override fun onAnimationEnd(animator: Animator) {
        // Detaching first stops this listener from firing on later animations run through the same
        // ViewPropertyAnimator.
        propertyAnimator.setListener(null)
        itemAnimator.safeDispatchMoveFinished(holder)
        itemAnimator.pendingMoves.remove(holder)
        itemAnimator.dispatchFinishedWhenDone()
    }
}
