/*
 * Tracks the list view's size and bar styling and turns them into a GroupListState made of a size
 * and a scale ratio. Each update flags a change when the size or styling differs or the last size
 * was not applied. It then may fill zero dimensions from the screen's safe frame, derives the
 * ratio and reports it through onSizeChanged, whose result is kept for later calls.
 */
package com.appsamurai.storyly.storylylist

import com.appsamurai.storyly.StoryGroupListOrientation
import com.appsamurai.storyly.config.STRConfig
import com.appsamurai.storyly.data.BarItemStyling
import com.appsamurai.storyly.util.getScreenRect
import kotlin.math.round
import kotlin.properties.Delegates

internal class StoryGroupSizeCalculator {

    // A dimension set to zero is marked so that it is later derived from the screen size.
    private val sizeDelegate = Delegates.observable(Size.UNSET) { _, oldValue, newValue ->
        if (storylyViewSize.width == 0f) {
            isWidthUnset = true
        }
        if (storylyViewSize.height == 0f) {
            isHeightUnset = true
        }
    }

    fun update(
        config: STRConfig,
        newData: BarItemStyling?,
        newSize: Size,
        animate: Boolean,
    ) {
        var changed = false
        // An unapplied size forces recomputation even when it is unchanged.
        if (storylyViewSize != newSize || !isSizeApplied) {
            storylyViewSize = newSize
            changed = true
        }

        val isSameData = storyData == newData
        if (!isSameData) {
            changed = true
        }
        storyData = newData

        if (changed) {
            val old = currentSize
            var state: GroupListState? = null
            val ratio: Float? = run {
                newData?.let {
                    // For example, itemHeight 80 over screenHeight 800 on a safe frame 1600 high
                    // gives an unset height of 160.
                    if (it.itemWidth != null && it.itemHeight != null && it.screenWidth != null && it.screenHeight != null) {
                        val cellWidthRatio = it.itemWidth / it.screenWidth
                        val cellHeightRatio = it.itemHeight / it.screenHeight

                        val safeFrame = getScreenRect()

                        storylyViewSize = Size(
                            width = round(if (isWidthUnset) safeFrame.width() * cellWidthRatio else storylyViewSize.width),
                            height = round(if (isHeightUnset) safeFrame.height() * cellHeightRatio else storylyViewSize.height)
                        )
                    }

                    // Vertical lists scale by width and others by height: a height of 160 over
                    // itemHeight 80 gives a ratio of 2.
                    if (it.itemWidth != null && it.itemHeight != null) {
                        if (config.orientation == StoryGroupListOrientation.Vertical) {
                            storylyViewSize.width / it.itemWidth
                        } else {
                            storylyViewSize.height / it.itemHeight
                        }
                    } else {
                        null
                    }
                }
            }

            if (ratio == null) {
                currentSize = null
            } else {
                currentSize = storylyViewSize
                state = GroupListState(storylyViewSize, ratio)
            }

            // A missing callback counts as failure, and resetting to UNSET means the next computed
            // size is compared against UNSET.
            if ((old != currentSize) || !isSameData) {
                val success = onSizeChanged?.invoke(state, animate) ?: false
                if (success) {
                    isSizeApplied = true
                } else {
                    isSizeApplied = false
                    currentSize = Size.UNSET
                }
            }
        }
    }

    /**
     * Gets the new state, or null when no ratio is known, and returns whether the size was
     * applied.
     */
    internal var onSizeChanged: ((state: GroupListState?, isInitial: Boolean) -> Boolean)? = null

    private var isSizeApplied: Boolean = false
    private var storyData: BarItemStyling? = null
    private var currentSize: Size? = Size.UNSET
    private var storylyViewSize: Size by sizeDelegate
    private var isWidthUnset = false
    private var isHeightUnset = false

}
