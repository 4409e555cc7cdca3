/*
 * Forwards a group's new video size to that group's view in the list; nothing happens when no view
 * for it is found.
 */
package com.appsamurai.storyly.storylylist

import com.appsamurai.storyly.data.StorylyGroupItem
import com.appsamurai.storyly.exoplayer2.common.video.VideoSize

internal class StoryVideoSizeHandler(private val listView: StorylyListRecyclerView) : (StorylyGroupItem, VideoSize) -> Unit {

    override fun invoke(storyItem: StorylyGroupItem, videoSize: VideoSize) {
        listView.findStoryGroupView(storyItem)?.onVideoSizeChanged(videoSize)
    }
}
