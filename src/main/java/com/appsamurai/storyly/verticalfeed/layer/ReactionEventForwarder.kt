/*
 * Relays a reaction event to the layer: all five arguments, including the nullable item,
 * component, JSON reaction and callback, go unchanged to the layer's onUserReaction.
 */
package com.appsamurai.storyly.verticalfeed.layer

import com.appsamurai.storyly.StoryComponent
import com.appsamurai.storyly.analytics.AnalyticsEvent
import com.appsamurai.storyly.data.LayerItem
import kotlinx.serialization.json.JsonObject
import kotlin.jvm.functions.Function5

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
        // The handler is read at call time, so a handler set or cleared later takes effect; a null
        // handler ignores the event.
        layer.onUserReaction?.invoke(event, item, component, reaction, meta)
    }
}
