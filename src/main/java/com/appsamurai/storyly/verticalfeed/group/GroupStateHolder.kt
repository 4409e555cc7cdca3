/*
 * Builds the header overlay for a reels story group and updates it as its properties are assigned.
 * Construction inflates the header and attaches it to the supplied container. Setting the group
 * item configures the sponsored badge and close button. Setting the current index redraws the
 * position indicator using that group's story count, so the group should be assigned first. Close
 * clicks go to onClosed and sponsored clicks open an info dialog, while setContentVisible fades
 * the whole header in or out.
 */
package com.appsamurai.storyly.verticalfeed.group

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.view.isVisible
import com.appsamurai.storyly.R
import com.appsamurai.storyly.StoryGroupType
import com.appsamurai.storyly.data.SponsoredData
import com.appsamurai.storyly.data.StorylyGroupItem
import com.appsamurai.storyly.databinding.ReelsHeaderBinding
import com.appsamurai.storyly.localization.LocalizationManager
import com.appsamurai.storyly.storylypresenter.sponsored.SponsoredInfoDialog
import com.appsamurai.storyly.util.toDensityScaled
import com.appsamurai.storyly.util.ui.roundedBackground
import com.appsamurai.storyly.verticalfeed.config.StorylyVerticalFeedConfig
import kotlin.properties.Delegates

internal class GroupStateHolder(
    private val holder: ViewGroup,
    private val config: StorylyVerticalFeedConfig,
    private val localizationManager: LocalizationManager
) {

    /**
     * Inflated without a parent because init attaches the root to the holder itself.
     */
    private var binding = ReelsHeaderBinding.inflate(LayoutInflater.from(holder.context))

    /**
     * Assigning null is ignored, so the header keeps whatever the previous group bound.
     */
    internal var storylyGroupItem: StorylyGroupItem? by Delegates.observable(null) { _, _, new ->
        if (new == null) return@observable
        bindSponsoredLayout()
        bindCloseButton()
    }
    /**
     * Example: index 0 in a three-story group passes 1 and 3 to the format string, while one story
     * or no group hides the indicator.
     */
    var storylyCurrentIndex: Int? by Delegates.observable(null) { _, _, new ->
        val count = storylyGroupItem?.stories?.count() ?: 0
        binding.reelsIndicatorContainer.isVisible = count > 1
        binding.indicatorText.text = holder.context.getString(R.string.reels_header_indicator, new?.plus(1), count)
        binding.reelsIndicatorContainer.background = binding.reelsSponsoredLayout.roundedBackground(
            Color.parseColor("#33000000"),
            12.toDensityScaled()
        )
    }

    /**
     * Lateinit, so a close click before this is assigned throws.
     */
    internal lateinit var onClosed: () -> Unit

    init {
        holder.addView(binding.root)
    }

    private fun bindCloseButton() {
        val defaultCloseButtonIcon = AppCompatResources.getDrawable(holder.context, R.drawable.st_close)
        binding.reelsCloseButton.isVisible = config.story.isCloseButtonVisible
        binding.reelsCloseButton.setImageDrawable(config.story.closeButtonIcon ?: defaultCloseButtonIcon)

        binding.reelsCloseButton.setOnClickListener { onCloseClicked(it) }
    }

    private fun bindSponsoredLayout() {
        val isAd = storylyGroupItem?.type == StoryGroupType.Ad
        val sponsored = storylyGroupItem?.sponsoredData
        binding.sponsoredText.typeface = config.story.titleTypeface
        // The when checks the ad type first, so ads only show localized text and get no click
        // listener or background even if sponsored data exists.
        binding.reelsSponsoredLayout.isVisible = isAd || sponsored != null
        when {
            isAd -> {
                binding.sponsoredText.text = localizationManager.getString(R.string.sponsored_text)
            }
            sponsored != null -> {
                binding.sponsoredText.text = sponsored.text
                binding.sponsoredImage.isVisible = true
                binding.reelsSponsoredLayout.background = binding.reelsSponsoredLayout.roundedBackground(
                    Color.parseColor("#33000000"),
                    12.toDensityScaled()
                )
                binding.reelsSponsoredLayout.setOnClickListener { onSponsoredClicked(sponsored, it) }
            }
        }
    }

    private fun onCloseClicked(view: View) {
        onClosed()
    }

    private fun onSponsoredClicked(sponsored: SponsoredData, view: View) {
        SponsoredInfoDialog(holder.context, config, sponsored).show()
    }

    internal fun setContentVisible(isVisible: Boolean) {
        if (isVisible) {
            binding.root.fadeIn()
        } else {
            binding.root.fadeOut()
        }
    }

    /**
     * Cancelling first drops a pending end action, so an interrupted fade-out cannot hide a view
     * that is fading back in.
     */
    private fun View.fadeOut() {
        val view = this
        animate().cancel()
        animate().alpha(0f).setDuration(200).withEndAction {
            view.makeGone()
        }
    }

    /**
     * The view becomes visible as the animation starts, so the alpha ramp is seen instead of a
     * hidden view animating.
     */
    private fun View.fadeIn() {
        animate().cancel()
        animate().alpha(1f).setDuration(200).withStartAction { visibility = View.VISIBLE }
    }

    private fun View.makeGone() {
        visibility = View.GONE
    }
}
