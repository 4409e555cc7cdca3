/*
 * Callable that reloads the given ad layer in the container with isVisible set to false.
 */
package com.appsamurai.storyly.storylypresenter.storylylayer

internal class LayerReloadAction2(
    private val layer: LayerContainer,
    private val adLayer: AdLayerView
) : () -> Unit {
    override fun invoke() {
        layer.reloadLayer(adLayer, isVisible = false)
    }
}
