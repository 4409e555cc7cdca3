package com.appsamurai.storyly.storylypresenter.storylylayer

/** Lambda class for seeking layers in a map. */
internal class SeekLayersLambda(private val seekTime: Long) : ((Map<*, LayerItemView>) -> Unit) {
    override fun invoke(layers: Map<*, LayerItemView>) {
        // Every layer view seeks to the same seekTime.
        layers.forEach { (_, layer) -> layer.seek(seekTime) }
    }
}
