/*
 * Marks the feed layer as LoadFailed first, then calls its onLayerLoadFail listener if one is set.
 */
package com.appsamurai.storyly.verticalfeed.layer

internal class LoadFailedLambda(
    private val feed: VerticalFeedLayer
) : Function0<Unit> {
    override fun invoke() {
        feed.currentState = VerticalFeedLayer.LoadState.LoadFailed
        feed.onLayerLoadFail?.invoke()
    }
}
