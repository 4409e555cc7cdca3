package com.appsamurai.storyly.storylypresenter.storylylayer

/**
 * An object that handles the layer views.
 * Invoking the object shows all the layer views.
 */
internal object LayerViewsHandlerAction : (MutableMap<String, LayerItemView>) -> Unit {

    /**
     * Shows all the layer views.
     */
    override fun invoke(layersMap: MutableMap<String, LayerItemView>) {
        // Every value in the map is shown; an empty map makes this a no-op.
        layersMap.values.forEach { it.show() }
    }
}
