package com.fentavio.storyly.verticalfeed.layer

import com.fentavio.storyly.data.Story2
import com.fentavio.storyly.data.StorylyGroupItem

/**
 * Passes product requests to the container's listener; if none is set, they are dropped.
 */
internal class ProductsRequestedForwarder(
    private val owner: ReelsLayerContainerView,
) : (StorylyGroupItem, Story2) -> Unit {
    override fun invoke(storylyGroupItem: StorylyGroupItem, storyItem: Story2) {
        owner.onProductsRequested?.invoke(
            storylyGroupItem,
            storyItem,
        )
    }
}
