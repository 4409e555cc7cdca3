/*
 * When invoked, asks the owner to load the given image layer with a null second argument and the
 * flag set to false.
 */
package com.appsamurai.storyly.verticalfeed.layer

import com.appsamurai.storyly.storylypresenter.storylylayer.ImageLayerView

internal class LayerLoadFalseAction(
    private val owner: VerticalFeedLayer,
    private val layer: ImageLayerView,
) : () -> Unit {
    override fun invoke() {
        owner.loadLayer(layer, null, false)
    }
}
