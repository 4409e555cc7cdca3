/*
 * Wraps a deferred call that asks the given VerticalFeedLayer to load one LayerState when invoked.
 */
package com.appsamurai.storyly.verticalfeed.layer

import com.appsamurai.storyly.storylypresenter.storylylayer.LayerState

internal class FeedLayerLoadLambda(
    private val feed: VerticalFeedLayer,
    private val layer: LayerState
) : Function0<Unit> {
    override fun invoke() {
        feed.loadLayer(layer)
    }
}
