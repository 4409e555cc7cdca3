/*
 * Sets the layer's state to LoadFailed before calling onLayerLoadFail, so the listener sees that
 * state.
 */
package com.appsamurai.storyly.verticalfeed.layer

internal class LayerLoadFailCallback(
    private val owner: VerticalFeedLayer,
) : () -> Unit {
    override fun invoke() {
        owner.currentState = VerticalFeedLayer.LoadState.LoadFailed
        owner.onLayerLoadFail?.invoke()
    }
}
