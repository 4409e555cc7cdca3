/*
 * Function object that forwards each call's group item and incoming story unchanged to
 * updateStoryProducts on the wrapped DataProcessingManager.
 */
package com.appsamurai.storyly.verticalfeed

import com.appsamurai.storyly.data.StorylyGroupItem
import com.appsamurai.storyly.data.StorylyItem
import com.appsamurai.storyly.data.managers.processing.DataProcessingManager

internal class UpdateStoryProductsReference(private val receiver: DataProcessingManager) :
    (StorylyGroupItem, StorylyItem) -> Unit {
    override fun invoke(path: StorylyGroupItem, incomingStory: StorylyItem) =
        receiver.updateStoryProducts(path, incomingStory)
}
