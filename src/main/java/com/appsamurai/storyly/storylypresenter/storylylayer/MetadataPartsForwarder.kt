/*
 * Callable that passes a list of Int and Float pairs to the container's onMetadataPartsReady, if
 * it is set.
 */
package com.appsamurai.storyly.storylypresenter.storylylayer

internal class MetadataPartsForwarder(private val layer: LayerContainer) : (List<Pair<Int, Float>>) -> Unit {
    override fun invoke(parts: List<Pair<Int, Float>>) {
        layer.onMetadataPartsReady?.invoke(parts)
    }
}
