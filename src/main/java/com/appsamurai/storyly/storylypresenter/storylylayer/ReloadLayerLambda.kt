package com.appsamurai.storyly.storylypresenter.storylylayer

/**
 * Lambda class for reloading a specific layer in the LayerContainer.
 *
 * @param presenter The LayerContainer instance that this lambda is attached to.
 * @param layer The LayerState instance of the layer that needs to be reloaded.
 */
class ReloadLayerLambda(
    private val presenter: LayerContainer,
    private val layer: LayerState
) : (() -> Unit) {
    override fun invoke() {
        // Reloads the layer state captured when this lambda was created.
        presenter.reloadLayer(layer)
    }
}
