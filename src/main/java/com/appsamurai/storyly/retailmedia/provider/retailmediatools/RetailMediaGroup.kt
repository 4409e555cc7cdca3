/*
 * Holds one retail media group's identifier with an optional title, icon URL and tracking token as
 * an immutable value.
 */
package com.appsamurai.storyly.retailmedia.provider.retailmediatools

/**
 * Equality and hashing compare all four fields, so two groups with the same identifier but
 * different tokens are unequal.
 */
internal data class RetailMediaGroup(
    val groupIdentifier: String,
    val title: String?,
    val iconUrl: String?,
    val trackingToken: String?,
) {
    /**
     * Prints every field, the tracking token included.
     */
    override fun toString(): String =
        "Group(groupIdentifier=$groupIdentifier, title=$title, iconUrl=$iconUrl, trackingToken=$trackingToken)"
}
