/*
 * Supplies an analytics callback that accepts any event, story and payload, including nulls, and
 * returns Unit without reading them or doing anything else.
 */
package com.appsamurai.storyly.verticalfeed.core

import com.appsamurai.storyly.analytics.AnalyticsEvent
import com.appsamurai.storyly.data.Story2
import kotlinx.serialization.json.JsonObject

/**
 * Default analytics implementation that simply drops the event.
 */
internal object NoOpAnalyticsHandler : (
    analyticsEvent: AnalyticsEvent,
    story: Story2?,
    payload: JsonObject?
) -> Unit {

    override fun invoke(
        analyticsEvent: AnalyticsEvent,
        story: Story2?,
        payload: JsonObject?
    ) = Unit

}
