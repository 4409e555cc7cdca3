/*
 * Listens to an item-remove animation. It reports the start and finish to StoryItemAnimator and
 * removes the holder from pendingRemovals once the animation ends.
 */
package com.appsamurai.storyly.util.recyclerview

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.view.ViewPropertyAnimator

import androidx.recyclerview.widget.RecyclerView

internal class RemoveAnimationListener(
    val itemAnimator: StoryItemAnimator,
    val holder: RecyclerView.ViewHolder,
    val propertyAnimator: ViewPropertyAnimator,
    val itemView: View
) : AnimatorListenerAdapter() {
    override fun onAnimationStart(animator: Animator) {
        itemAnimator.dispatchRemoveStarting(holder)
    }

    override fun onAnimationEnd(animator: Animator) {
        propertyAnimator.setListener(null)
        // The removed view's alpha goes back to 1 at the end, cancelled or not, so it is not left
        // faded.
        itemView.alpha = 1f
        itemAnimator.safeDispatchRemoveFinished(holder)
        itemAnimator.pendingRemovals.remove(holder)
        itemAnimator.dispatchFinishedWhenDone()
    }
}
