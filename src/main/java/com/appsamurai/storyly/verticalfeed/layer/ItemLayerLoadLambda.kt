/*
 * Wraps a deferred call that asks the given VerticalFeedLayer to load one FrameLayer when invoked.
 */
package com.appsamurai.storyly.verticalfeed.layer

import com.appsamurai.storyly.storylypresenter.storylylayer.FrameLayer

internal class ItemLayerLoadLambda(
    private val feed: VerticalFeedLayer,
    private val layer: FrameLayer
) : Function0<Unit> {
    override fun invoke() {
        feed.loadLayer(layer)
    }
}
