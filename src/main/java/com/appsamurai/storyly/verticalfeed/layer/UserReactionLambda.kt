/*
 * Relays a user reaction, with its optional layer, component, payload and product-hydration
 * callback, unchanged to the feed's onUserReaction handler.
 */
package com.appsamurai.storyly.verticalfeed.layer

import com.appsamurai.storyly.StoryComponent
import com.appsamurai.storyly.analytics.AnalyticsEvent
import com.appsamurai.storyly.data.LayerItem
import kotlinx.serialization.json.JsonObject

internal class UserReactionLambda(
    private val feed: VerticalFeedLayer
) : Function5<AnalyticsEvent, LayerItem?, StoryComponent?, JsonObject?, ((Any) -> Unit)?, Unit> {
    override fun invoke(
        analyticsEvent: AnalyticsEvent,
        layer: LayerItem?,
        layerComponent: StoryComponent?,
        payload: JsonObject?,
        hydrateProductsInteraction: ((Any) -> Unit)?
    ) {
        // The handler is looked up at call time rather than captured; a null handler makes the
        // call a silent no-op.
        feed.onUserReaction?.invoke(analyticsEvent, layer, layerComponent, payload, hydrateProductsInteraction)
    }
}
