/*
 * Sets the container's state to LoadFailed before calling its onLayerLoadFail listener, which
 * therefore sees that state.
 */
package com.appsamurai.storyly.storylypresenter.storylylayer

internal class LayerLoadFailCallback(private val layer: LayerContainer) : () -> Unit {
    override fun invoke() {
        layer.currentState = LayerContainer.State.LoadFailed
        layer.onLayerLoadFail?.invoke()
    }
}
