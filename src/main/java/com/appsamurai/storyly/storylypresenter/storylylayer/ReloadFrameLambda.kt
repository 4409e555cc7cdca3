package com.appsamurai.storyly.storylypresenter.storylylayer

/**
 * Lambda class for reloading a specific layer (frame) in the LayerContainer.
 *
 * @param presenter The LayerContainer instance that this lambda is attached to.
 * @param frame The FrameLayer instance of the layer (frame) that needs to be reloaded.
 */
class ReloadFrameLambda(
    private val presenter: LayerContainer,
    private val frame: FrameLayer
) : (() -> Unit) {
    override fun invoke() {
        // Reloads the frame captured when this lambda was created.
        presenter.reloadLayer(frame)
    }
}
