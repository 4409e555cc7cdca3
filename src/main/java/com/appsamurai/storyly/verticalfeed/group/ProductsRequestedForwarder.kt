/*
 * Forwards a product request for a group item and story to the group view's onProductsRequested
 * listener; nothing happens while none is set.
 */
package com.appsamurai.storyly.verticalfeed.group

import com.appsamurai.storyly.data.Story2
import com.appsamurai.storyly.data.StorylyGroupItem

internal class ProductsRequestedForwarder(
    private val group: ReelsGroupView
) : (StorylyGroupItem?, Story2?) -> Unit {
    override fun invoke(groupItem: StorylyGroupItem?, story: Story2?) {
        group.onProductsRequested?.invoke(groupItem, story)
    }
}
