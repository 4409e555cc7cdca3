/*
 * Callable that invokes the container's onUserInteractionEnded, doing nothing when it is null.
 */
package com.appsamurai.storyly.storylypresenter.storylylayer

internal class InteractionEndedForwarder(private val layer: LayerContainer) : () -> Unit {
    override fun invoke() {
        layer.onUserInteractionEnded?.invoke()
    }
}
