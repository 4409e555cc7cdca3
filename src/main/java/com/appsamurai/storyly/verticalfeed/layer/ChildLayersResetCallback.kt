/*
 * When invoked, calls resetLayer on each direct child of the owner that is a FrameLayer; all other
 * children are left untouched.
 */
package com.appsamurai.storyly.verticalfeed.layer

import androidx.core.view.children
import com.appsamurai.storyly.storylypresenter.storylylayer.FrameLayer

internal class ChildLayersResetCallback(
    private val owner: VerticalFeedLayer,
) : () -> Unit {
    override fun invoke() {
        owner.children.forEach { view ->
            if (view is FrameLayer) {
                view.resetLayer()
            }
        }
    }
}
