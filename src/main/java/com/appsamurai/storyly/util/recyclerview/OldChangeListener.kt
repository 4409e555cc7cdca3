/*
 * Listens to the animation of the outgoing holder in a change, matching NewChangeListener. It
 * passes true as the old-item flag whenever it reports to StoryItemAnimator.
 */
package com.appsamurai.storyly.util.recyclerview

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.view.ViewPropertyAnimator

internal class OldChangeListener(
    val itemAnimator: StoryItemAnimator,
    val changeInfo: StoryItemAnimator.ChangeInfo,
    val propertyAnimator: ViewPropertyAnimator,
    val view: View
) : AnimatorListenerAdapter() {
    override fun onAnimationStart(animator: Animator) {
        itemAnimator.dispatchChangeStarting(changeInfo.oldHolder, true);
    }

    override fun onAnimationEnd(animator: Animator) {
        propertyAnimator.setListener(null)
        // The view ends at full opacity with no offset whether the fade-out finished or was
        // cancelled.
        view.alpha = 1f
        view.translationX = 0f
        view.translationY = 0f
        // A failure in dispatchChangeFinished is logged and forwarded instead of thrown, so the
        // oldHolder entry still leaves pendingChanges.
        try {
            itemAnimator.dispatchChangeFinished(changeInfo.oldHolder, true)
        } catch (e: Exception) {
            e.printStackTrace()
            itemAnimator.exceptionCallback.onError(e)
        }
        itemAnimator.pendingChanges.remove(changeInfo.oldHolder)
        itemAnimator.dispatchFinishedWhenDone()
    }
}
