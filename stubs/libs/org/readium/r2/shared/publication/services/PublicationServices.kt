// Stand-in for Readium's publication services (Readium is not served): rights and positions of a
// publication.
@file:JvmName("PublicationServices")

package org.readium.r2.shared.publication.services

import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.util.Error

/** True when the publication could not be unlocked, so its content cannot be shown. */
val Publication.isRestricted: Boolean
    get() = findService(ContentProtectionService::class)?.isRestricted ?: false

/** Why the publication is restricted, or null. */
val Publication.protectionError: Error?
    get() = findService(ContentProtectionService::class)?.error

/**
 * One position per resource of the reading order, numbered from 1, since the stand-in does not
 * paginate resources.
 */
suspend fun Publication.positions(): List<Locator> =
    readingOrder.mapIndexed { index, link ->
        Locator(
            href = link.href,
            mediaType = link.mediaType ?: "",
            title = link.title,
            locations = Locator.Locations(
                progression = 0.0,
                position = index + 1,
                totalProgression = if (readingOrder.isEmpty()) 0.0 else index.toDouble() / readingOrder.size
            )
        )
    }
