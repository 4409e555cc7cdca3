package com.appsamurai.storyly.storylypresenter.storylylayer

/**
 * A class that represents the action to be executed when a layer loading fails.
 * Invoking it sets the current state to [LayerContainer.State.LoadFailed] and invokes the [LayerContainer.onLayerLoadFail] callback on layerContainer
 *
 * @param layerContainer The layer container whose state is updated.
 */
internal class LayerLoadFailAction(
    private val layerContainer: LayerContainer,
) : () -> Unit {

    /**
     * Sets the current state to [LayerContainer.State.LoadFailed] and invokes the [LayerContainer.onLayerLoadFail] callback on layerContainer
     */
    override fun invoke() {
        // The state is set before the callback fires, so a listener reading currentState already
        // sees LoadFailed.
        layerContainer.currentState = LayerContainer.State.LoadFailed
        // A missing listener only skips the notification; the state change above always happens.
        layerContainer.onLayerLoadFail?.invoke()
    }
}
