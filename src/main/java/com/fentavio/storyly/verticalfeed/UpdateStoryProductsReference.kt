package com.fentavio.storyly.verticalfeed

import com.fentavio.storyly.data.StorylyGroupItem
import com.fentavio.storyly.data.StorylyItem
import com.fentavio.storyly.data.managers.processing.DataProcessingManager

/**
 * Wraps DataProcessingManager.updateStoryProducts as a plain function value, so callers get the
 * two-argument call without the manager itself.
 */
internal class UpdateStoryProductsReference(private val receiver: DataProcessingManager) :
    (StorylyGroupItem, StorylyItem) -> Unit {
    override fun invoke(path: StorylyGroupItem, incomingStory: StorylyItem) =
        receiver.updateStoryProducts(path, incomingStory)
}
