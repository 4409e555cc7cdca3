/*
 * Removes one layer's view. It looks the view up by layer id, resets it, detaches it from the
 * owner and then drops the map entry. A missing id leaves the map and the owner unchanged.
 */
package com.appsamurai.storyly.verticalfeed.layer

import com.appsamurai.storyly.data.LayerItem
import com.appsamurai.storyly.storylypresenter.storylylayer.LayerItemView

internal class LayerRemovalCallback(
    private val layerItem: LayerItem,
    private val owner: VerticalFeedLayer,
) : (MutableMap<String, LayerItemView>) -> Unit {
    override fun invoke(values: MutableMap<String, LayerItemView>) {
        val layerItemView = values[layerItem.id]
        if (layerItemView != null) {
            layerItemView.reset()
            owner.removeView(layerItemView)
        }
        values.remove(layerItem.id)
    }
}
