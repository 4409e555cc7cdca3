/*
 * Turns a five-argument reaction callback into a class that passes every argument unchanged to the
 * feed's onUserReaction handler.
 */
package com.appsamurai.storyly.verticalfeed.layer

import com.appsamurai.storyly.StoryComponent
import com.appsamurai.storyly.analytics.AnalyticsEvent
import com.appsamurai.storyly.data.LayerItem
import kotlinx.serialization.json.JsonObject

internal class UserReactionForwardLambda(
    private val feed: VerticalFeedLayer
) : Function5<AnalyticsEvent, LayerItem?, StoryComponent?, JsonObject?, ((Any) -> Unit)?, Unit> {
    override fun invoke(
        analyticsEvent: AnalyticsEvent,
        layer: LayerItem?,
        layerComponent: StoryComponent?,
        payload: JsonObject?,
        hydrateProductsInteraction: ((Any) -> Unit)?
    ) {
        // The handler is read on each call, so a later replacement takes effect; when it is null,
        // the reaction is dropped.
        feed.onUserReaction?.invoke(analyticsEvent, layer, layerComponent, payload, hydrateProductsInteraction)
    }
}
