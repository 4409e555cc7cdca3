/*
 * Wraps one retail media tracking call: execute suspends while the manager's StorylyRetailMedia,
 * created on first access, reports the event with its config and placement.
 */
package com.appsamurai.storyly.data.managers.processing

import com.appsamurai.storyly.retailmedia.config.STRRetailMediaConfig
import com.appsamurai.storyly.retailmedia.model.RetailMediaEvent

internal class TrackEventTask(
    private val manager: RetailMediaManager,
    private val event: RetailMediaEvent,
    private val config: STRRetailMediaConfig,
    private val placement: String
) {
    suspend fun execute() {
        manager.retailMedia.trackEvent(event, config, placement)
    }
}
