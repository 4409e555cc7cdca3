/*
 * Acts as the user interaction callback of the vertical feed: the group, story and component are
 * converted for the feed listener, then the raw component goes to the reels data manager.
 */
package com.appsamurai.storyly.verticalfeed

import com.appsamurai.storyly.StoryComponent
import com.appsamurai.storyly.StoryGroup
import com.appsamurai.storyly.Story
import com.appsamurai.storyly.analytics.convert

internal class UserInteractionHandler(
    val presenterView: StorylyVerticalFeedPresenterView
) : (group: StoryGroup, story: Story, storyComponent: StoryComponent) -> Unit {
    override fun invoke(
        storylyGroup: StoryGroup,
        storylyStory: Story,
        storylyComponent: StoryComponent
    ) {
        // The listener is notified first; the conditional state is updated even when no listener
        // is set.
        presenterView.storylyVerticalFeedListener?.verticalFeedUserInteracted(
            presenterView,
            convert(storylyGroup),
            convert(storylyStory),
            convert(storylyComponent)
        )
        // The unconverted component is passed with the presenter's whole group item list; the
        // group that was interacted with is not passed on its own.
        presenterView.reelsDataManager.updateConditionalState(
            storylyComponent,
            presenterView.storylyGroupItems
        )
    }
}
