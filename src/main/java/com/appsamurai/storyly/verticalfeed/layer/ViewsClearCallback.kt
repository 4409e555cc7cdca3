/*
 * Calls clearLayer on every view in the map and leaves all the map entries in place.
 */
package com.appsamurai.storyly.verticalfeed.layer

import com.appsamurai.storyly.storylypresenter.storylylayer.LayerItemView

internal object ViewsClearCallback : (MutableMap<String, LayerItemView>) -> Unit {
    override fun invoke(values: MutableMap<String, LayerItemView>) {
        values.values.forEach { it.clearLayer() }
    }
}
