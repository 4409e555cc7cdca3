/*
 * Adapts a two-argument function type so that each group update and its request type are passed
 * unchanged to the feed view's updateData.
 */
package com.appsamurai.storyly.verticalfeed.core

import com.appsamurai.storyly.data.StoryGroup2
import com.appsamurai.storyly.data.managers.processing.RequestType

/**
 * Forwards data updates to [STRVerticalFeedView].
 */
internal class GroupUpdateHandler(
    private val feedView: STRVerticalFeedView
) : (StoryGroup2?, RequestType) -> Unit {

    override fun invoke(group: StoryGroup2?, requestType: RequestType) {
        feedView.updateData(group, requestType)
    }

}
