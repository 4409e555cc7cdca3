/*
 * Forwards a user reaction, with its event, layer item, component, reaction data and callback, to
 * the layer's onUserReaction listener.
 */
package com.appsamurai.storyly.verticalfeed.layer

import com.appsamurai.storyly.StoryComponent
import com.appsamurai.storyly.analytics.AnalyticsEvent
import com.appsamurai.storyly.data.LayerItem
import kotlinx.serialization.json.JsonObject
import kotlin.jvm.functions.Function5

internal class UserReactionForwarder(
    private val layer: VerticalFeedLayer
) : Function5<AnalyticsEvent, LayerItem?, StoryComponent?, JsonObject?, ((Any) -> Unit)?, Unit> {
    override fun invoke(
        event: AnalyticsEvent,
        item: LayerItem?,
        component: StoryComponent?,
        reaction: JsonObject?,
        meta: ((Any) -> Unit)?
    ) {
        // The listener is read at each call; while none is set, the reaction is dropped and meta
        // is never invoked from here.
        layer.onUserReaction?.invoke(event, item, component, reaction, meta)
    }
}
