/*
 * Passes each user reaction, with its event, layer item, component, payload and result callback,
 * unchanged to the container's onUserReaction listener.
 */
package com.appsamurai.storyly.storylypresenter.storylylayer

import com.appsamurai.storyly.StoryComponent
import com.appsamurai.storyly.analytics.AnalyticsEvent
import com.appsamurai.storyly.data.LayerItem
import kotlinx.serialization.json.JsonObject

internal class UserReactionForwarder(private val layer: LayerContainer) : (
    AnalyticsEvent,
    LayerItem?,
    StoryComponent?,
    JsonObject?,
    ((String?) -> Unit)?,
) -> Unit {
    override fun invoke(
        analyticsEvent: AnalyticsEvent,
        layerItem: LayerItem?,
        storyComponent: StoryComponent?,
        payload: JsonObject?,
        onResult: ((String?) -> Unit)?,
    ) {
        // The listener is read at each call; while none is set, the reaction is dropped and
        // onResult is never called from here.
        layer.onUserReaction?.invoke(analyticsEvent, layerItem, storyComponent, payload, onResult)
    }
}
