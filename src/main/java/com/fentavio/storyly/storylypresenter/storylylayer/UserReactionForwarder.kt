package com.fentavio.storyly.storylypresenter.storylylayer

import com.fentavio.storyly.StoryComponent
import com.fentavio.storyly.analytics.AnalyticsEvent
import com.fentavio.storyly.data.LayerItem
import kotlinx.serialization.json.JsonObject

/**
 * Passes every argument through unchanged, including onResult. Without an onUserReaction handler
 * the call does nothing, and onResult is never invoked.
 */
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
        layer.onUserReaction?.invoke(analyticsEvent, layerItem, storyComponent, payload, onResult)
    }
}
