/*
 * Turns a retail media event into a tracking URL request for the retail-media-tools analytics
 * service. createAnalyticsRequest checks that the config has the tools type and that a token
 * exists, logging and returning null if either check fails. It then appends an event-specific path
 * segment and the token to the configured analytics URL.
 */
package com.appsamurai.storyly.retailmedia.provider.retailmediatools

import android.net.Uri
import com.appsamurai.storyly.log.Logger
import com.appsamurai.storyly.retailmedia.config.STRRetailMediaConfig
import com.appsamurai.storyly.retailmedia.config.STRRetailMediaToolsConfig
import com.appsamurai.storyly.retailmedia.model.RetailMediaEvent
import com.appsamurai.storyly.retailmedia.network.RetailMediaProviderRequest
import kotlin.collections.emptyMap

internal class RetailMediaToolsAnalyticsProvider {
    internal fun createAnalyticsRequest(
        event: RetailMediaEvent,
        config: STRRetailMediaConfig,
        trackingToken: String?
    ): RetailMediaProviderRequest? {
        // The cast yields null for any other STRRetailMediaConfig subtype; the shadowing name
        // gives the rest of the method the narrowed type with analyticsUrl.
        val config = config as? STRRetailMediaToolsConfig
        if (config == null) {
            Logger.Companion.error("RetailMediaToolsAnalyticsProvider.createAnalyticsRequest failed cast config to STRRetailMediaToolsConfig")
            return null
        }

        // Whitespace-only tokens are rejected too, so "  " never reaches the query string.
        if (trackingToken.isNullOrBlank()) {
            Logger.Companion.error("RetailMediaToolsAnalyticsProvider.createAnalyticsRequest missing tracking token for event: ${event.name}")
            return null
        }

        // Clicks go to the click endpoint, views and impressions to the tracking pixel
        val endpoint = when (event) {
            RetailMediaEvent.STORY_CLICK, RetailMediaEvent.GROUP_CLICK -> "c"
            RetailMediaEvent.STORY_VIEWED, RetailMediaEvent.GROUP_IMPRESSION -> "i.gif"
        }

        val uri = Uri.parse(config.analyticsUrl)
        // For example, a base URL ending in /track with a click and token "ab" becomes
        // .../track/c?t=ab; appendQueryParameter percent-encodes the token.
        val url = uri.buildUpon()
            .appendPath(endpoint)
            .appendQueryParameter("t", trackingToken)
            .build()
            .toString()
        return RetailMediaProviderRequest(url, 0, emptyMap(), null)
    }
}
