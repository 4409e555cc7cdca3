package com.appsamurai.storyly.storylypresenter.storylylayer

/**
 * Lambda class for handling layer load failure in the LayerContainer.
 *
 * @param presenter The LayerContainer instance that this lambda is attached to.
 */
class LoadFailedLambda(
    private val presenter: LayerContainer
) : (() -> Unit) {
    override fun invoke() {
        // The state is set before the callback, so the listener already sees LoadFailed.
        presenter.currentState = LayerContainer.State.LoadFailed
        presenter.onLayerLoadFail?.invoke()
    }
}
