/*
 * Drops a group from the list: it stops that group's playing view, removes the item from the
 * adapter, then asks the adapter for the next groups and restarts playback with them.
 */
package com.appsamurai.storyly.storylylist

import com.appsamurai.storyly.data.StorylyGroupItem

internal class StoryGroupUpdateHandler(
    private val listView: StorylyListRecyclerView,
    private val itemCallback: VideoPlayerController
) : (StorylyGroupItem) -> Unit {

    override fun invoke(storyItem: StorylyGroupItem) {
        listView.findStoryGroupView(storyItem)?.stopPlayback()
        listView.storylyAdapter.removeItem(storyItem)
        val groups = listView.storylyAdapter.nextItem(listView.listItems)
        itemCallback.startPlayback(groups, listView.listItems)
    }
}
