/*
 * Supplies no-op start and repeat callbacks, so subclasses only need to implement onAnimationEnd.
 */
package com.appsamurai.storyly.util

import android.view.animation.Animation

internal abstract class AnimationListenerAdapter : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation) = Unit

    override fun onAnimationRepeat(animation: Animation) = Unit
}
