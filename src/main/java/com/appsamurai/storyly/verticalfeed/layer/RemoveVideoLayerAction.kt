/*
 * Runs as a no-argument callback that asks the layer to update its one text layer item.
 */
package com.appsamurai.storyly.verticalfeed.layer

import com.appsamurai.storyly.storylypresenter.storylylayer.TextLayerItem

internal class RemoveVideoLayerAction(
    private val layer: VerticalFeedLayer,
    private val item: TextLayerItem
) : () -> Unit {
    override fun invoke() {
        layer.updateLayerItem(item)
    }
}
