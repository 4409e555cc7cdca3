/*
 * Runs as a no-argument callback that asks the layer to update its one video layer item.
 */
package com.appsamurai.storyly.verticalfeed.layer

import com.appsamurai.storyly.storylypresenter.storylylayer.VideoLayerItem

internal class RemoveImageLayerAction(
    private val layer: VerticalFeedLayer,
    private val item: VideoLayerItem
) : () -> Unit {
    override fun invoke() {
        layer.updateLayerItem(item)
    }
}
