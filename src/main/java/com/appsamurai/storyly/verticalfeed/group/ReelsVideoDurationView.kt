/*
 * Inflates the video-duration layout into the given container and offers a fade toggle for it.
 */
package com.appsamurai.storyly.verticalfeed.group

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.appsamurai.storyly.databinding.ReelsVideoDurationBinding
import com.appsamurai.storyly.localization.LocalizationManager

internal class ReelsVideoDurationView(
    private val holder: ViewGroup,
    private val localizationManager: LocalizationManager
) {

    private var binding = ReelsVideoDurationBinding.inflate(LayoutInflater.from(holder.context))

    init {
        holder.addView(binding.root)
    }

    internal fun setContentVisible(isVisible: Boolean) {
        if (isVisible) {
            // Unlike the header, this fades the holder container itself, not just the inflated
            // layout.
            holder.fadeIn()
        } else {
            holder.fadeOut()
        }
    }

    /**
     * A cancelled animation skips its end action, so only a completed fade-out sets the container
     * to GONE, and it then takes no layout space.
     */
    private fun View.fadeOut() {
        val view = this
        animate().cancel()
        animate().alpha(0f).setDuration(200).withEndAction {
            view.makeGone()
        }
    }

    private fun View.fadeIn() {
        animate().cancel()
        animate().alpha(1f).setDuration(200).withStartAction { visibility = View.VISIBLE }
    }

    private fun View.makeGone() {
        visibility = View.GONE
    }
}
