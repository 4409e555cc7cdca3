package com.fentavio.storyly.verticalfeed.layer

import com.fentavio.storyly.StoryComponent
import com.fentavio.storyly.analytics.AnalyticsEvent
import com.fentavio.storyly.data.LayerItem
import kotlinx.serialization.json.JsonObject
import kotlin.jvm.functions.Function5

/**
 * Relays reaction callbacks unchanged to the layer's onUserReaction handler.
 */
internal class ReactionCallbackForwarder(
    private val layer: VerticalFeedLayer
) : Function5<AnalyticsEvent, LayerItem?, StoryComponent?, JsonObject?, ((Any) -> Unit)?, Unit> {
    override fun invoke(
        event: AnalyticsEvent,
        item: LayerItem?,
        component: StoryComponent?,
        reaction: JsonObject?,
        meta: ((Any) -> Unit)?
    ) {
        // Skipped silently while the handler is null.
        layer.onUserReaction?.invoke(event, item, component, reaction, meta)
    }
}
