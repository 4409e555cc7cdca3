/*
 * Function object that records a group as viewed: it marks the group's stories seen, refreshes the
 * group's seen state, and saves the group through the presenter view's seen-state manager.
 */
package com.appsamurai.storyly.verticalfeed

import com.appsamurai.storyly.data.StorylyGroupItem
import kotlin.collections.listOf

internal class SeenStateHandler(
    val presenterView: StorylyVerticalFeedPresenterView
) : (reelsGroupItem: StorylyGroupItem) -> Unit {
    override fun invoke(reelsGroupItem: StorylyGroupItem) {
        // Ad groups skip both the marking and the saving.
        if (!reelsGroupItem.isAd) {
            for (story in reelsGroupItem.stories) {
                if (story.isSeenEligible) story.isSeen = true
            }
            reelsGroupItem.refreshSeenState()
            presenterView.seenStateSharedPreferencesManager.save(listOf(reelsGroupItem))
        }
    }
}
