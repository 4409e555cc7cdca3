package com.appsamurai.storyly.storylypresenter.storylylayer

import androidx.core.view.children

/**
 * A class that handles the child layers.
 * Invoking it refreshes every child of the container that is a [FrameLayer].
 */
internal class ChildLayerRefreshAction(val layerContainer: LayerContainer) : () -> Unit {

    /**
     * Refreshes every child of the container that is a [FrameLayer].
     */
    override fun invoke() {
        // Only direct children are visited; children that are not a FrameLayer are skipped, and
        // nested frames are not reached.
        layerContainer.children.forEach {
            if (it is FrameLayer) it.refresh()
        }
    }
}
