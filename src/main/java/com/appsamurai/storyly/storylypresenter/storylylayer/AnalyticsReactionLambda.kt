package com.appsamurai.storyly.storylypresenter.storylylayer

import com.appsamurai.storyly.StoryComponent
import com.appsamurai.storyly.analytics.AnalyticsEvent
import com.appsamurai.storyly.data.LayerItem
import kotlinx.serialization.json.JsonObject

/**
 * Lambda class forwarding to the onUserReaction callback of the LayerContainer class.
 *
 * It passes on the analytics event, the layer item, the story component and the custom data.
 *
 * @param presenter The LayerContainer instance that this lambda is attached to.
 */
class AnalyticsReactionLambda(
    private val presenter: LayerContainer
) : ((AnalyticsEvent, LayerItem?, StoryComponent?, JsonObject?, ((Any?) -> Unit)?) -> Unit) {
    /**
     * Passes all five arguments, including the optional onSuccess callback, to onUserReaction;
     * does nothing when that callback is null.
     */
    override fun invoke(
        analyticsEvent: AnalyticsEvent,
        layerItem: LayerItem?,
        storyComponent: StoryComponent?,
        data: JsonObject?,
        onSuccess: ((Any?) -> Unit)?
    ) {
        presenter.onUserReaction?.invoke(
            analyticsEvent,
            layerItem,
            storyComponent,
            data,
            onSuccess
        )
    }
}
