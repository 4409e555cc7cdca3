/*
 * A frame layout that shows a looping swipe tutorial: a hand image tilts and lifts while a play
 * image slides and fades. The binding is inflated at construction, and its root becomes this
 * view's child. startAnimations builds the animators and runs them through the shared animatorSet
 * field.
 */
package com.appsamurai.storyly.verticalfeed.reelslist

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.appsamurai.storyly.databinding.ReelsTutorialBinding
import com.appsamurai.storyly.util.roundToDensityPx
import com.appsamurai.storyly.util.ui.UiUtils

internal class ReelsLoadingView(context: Context) : FrameLayout(context) {

    /**
     * Inflated without a parent, so the init block attaches the root with addView.
     */
    internal var binding: ReelsTutorialBinding = ReelsTutorialBinding.inflate(LayoutInflater.from(context))

    init {
        addView(binding.rootLayout)

        // Converts 16 to pixels for the screen density before using it as the background corner
        // radius.
        val phoneCornerRadius = 16.roundToDensityPx()
        binding.phoneBackground.background = UiUtils.createBackground(
            this,
            Color.parseColor("#33FFFFFF"),
            phoneCornerRadius.toFloat(),
            Color.parseColor("#FFFFFF"),
            10
        )
    }

    /**
     * Stays empty until startAnimations adds the two grouped sets to it.
     */
    internal val animatorSet = AnimatorSet()

    fun startAnimations() {
        // REVERSE mode swings the hand from 0 to 15 degrees and back, so the loop has no jump.
        val rotationAnimator = ObjectAnimator.ofFloat(binding.handImage, "rotation", 0f, 15f).apply {
            repeatMode = ObjectAnimator.REVERSE
            repeatCount = ObjectAnimator.INFINITE
            duration = 500
        }

        val upAnimator = ObjectAnimator.ofFloat(binding.handImage, "translationY", 0f, -100f).apply {
            repeatMode = ObjectAnimator.REVERSE
            repeatCount = ObjectAnimator.INFINITE
            duration = 500
        }

        // The keyframes start and end at 0, so each 1000 ms loop restarts from rest without
        // reverse mode.
        val yPlayTextAnimator = ObjectAnimator.ofFloat(binding.playImage, "translationY", 0f, -200f, 200f, 0f).apply {
            duration = 1000
            repeatCount = ObjectAnimator.INFINITE
        }

        // Shares the 1000 ms duration and four keyframes of the slide, so the image is hidden at
        // the -200 and 200 offsets and visible at rest.
        val alphaPlayTextAnimator = ObjectAnimator.ofFloat(binding.playImage, "alpha", 1f, 0f, 0f, 1f).apply {
            duration = 1000
            repeatCount = ObjectAnimator.INFINITE
        }

        val playTextAnimatorSet = AnimatorSet().apply {
            playTogether(yPlayTextAnimator, alphaPlayTextAnimator)
        }

        val tapHeightTextAnimatorSet = AnimatorSet().apply {
            playTogether(rotationAnimator, upAnimator)
        }

        animatorSet.apply {
            playTogether(playTextAnimatorSet, tapHeightTextAnimatorSet)
        }

        // Every child repeats infinitely, so the set runs until it is cancelled.
        animatorSet.start()
    }
}
