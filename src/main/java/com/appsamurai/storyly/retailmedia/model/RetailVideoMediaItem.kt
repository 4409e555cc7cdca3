/*
 * Describes a video retail media item: a required video URL and optional thumbnail, plus the CTA,
 * group, topic and tracking fields it shares with other retail media items.
 */
package com.appsamurai.storyly.retailmedia.model

/**
 * Each overridden property is also passed to the RetailMediaItem constructor under the same name,
 * so the base class holds the same values as this data class.
 */
internal data class RetailVideoMediaItem(
    val videoUrl: String,
    val thumbnailUrl: String?,
    override val ctaLink: String?,
    override val ctaText: String?,
    override val ctaColorPrimary: String?,
    override val ctaColorSecondary: String?,
    override val groupIconUrl: String?,
    override val groupTitle: String?,
    override val topic: String?,
    override val trackingToken: String?,
    override val groupTrackingToken: String?
) : RetailMediaItem(
    ctaLink = ctaLink,
    ctaText = ctaText,
    ctaColorPrimary = ctaColorPrimary,
    ctaColorSecondary = ctaColorSecondary,
    groupIconUrl = groupIconUrl,
    groupTitle = groupTitle,
    topic = topic,
    trackingToken = trackingToken,
    groupTrackingToken = groupTrackingToken
)
