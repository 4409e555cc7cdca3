package com.telnetro.readingsystem.base

import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.readingsystem.exception.TelnetroException

/**
 * Both fetch methods report through callbacks instead of return values; callers should expect
 * exactly one of onSuccess or onError per call.
 */
interface SyncMediaTimeline {

    /**
     * ```
     * Retrieves a locator based upon a timeline position.
     * ```
     *
     * @param params the parameters necessary to perform this action
     * @param onSuccess a callback function called on success.
     * @param onError a callback function called on error
     */
    fun fetchLocator(params: SyncMediaTimelinePositionData, onSuccess: (SimpleLocatorData) -> Unit, onError: (error: TelnetroException) -> Unit)

    /**
     * ```
     * Retrieves a timeline position based upon a locator.
     * ```
     *
     * @param params the parameters necessary to perform this action
     * @param onSuccess a callback function called on success.
     * @param onError a callback function called on error
     */
    fun fetchTimelinePosition(
        params: SimpleLocatorData,
        onSuccess: (SyncMediaTimelinePositionData) -> Unit,
        onError: (error: TelnetroException) -> Unit
    )

    /**
     * ```
     * Approximate duration of the timeline.
     * ```
     *
     */
    val approximateDurationMs: Int

    /**
     * ```
     * List of media objects included in this timeline.
     * ```
     *
     */
    val mediaObjects: List<SyncMediaObjectData>

    /**
     * ```
     * Default locator URL (the URL if a locator character offset is not included).
     * ```
     *
     */
    val readerPublicationDefaultLocatorUrl: String

    /**
     * ```
     * List of segments included in this timeline.
     * ```
     *
     */
    val segments: List<SyncMediaSegmentData>

    /**
     * ```
     * Media format where the timeline came from.
     * ```
     */
    val syncMediaFormat: SyncMediaFormat

}
