/*
 * Relays a product request for a group item and story to the container's onProductsRequested
 * listener, read at each call; while none is set, the request goes nowhere.
 */
package com.appsamurai.storyly.verticalfeed.layer

import com.appsamurai.storyly.data.Story2
import com.appsamurai.storyly.data.StorylyGroupItem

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
