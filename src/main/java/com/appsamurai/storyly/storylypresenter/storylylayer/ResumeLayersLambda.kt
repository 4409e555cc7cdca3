package com.appsamurai.storyly.storylypresenter.storylylayer

/**
 * Lambda class for resuming layers in a map.
 */
object ResumeLayersLambda : ((Map<*, LayerItemView>) -> Unit) {

    /**
     * Overrides the invoke function of the Function1 interface for resuming layers.
     *
     * @param layers The map of layers to be resumed.
     */
    override fun invoke(layers: Map<*, LayerItemView>) {
        // Keys are ignored; resume is called on every layer view in the map.
        layers.forEach { (_, layer) ->
            layer.resume()
        }
    }
}
