/*
 * Listens to an item-add animation and reports its start to StoryItemAnimator. When the animation
 * ends, it detaches, reports the finish, drops the holder from pendingAdditions and asks the
 * animator to check whether all work is done.
 */
package com.appsamurai.storyly.util.recyclerview

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.view.ViewPropertyAnimator

import androidx.recyclerview.widget.RecyclerView

internal class AddAnimationListener(
    val itemAnimator: StoryItemAnimator,
    val holder: RecyclerView.ViewHolder,
    val itemView: View,
    val propertyAnimator: ViewPropertyAnimator
) : AnimatorListenerAdapter() {
    override fun onAnimationStart(animator: Animator) {
        itemAnimator.dispatchAddStarting(holder)
    }

    override fun onAnimationCancel(animator: Animator) {
        // A cancelled add leaves the view fully opaque; onAnimationEnd still follows to do the
        // cleanup.
        itemView.alpha = 1f
    }

    override fun onAnimationEnd(animator: Animator) {
        propertyAnimator.setListener(null)
        itemAnimator.safeDispatchAddFinished(holder)
        itemAnimator.pendingAdditions.remove(holder)
        itemAnimator.dispatchFinishedWhenDone()
    }
}
