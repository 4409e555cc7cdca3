/*
 * Adds each view of a received layer list to the layer in list order; an empty list adds nothing.
 */
package com.appsamurai.storyly.verticalfeed.layer

import com.appsamurai.storyly.storylypresenter.storylylayer.LayerItemView

internal class LayerListConsumer(
    private val layer: VerticalFeedLayer
) : (List<LayerItemView>) -> Unit {
    override fun invoke(layerList: List<LayerItemView>) {
        layerList.forEach { layer.addLayerItem(it) }
    }
}
