/*
 * Runs as a no-argument callback that asks the layer to update its one image layer item.
 */
package com.appsamurai.storyly.verticalfeed.layer

import com.appsamurai.storyly.storylypresenter.storylylayer.ImageLayerItem

internal class RemoveLayerItemAction(
    private val layer: VerticalFeedLayer,
    private val item: ImageLayerItem
) : () -> Unit {
    override fun invoke() {
        layer.updateLayerItem(item)
    }
}
