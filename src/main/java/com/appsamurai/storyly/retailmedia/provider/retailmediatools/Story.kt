package com.appsamurai.storyly.retailmedia.provider.retailmediatools

/**
 * Every field but order may be null; order alone decides sorting in OrderComparator.
 */
internal data class Story(
    // images to show
    val backgroundImageUrl: String?,
    // video url if present
    val backgroundVideoUrl: String?,
    // the text for call to action
    val ctaText: String?,
    // the link for call to action
    val ctaLink: String?,
    // primary color
    val ctaColorPrimary: String?,
    // secondary color
    val ctaColorSecondary: String?,
    val order: Int,
    val trackingToken: String?
)
