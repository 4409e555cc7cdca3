/*
 * Acts as the story click callback of the vertical feed: the clicked story is converted and
 * reported, along with the presenter view, as an action click.
 */
package com.appsamurai.storyly.verticalfeed

import com.appsamurai.storyly.Story
import com.appsamurai.storyly.analytics.convert

internal class StoryClickHandler(
    val presenterView: StorylyVerticalFeedPresenterView
) : (story: Story) -> Unit {
    /**
     * Nothing happens when no vertical feed listener is set.
     */
    override fun invoke(storylyStory: Story) {
        presenterView.storylyVerticalFeedListener?.verticalFeedActionClicked(
            presenterView,
            convert(storylyStory)
        )
    }
}
