package com.telnetro.readingsystem.base

import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.readingsystem.exception.TelnetroException

/**
 * Maps between page indexes, timeline positions and locators.
 */
interface PageProgressionTimeline {
    /**
     * The kind of page progression in the reader view.
     */
    val timelineType: PageProgressionTimelineType

    /**
     * The total number of available pages.
     */
    val totalNumberOfPages: Int

    /**
     * The currently visible range of the page progression timeline.
     */
    val visibleTimelineRange: PageProgressionTimelineRangeData

    /**
     * Fetches the [SimpleLocatorData] for a given [PageProgressionTimelinePositionData].
     */
    fun fetchLocatorFromPosition(position: PageProgressionTimelinePositionData, onSuccess: (SimpleLocatorData?) -> Unit, onError: (TelnetroException) -> Unit)

    /**
     * Fetches the [SimpleLocatorData] for a given [pageIndex].
     */
    fun fetchLocatorFromPageIndex(pageIndex: Int, onSuccess: (SimpleLocatorData?) -> Unit, onError: (TelnetroException) -> Unit)

    /**
     * Fetches the [PageProgressionTimelinePositionData] for a given [SimpleLocatorData].
     */
    fun fetchPositionFromLocator(locator: SimpleLocatorData, onSuccess: (PageProgressionTimelinePositionData?) -> Unit, onError: (TelnetroException) -> Unit)
}
