/*
 * Fetches retail ads in two rounds through a caller-supplied network function and turns them into
 * media items. fetchMedia first asks for the placement's ad groups and keeps only those whose
 * group identifier appears in the request topics. It then requests each kept group's ads
 * concurrently and maps them to video or image items tagged with that group's data. Both request
 * kinds share one header builder and one JSON parser, and both read the ads from data.ads in the
 * response. A failure while fetching or mapping one group's ads yields an empty list for that
 * group only.
 */
package com.appsamurai.storyly.retailmedia.provider.retailmediatools

import com.appsamurai.storyly.log.StorylyLogger
import com.appsamurai.storyly.retailmedia.config.STRRetailMediaToolsConfig
import com.appsamurai.storyly.retailmedia.model.RetailImageMediaItem
import com.appsamurai.storyly.retailmedia.model.RetailMediaItem
import com.appsamurai.storyly.retailmedia.model.RetailMediaRequest
import com.appsamurai.storyly.retailmedia.model.RetailVideoMediaItem
import com.appsamurai.storyly.retailmedia.network.RetailMediaProviderRequest
import com.appsamurai.storyly.util.serialization.asJsonArray
import com.appsamurai.storyly.util.serialization.asJsonObject
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

internal class RetailMediaToolsProvider {
    /**
     * Shared by both fetch methods to parse raw response strings into JSON elements.
     */
    val json =
        Json {
            ignoreUnknownKeys = true
        }

    suspend fun fetchMedia(
        request: RetailMediaRequest,
        networkClient: suspend (RetailMediaProviderRequest) -> String,
    ): List<RetailMediaItem> {
        // Only the retail media tools config is accepted; any other config logs a warning and
        // returns an empty list without any network call.
        val retailMediaConfig = request.config as? STRRetailMediaToolsConfig
            ?: run {
                StorylyLogger.warning("RetailMediaToolsProvider.fetchMedia failed cast config to STRRetailMediaToolsConfig")
                return listOf()
            }
        // A set gives fast membership checks per group, and duplicate topics collapse. Exceptions
        // thrown by fetchAdGroups are not caught here and reach the caller.
        val topics = request.topics.toSet()
        val adGroups = fetchAdGroups(retailMediaConfig, networkClient)
            .filter { topics.contains(it.groupIdentifier) }
        // coroutineScope returns only after every async child finishes. awaitAll keeps results in
        // adGroups order, so flattening yields group order, then ad order within each group. For
        // example, group A with 2 ads and group B with 1 ad give [A1, A2, B1] whichever request
        // finishes first.
        return coroutineScope {
            adGroups.map { adGroup ->
                async {
                    // Isolates each group, so an exception in its request, parsing or mapping is
                    // logged with the group id and contributes an empty list.
                    runCatching {
                        fetchAdsForGroup(retailMediaConfig, adGroup.groupIdentifier, networkClient)
                            .toMediaItems(adGroup)
                    }.getOrElse {
                        StorylyLogger.warning("RetailMediaToolsProvider.fetchMedia failed for groupId:${adGroup.groupIdentifier}. ${it.message}")
                        listOf()
                    }
                }
            }.awaitAll().flatten()
        }
    }

    /**
     * shopper_key and session_key are added to the body only when non-null. If the response has no
     * data.ads array, the result is empty. Ads that are not objects or lack
     * custom_parameters.groupID are dropped. Title, icon URL (creatives.previewImage.url) and
     * tracking token may each be null.
     */
    suspend fun fetchAdGroups(
        config: STRRetailMediaToolsConfig,
        networkClient: suspend (RetailMediaProviderRequest) -> String
    ): List<RetailMediaGroup> {
        val body = buildJsonObject {
            put("placement_id", config.placementId)
            put("store_key", config.storeKey)
            config.shopperKey?.let { put("shopper_key", it) }
            config.sessionKey?.let { put("session_key", it) }
        }.toString()

        val providerRequest = RetailMediaProviderRequest(
            urlString = config.url,
            httpMethod = 1,
            headers = buildHeaders(config),
            httpBody = body
        )

        val responseString = networkClient(providerRequest)
        val responseJson = json.parseToJsonElement(responseString).asJsonObject
        val ads = responseJson?.get("data")?.asJsonObject?.get("ads")?.asJsonArray
            ?: return emptyList()

        return ads.mapNotNull { adElement ->
            val obj = runCatching { adElement.asJsonObject }.getOrNull() ?: return@mapNotNull null
            val customParams = obj.getJsonObjectOrNull("custom_parameters")
            val creatives = obj.getJsonObjectOrNull("creatives")
            val groupId = customParams?.getStringOrNull("groupID") ?: return@mapNotNull null
            RetailMediaGroup(
                groupIdentifier = groupId,
                title = customParams.getStringOrNull("title"),
                iconUrl = creatives?.getJsonObjectOrNull("previewImage")?.getStringOrNull("url"),
                trackingToken = obj.getStringOrNull("tracking_token")
            )
        }
    }

