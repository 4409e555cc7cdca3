/*
 * Listens to the animation of the incoming holder in a change. It passes false as the old-item
 * flag whenever it reports to StoryItemAnimator.
 */
package com.appsamurai.storyly.util.recyclerview

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.view.ViewPropertyAnimator

internal class NewChangeListener(
    val itemAnimator: StoryItemAnimator,
    val changeInfo: StoryItemAnimator.ChangeInfo,
    val propertyAnimator: ViewPropertyAnimator,
    val view: View
) : AnimatorListenerAdapter() {
    override fun onAnimationStart(animator: Animator) {
        itemAnimator.dispatchChangeStarting(changeInfo.newHolder, false);
    }

    override fun onAnimationEnd(animator: Animator) {
        propertyAnimator.setListener(null)
        // Opacity and translation are reset before the finish is reported, so the view ends at
        // full opacity with no offset.
        view.alpha = 1f
        view.translationX = 0f
        view.translationY = 0f
        // A failure in dispatchChangeFinished is printed and handed to exceptionCallback. The
        // pending entry is still removed afterwards and the done-check still runs.
        try {
            itemAnimator.dispatchChangeFinished(changeInfo.newHolder, false);
        } catch (e: Exception) {
            e.printStackTrace()
            itemAnimator.exceptionCallback.onError(e)
        }
        itemAnimator.pendingChanges.remove(changeInfo.newHolder)
        itemAnimator.dispatchFinishedWhenDone()
    }
}
