package com.fentavio.storyly.verticalfeed.layer

import com.fentavio.storyly.StoryComponent
import com.fentavio.storyly.analytics.AnalyticsEvent
import com.fentavio.storyly.data.LayerItem
import kotlinx.serialization.json.JsonObject
import kotlin.jvm.functions.Function5

/**
 * Passes a reaction through to the layer's onUserReaction, looked up at call time.
 */
internal class ReactionEventForwarder(
    private val layer: VerticalFeedLayer
) : Function5<AnalyticsEvent, LayerItem?, StoryComponent?, JsonObject?, ((Any) -> Unit)?, Unit> {
    override fun invoke(
        event: AnalyticsEvent,
        item: LayerItem?,
        component: StoryComponent?,
        reaction: JsonObject?,
        meta: ((Any) -> Unit)?
    ) {
        // If onUserReaction is null, nothing happens.
        layer.onUserReaction?.invoke(event, item, component, reaction, meta)
    }
}
