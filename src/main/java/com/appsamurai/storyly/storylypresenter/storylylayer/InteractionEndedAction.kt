package com.appsamurai.storyly.storylypresenter.storylylayer

/**
 * A class that represents the action to be executed when the interaction with a layer is ended.
 * Invoking it forwards the call to the respective listener.
 *
 * @param layerContainer The layer container that holds the listener.
 */
internal class InteractionEndedAction(private val layerContainer: LayerContainer) : () -> Unit {

    /**
     * Invokes the [LayerContainer.onUserInteractionEnded] callback, if set.
     */
    override fun invoke() {
        // When no listener is set, the call does nothing; the callback is read at invoke time, so
        // a later assignment is picked up.
        layerContainer.onUserInteractionEnded?.invoke()
    }
}
