package com.appsamurai.storyly.storylypresenter.storylylayer

/**
 * Lambda class for clearing layers from a map.
 */
object ClearLayersLambda : ((Map<*, LayerItemView>) -> Unit) {

    /**
     * Overrides the invoke function of the Function1 interface for clearing layers.
     *
     * @param layers The map of layers to be cleared.
     */
    override fun invoke(layers: Map<*, LayerItemView>) {
        // Keys are ignored; clear is called on every layer view in the map.
        layers.forEach { (_, layer) ->
            layer.clear()
        }
    }
}
