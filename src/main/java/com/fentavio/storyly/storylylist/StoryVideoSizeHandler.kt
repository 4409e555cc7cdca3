package com.fentavio.storyly.storylylist

import com.fentavio.storyly.data.StorylyGroupItem
import com.fentavio.storyly.exoplayer2.common.video.VideoSize

internal class StoryVideoSizeHandler(private val listView: StorylyListRecyclerView) : (StorylyGroupItem, VideoSize) -> Unit {

    /**
     * Forwards the video size only to a visible view of that group; otherwise nothing happens.
     */
    override fun invoke(storyItem: StorylyGroupItem, videoSize: VideoSize) {
        listView.findStoryGroupView(storyItem)?.onVideoSizeChanged(videoSize)
    }
}
