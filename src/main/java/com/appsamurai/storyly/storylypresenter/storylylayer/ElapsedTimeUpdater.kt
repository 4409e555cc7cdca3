/*
 * Pushes one fixed timestamp, captured at construction, to every layer item view in a map.
 */
package com.appsamurai.storyly.storylypresenter.storylylayer

class ElapsedTimeUpdater(
    @JvmField val timestamp: Long
) : Function1<Map<*, LayerItemView>, Unit> {
    override fun invoke(map: Map<*, LayerItemView>) {
        // Keys are ignored, and an empty map updates nothing.
        map.forEach { (_, item) -> item.updateElapsedTime(timestamp) }
    }
}
