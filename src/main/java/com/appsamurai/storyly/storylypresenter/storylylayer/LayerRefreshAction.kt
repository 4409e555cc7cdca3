/*
 * Callable that asks the container to reload the given layer item holder.
 */
package com.appsamurai.storyly.storylypresenter.storylylayer

internal class LayerRefreshAction(
    private val layer: LayerContainer,
    private val layerItem: LayerItemHolder
) : () -> Unit {
    override fun invoke() {
        layer.reloadLayer(layerItem)
    }
}
