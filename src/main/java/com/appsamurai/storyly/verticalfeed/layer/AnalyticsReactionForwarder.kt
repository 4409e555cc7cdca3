/*
 * Forwards a user reaction (an analytics event with its optional layer item, story component, JSON
 * payload and callback) unchanged to the layer's onUserReaction handler.
 */
package com.appsamurai.storyly.verticalfeed.layer

import com.appsamurai.storyly.StoryComponent
import com.appsamurai.storyly.analytics.AnalyticsEvent
import com.appsamurai.storyly.data.LayerItem
import kotlinx.serialization.json.JsonObject
import kotlin.jvm.functions.Function5

internal class AnalyticsReactionForwarder(
    private val layer: VerticalFeedLayer
) : Function5<AnalyticsEvent, LayerItem?, StoryComponent?, JsonObject?, ((Any) -> Unit)?, Unit> {
    override fun invoke(
        event: AnalyticsEvent,
        item: LayerItem?,
        component: StoryComponent?,
        reaction: JsonObject?,
        meta: ((Any) -> Unit)?
    ) {
        // The safe call makes this a no-op while the layer has no handler set.
        layer.onUserReaction?.invoke(event, item, component, reaction, meta)
    }
}
