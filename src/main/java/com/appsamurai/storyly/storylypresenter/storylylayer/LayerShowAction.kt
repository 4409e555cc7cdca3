package com.appsamurai.storyly.storylypresenter.storylylayer

/**
 * A class that represents the action to be executed when a layer is shown.
 * Invoking it calls the [LayerContainer.showLayer] function with the associated layerTarget.
 * @param layerContainer The layer container that shows the layer.
 * @param layerTarget The layer to show.
 */
internal class LayerShowAction(
    private val layerContainer: LayerContainer,
    private val layerTarget: ImageLayerView,
) : () -> Unit {

    /**
     * Calls the [LayerContainer.showLayer] function with the associated layerTarget.
     */
    override fun invoke() {
        // The flag marks this show as manually checked; the layer is bound at construction, so
        // each instance always shows the same target.
        layerContainer.showLayer(
            targetLayer = layerTarget,
            isManuallyChecked = true
        )
    }
}
