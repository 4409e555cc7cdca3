/*
 * Stateless object that calls release on every layer view in a map; an empty map does nothing.
 */
package com.appsamurai.storyly.verticalfeed.layer

import com.appsamurai.storyly.storylypresenter.storylylayer.LayerItemView

internal object ReleaseLayersLambda : Function1<MutableMap<*, LayerItemView>, Unit> {
    override fun invoke(layers: MutableMap<*, LayerItemView>) {
        layers.values.forEach { layer ->
            layer.release()
        }
    }
}