    /**
     * The request body matches fetchAdGroups but uses storyPlacementId and adds
     * custom_targeting.groupId, which scopes the request to one group's ads.
     */
    private suspend fun fetchAdsForGroup(
        config: STRRetailMediaToolsConfig,
        groupId: String,
        networkClient: suspend (RetailMediaProviderRequest) -> String
    ): List<Story> {
        val body = buildJsonObject {
            put("placement_id", config.storyPlacementId)
            put("store_key", config.storeKey)
            config.shopperKey?.let { put("shopper_key", it) }
            config.sessionKey?.let { put("session_key", it) }
            putJsonObject("custom_targeting") {
                put("groupId", groupId)
            }
        }.toString()

        val providerRequest = RetailMediaProviderRequest(
            urlString = config.url,
            httpMethod = 1,
            headers = buildHeaders(config),
            httpBody = body
        )

        val responseString = networkClient(providerRequest)
        val responseJson = json.parseToJsonElement(responseString).asJsonObject
        val ads = responseJson?.get("data")?.asJsonObject?.get("ads")?.asJsonArray
            ?: return emptyList()

        return ads.mapNotNull { adElement ->
            val obj = runCatching { adElement.asJsonObject }.getOrNull() ?: return@mapNotNull null
            val customParams = obj.getJsonObjectOrNull("custom_parameters")
            val creatives = obj.getJsonObjectOrNull("creatives")
            val bgImage = creatives?.getJsonObjectOrNull("backgroundImage")?.getStringOrNull("url")
            val bgVideo = creatives?.getJsonObjectOrNull("backgroundVideo")?.getStringOrNull("url")
            // Drops ads that have neither a non-blank background image URL nor a non-blank video
            // URL.
            if (bgImage.isNullOrBlank() && bgVideo.isNullOrBlank()) return@mapNotNull null
            // Priority arrives as a string. A missing or non-numeric priority becomes
            // Int.MAX_VALUE and sorts last. For example, priorities "2", absent and "1" end up in
            // the order 1, 2, absent. The sort is stable, so equal priorities keep their response
            // order.
            Story(
                backgroundImageUrl = bgImage,
                backgroundVideoUrl = bgVideo,
                ctaText = customParams?.getStringOrNull("ctaText"),
                ctaLink = customParams?.getStringOrNull("link"),
                ctaColorPrimary = customParams?.getStringOrNull("ctaColorPrimary"),
                ctaColorSecondary = customParams?.getStringOrNull("ctaColorSecondary"),
                order = customParams?.getStringOrNull("priority")?.toIntOrNull() ?: Int.MAX_VALUE,
                trackingToken = obj.getStringOrNull("tracking_token")
            )
        }.sortedWith(compareBy { it.order })
    }

    /**
     * When both URLs are present the video wins. Each item copies the ad's CTA fields and carries
     * the group's title, icon, identifier and both tracking tokens.
     */
    private fun List<Story>.toMediaItems(adGroup: RetailMediaGroup): List<RetailMediaItem> {
        var invalidCount = 0
        val mediaItems = mapNotNull { ad ->
            when {
                !ad.backgroundVideoUrl.isNullOrBlank() -> {
                    RetailVideoMediaItem(
                        videoUrl = ad.backgroundVideoUrl,
                        orientationConfigs = null,
                        ctaLink = ad.ctaLink,
                        ctaText = ad.ctaText,
                        ctaPrimaryColor = ad.ctaColorPrimary,
                        ctaSecondaryColor = ad.ctaColorSecondary,
                        groupIconUrl = adGroup.iconUrl,
                        groupTitle = adGroup.title,
                        groupIdentifier = adGroup.groupIdentifier,
                        adTrackingToken = ad.trackingToken,
                        groupTrackingToken = adGroup.trackingToken
                    )
                }

                !ad.backgroundImageUrl.isNullOrBlank() -> {
                    RetailImageMediaItem(
                        imageUrl = ad.backgroundImageUrl,
                        ctaLink = ad.ctaLink,
                        ctaText = ad.ctaText,
                        ctaPrimaryColor = ad.ctaColorPrimary,
                        ctaSecondaryColor = ad.ctaColorSecondary,
                        groupIconUrl = adGroup.iconUrl,
                        groupTitle = adGroup.title,
                        groupIdentifier = adGroup.groupIdentifier,
                        adTrackingToken = ad.trackingToken,
                        groupTrackingToken = adGroup.trackingToken

                    )
                }

                else -> {
                    // Ads without either URL are counted and reported in a single warning after
                    // mapping, rather than one warning per ad.
                    invalidCount++
                    null
                }
            }
        }
        if (invalidCount > 0) StorylyLogger.warning("RetailMediaToolsProvider.mapStoriesToMediaItems invalid ads count:$invalidCount. Missing both backgroundVideoUrl and backgroundImageUrl.")
        return mediaItems
    }

    /**
     * Both request kinds send these headers, with the access token passed as a bearer token.
     */
    fun buildHeaders(config: STRRetailMediaToolsConfig): Map<String, String> = mapOf(
        "Authorization" to "Bearer ${config.accessToken}",
        "Content-Type" to "application/json"
    )
}
