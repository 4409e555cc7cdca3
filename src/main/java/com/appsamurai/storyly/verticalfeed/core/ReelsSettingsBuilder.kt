/*
 * Builds reels list settings from the feed view's configuration and then sets up the view,
 * reporting through its Boolean result whether that happened. It reads the bar and group parts of
 * the config, stores the combined settings on the feed view and calls setupView only after that
 * assignment.
 */
package com.appsamurai.storyly.verticalfeed.core

import com.appsamurai.storyly.storylylist.StoryGroupListSettings
import com.appsamurai.storyly.verticalfeed.reelslist.BarLayoutSettings
import com.appsamurai.storyly.verticalfeed.reelslist.GroupIconStyle
import com.appsamurai.storyly.verticalfeed.reelslist.GroupTitleStyle
import com.appsamurai.storyly.verticalfeed.reelslist.ReelsListSettings

/**
 * Builds [ReelsListSettings] based on the current [STRVerticalFeedInit] configuration.
 */
internal class ReelsSettingsBuilder(
    private val feedView: STRVerticalFeedView
) : (StoryGroupListSettings?, Boolean) -> Boolean {

    /**
     * The loading flag is not read here, and storyGroupList may be null and is stored as given.
     */
    override fun invoke(storyGroupList: StoryGroupListSettings?, loading: Boolean): Boolean {
        // A blank storyly id, such as an empty or whitespace-only one, returns false here, leaving
        // the existing settings untouched and the view not set up.
        if (feedView.storylyVerticalFeedInit.storylyId.isBlank()) {
            return false
        }

        val config = feedView.storylyVerticalFeedInit.config
        val storylyStyle = feedView.storylyVerticalFeedInit.config.storylyStyle

        // Bar fields map to BarLayoutSettings and group fields to GroupIconStyle with a nested
        // GroupTitleStyle, each value read from the config at the time of this call.
        feedView.settings = ReelsListSettings(
            storyGroupList = storyGroupList,
            barLayoutSettings = BarLayoutSettings(
                orientation = config.bar.orientation,
                section = config.bar.section,
                horizontalPaddingBetweenItems = config.bar.horizontalPaddingBetweenItems,
                verticalPaddingBetweenItems = config.bar.verticalPaddingBetweenItems,
                horizontalEdgePadding = config.bar.verticalEdgePadding,
                verticalEdgePadding = config.bar.verticalEdgePadding,
                horizontalMinimumEdgePadding = config.bar.horizontalEdgePadding,
                verticalMinimumEdgePadding = config.bar.horizontalEdgePadding
            ),
            groupIconStyle = GroupIconStyle(
                iconHeight = config.group.iconHeight,
                iconWidth = config.group.iconWidth,
                iconBackgroundColor = config.group.iconBackgroundColor,
                iconThematicImageUrl = config.group.iconThematicImageLabel,
                iconCornerRadius = config.group.iconCornerRadius,
                groupTitleStyle = GroupTitleStyle(
                    typeface = config.group.typeface,
                    titleVisibility = config.group.isTitleVisible
                ),
                impressionIcon = config.group.impressionIcon,
                likeIcon = config.group.likeIcon,
                videoTypeDrawableColor = config.group.textColor,
                minImpressionCountToShowIcon = config.group.minImpressionCountToShowIcon,
                minLikeCountToShowIcon = config.group.minLikeCountToShowIcon,
                isVideoTypeIndicatorVisible = config.group.typeIndicatorVisibility
            )
        )
        // setupView runs after settings is assigned, so it sees the values just built.
        feedView.setupView()
        return true
    }

}
