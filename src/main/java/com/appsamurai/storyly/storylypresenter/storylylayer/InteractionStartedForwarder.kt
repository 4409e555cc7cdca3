/*
 * Callable that invokes the container's onUserInteractionStarted, doing nothing when it is null.
 */
package com.appsamurai.storyly.storylypresenter.storylylayer

internal class InteractionStartedForwarder(private val layer: LayerContainer) : () -> Unit {
    override fun invoke() {
        layer.onUserInteractionStarted?.invoke()
    }
}
