/*
 * Passes each user reaction straight through to the layer's current onUserReaction handler: an
 * analytics event plus optional layer item, story component, JSON payload and callback, with no
 * argument changed.
 */
package com.appsamurai.storyly.verticalfeed.layer

import com.appsamurai.storyly.StoryComponent
import com.appsamurai.storyly.analytics.AnalyticsEvent
import com.appsamurai.storyly.data.LayerItem
import kotlinx.serialization.json.JsonObject
import kotlin.jvm.functions.Function5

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
        // If no handler is set, the call is skipped and the reaction is dropped.
        layer.onUserReaction?.invoke(event, item, component, reaction, meta)
    }
}
