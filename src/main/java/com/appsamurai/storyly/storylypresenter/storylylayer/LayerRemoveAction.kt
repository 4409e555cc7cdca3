package com.appsamurai.storyly.storylypresenter.storylylayer

import com.appsamurai.storyly.data.LayerItem

/**
 * A class that represents the action to be executed when a layer is removed.
 * Invoking it releases the view of the relevant [LayerItem], removes it from the container and drops it from the map.
 *
 * @param layerItem The layer that is being removed.
 * @param layerContainer The layer container that holds the layer view.
 */
internal class LayerRemoveAction(
    private val layerItem: LayerItem,
    private val layerContainer: LayerContainer,
) : (MutableMap<String, LayerItemView>) -> Unit {

    /**
     * Releases and removes the view of the layerItem
     * provided in the [LayerRemoveAction] constructor.
     */
    override fun invoke(layersMap: MutableMap<String, LayerItemView>) {
        // Release happens before removing the view so the layer frees its resources while still
        // attached; an unknown id skips both steps.
        layersMap[layerItem.id]?.let {
            it.release()
            layerContainer.removeView(it)
        }

        // The map entry is dropped whether or not a view existed, keeping the map free of stale
        // ids.
        layersMap.remove(layerItem.id)
    }
}
