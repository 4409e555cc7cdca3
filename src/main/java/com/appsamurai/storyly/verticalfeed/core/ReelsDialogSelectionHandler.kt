package com.appsamurai.storyly.verticalfeed.core

import com.appsamurai.storyly.data.StorylyGroupItem

/**
 * Hands a group item and its ad group item to the reels dialog of [STRVerticalFeedView].
 */
internal class ReelsDialogSelectionHandler(
    private val feedView: STRVerticalFeedView
) : (StorylyGroupItem, StorylyGroupItem) -> Unit {

    override fun invoke(groupItem: StorylyGroupItem, adGroupItem: StorylyGroupItem) {
        // With no reels dialog or no group manager, the ad group is dropped without error.
        feedView.reelsDialog?.groupManager()?.insertAdGroup(
            groupItem,
            adGroupItem
        )
    }

}
