package com.appsamurai.storyly.storylypresenter.storylylayer

import com.appsamurai.storyly.StoryComponent
import com.appsamurai.storyly.analytics.AnalyticsEvent
import com.appsamurai.storyly.data.LayerItem
import kotlinx.serialization.json.JsonObject

/**
 * Lambda class forwarding to the onUserReaction callback of the LayerContainer class.
 *
 * @param presenter The LayerContainer instance that this lambda is attached to.
 */
class ReactionAnalyticsLambda(
    private val presenter: LayerContainer
) : ((AnalyticsEvent, LayerItem?, StoryComponent?, JsonObject?, ((Any?) -> Unit)?) -> Unit) {
    override fun invoke(
        analyticsEvent: AnalyticsEvent,
        layerItem: LayerItem?,
        storyComponent: StoryComponent?,
        data: JsonObject?,
        onSuccess: ((Any?) -> Unit)?
    ) {
        // Does nothing when onUserReaction is null; the arguments are passed through unchanged.
        presenter.onUserReaction?.invoke(
            analyticsEvent,
            layerItem,
            storyComponent,
            data,
            onSuccess
        )
    }
}
