/*
 * Passes one fixed time value to every layer view in a map, ignoring the keys; an empty map does
 * nothing.
 */
package com.appsamurai.storyly.verticalfeed.layer

import com.appsamurai.storyly.storylypresenter.storylylayer.LayerItemView

internal class ApplyDurationLambda(private val time: Long) : Function1<MutableMap<*, LayerItemView>, Unit> {
    override fun invoke(layers: MutableMap<*, LayerItemView>) {
        layers.values.forEach { layer ->
            layer.applyDuration(time)
        }
    }
}
