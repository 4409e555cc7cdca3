/*
 * Fetches retail media ads for a list of topics and reports ad events, running both on the given
 * dispatcher, which is Dispatchers.IO by default. The config picks a provider, and that provider
 * sends its requests through one shared network client. getMedia returns ads grouped by topic as
 * Success, or returns Fail; trackEvent returns nothing and only logs its failures.
 */
package com.appsamurai.storyly.retailmedia

import android.content.Context
import com.appsamurai.storyly.log.StorylyLogger
import com.appsamurai.storyly.retailmedia.config.STRRetailMediaConfig
import com.appsamurai.storyly.retailmedia.config.STRRetailMediaToolsConfig
import com.appsamurai.storyly.retailmedia.model.RetailMediaAdsResult
import com.appsamurai.storyly.retailmedia.model.RetailMediaEvent
import com.appsamurai.storyly.retailmedia.model.RetailMediaRequest
import com.appsamurai.storyly.retailmedia.network.RetailMediaNetworkClient
import com.appsamurai.storyly.retailmedia.provider.retailmediatools.RetailMediaToolsAnalyticsProvider
import com.appsamurai.storyly.retailmedia.provider.retailmediatools.RetailMediaToolsProvider
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

public class StorylyRetailMedia(
    context: Context,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) {
    private val networkClient = RetailMediaNetworkClient(context.applicationContext)

    public suspend fun getMedia(
        requests: List<String>,
        config: STRRetailMediaConfig,
    ): RetailMediaAdsResult = withContext(ioDispatcher) {
        val provider = when (config) {
            is STRRetailMediaToolsConfig -> RetailMediaToolsProvider()
        }

        val request = RetailMediaRequest(
            config = config,
            topics = requests,
        )

        try {
            val items = provider.fetchMedia(request, networkClient::sendRequest)

            // Items with a null or empty topic are dropped, and the rest are grouped by topic in
            // their original order; for example, topics a, b, a give a→[1st, 3rd] and b→[2nd].
            val groupedItems = items
                .mapNotNull { item ->
                    val topic = item.topic?.takeIf { it.isNotEmpty() } ?: return@mapNotNull null
                    topic to item
                }
                .groupBy(keySelector = { it.first }, valueTransform = { it.second })

            RetailMediaAdsResult.Success(ads = groupedItems)
        } catch (throwable: Throwable) {
            // Any throwable thrown inside the try becomes a Fail, and a null message falls back to
            // the fixed text.
            RetailMediaAdsResult.Fail(
                message = throwable.message ?: "Failed to fetch retail media ads."
            )
        }
    }

    public suspend fun trackEvent(
        event: RetailMediaEvent,
        config: STRRetailMediaConfig,
        trackingToken: String? = null,
    ): Unit = withContext(ioDispatcher) {
        try {
            val analyticsRequest = when (config) {
                is STRRetailMediaToolsConfig -> RetailMediaToolsAnalyticsProvider().createAnalyticsRequest(
                    event = event,
                    config = config,
                    trackingToken = trackingToken,
                )
            }
            // A null request means the provider could not build one, so the event is logged and
            // nothing is sent.
            if (analyticsRequest == null) {
                StorylyLogger.error("Failed to create analytics request for event: ${event.name}")
                return@withContext
            }
            networkClient.sendRequest(analyticsRequest)
        } catch (throwable: Throwable) {
            // Errors are only logged, and StorylyLogger prints them only when its level allows
            // errors.
            StorylyLogger.error("Failed to track retail media event: ${event.name}. ${throwable.message}")
        }
    }
}
