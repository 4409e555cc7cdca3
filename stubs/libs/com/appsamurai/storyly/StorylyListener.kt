// Stand-in for the stories SDK's StorylyListener (the SDK's story bar and viewer are not in the repository).
package com.appsamurai.storyly

/**
 * Events of a [StorylyView]. Every method has an empty default body, so implementers override only
 * the events they need.
 */
interface StorylyListener {
    /** The story groups were loaded; an empty list means there is nothing to show. */
    fun storylyLoaded(storylyView: StorylyView, storyGroupList: List<StoryGroup>, dataSource: StorylyDataSource) {
    }

    fun storylyLoadFailed(storylyView: StorylyView, errorMessage: String) {
    }

    /** The user tapped a story's action. */
    fun storylyActionClicked(storylyView: StorylyView, story: Story) {
    }
}
