/*
 * Turns every quiz option into its answered state once an animation ends: the emoji view fades
 * out, each option image gets a spoken description of whether it is correct, and border and result
 * images fade in. The option at selectedIndex gets a border and result background in the correct
 * or wrong color. The other options fade in a translucent white gradient instead. All values are
 * fixed at construction, so one listener serves one selection.
 */
package com.appsamurai.storyly.storylypresenter.storylylayer

import android.animation.Animator
import android.graphics.Color
import android.view.View
import com.appsamurai.storyly.R
import com.appsamurai.storyly.util.ui.ViewAccessibility
import com.appsamurai.storyly.util.withAlphaFraction

internal class QuizOptionAnimator(
    private val emojiOptionView: QuizOptionView,
    private val animationDuration: Long,
    private val quizLayer: ButtonLayerItem,
    private val borderWidth: Float,
    private val selectedIndex: Int?,
    private val cornerRadius: Float
) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
        emojiOptionView.emojiView.animate().setDuration(animationDuration).alpha(0f).scaleY(1f)
            .scaleX(1f)

        for ((index, optionView) in quizLayer.options.withIndex()) {
            // optionTextIds is read by the same index as options, so it must be at least as long
            // as options.
            val optionId = quizLayer.optionTextIds[index]
            val optionName = quizLayer.localization.getText(optionId)
            // A null altTexts or altDescriptions list falls back to an empty string.
            val altText = quizLayer.storylyLayer.altTexts?.get(index) ?: ""
            val description = quizLayer.storylyLayer.altDescriptions?.get(index) ?: ""
            val altTextValue = quizLayer.localization.getText(
                R.string.st_desc_image_quiz_alt_text,
                altText,
                description
            )
            with(optionView.optionImage) {
                importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
                contentDescription = quizLayer.localization.getText(
                    if (optionView.isCorrect)
                        R.string.st_desc_quiz_after_sngl_true
                    else
                        R.string.st_desc_quiz_after_sngl_false,
                    optionName,
                    altTextValue
                )
            }
            optionView.optionImageWrongBgDrawable.setImageDrawable(
                quizLayer.buildGradient(borderWidth, intArrayOf(Color.WHITE.withAlphaFraction(0.2f)))
            )

            // The size is truncated to whole pixels before use; for example, a layerSize of 200
            // gives 96.25, then 96f, and a borderSize of 19.776.
            val size = (quizLayer.layerSize * 0.481269f).toInt().toFloat()
            val borderSize = 0.206f * size

            if (selectedIndex != null && index == selectedIndex) {
                // The wrong color is used when no correct index is set or the selected index
                // differs from it; only a correct selection gets the correct color.
                val color = if (quizLayer.storylyLayer.correctIndex == null || index != quizLayer.storylyLayer.correctIndex) quizLayer.storylyLayer.wrongColor().color else quizLayer.storylyLayer.correctColor().color

                optionView.optionImageBorderDrawable.setImageDrawable(
                    quizLayer.buildShape(
                        ButtonLayerItem.QuizOptionShape.ALL,
                        borderWidth,
                        cornerRadius,
                        Color.TRANSPARENT,
                        color,
                        quizLayer.context
                    )
                )
                optionView.optionChoiceResultImage.background = quizLayer.buildShape(
                    ButtonLayerItem.QuizOptionShape.ALL,
                    borderSize / 2f,
                    size * 0.01936f,
                    Color.WHITE,
                    color,
                    quizLayer.context
                )
            } else {
                // Unselected options keep their border drawable and only show the translucent
                // background.
                optionView.optionImageWrongBgDrawable.animate().setDuration(animationDuration)
                    .alpha(1F)
            }

            optionView.optionChoiceImage.animate().setDuration(animationDuration).alpha(0F)
            optionView.optionImageBorderDrawable.animate().setDuration(animationDuration).alpha(1F)
            optionView.optionChoiceResultImage.animate().setDuration(animationDuration).alpha(1F)

            // Only the selected option is announced, and only when announceSelection is set.
            if (quizLayer.announceSelection) {
                if (selectedIndex != null && index == selectedIndex) {
                    ViewAccessibility.announce(optionView.optionImage)
                }
            }
        }
    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationRepeat(animation: Animator) {
    }
}
