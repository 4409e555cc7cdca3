/*
 * Makes one button layer item visible again by asking the layer to update it with visibility
 * turned on.
 */
package com.appsamurai.storyly.verticalfeed.layer

import com.appsamurai.storyly.storylypresenter.storylylayer.ButtonLayerItem

internal class ShowLayerAction(
    private val layer: VerticalFeedLayer,
    private val item: ButtonLayerItem
) : () -> Unit {
    override fun invoke() {
        layer.updateLayerItem(item, visible = true)
    }
}
