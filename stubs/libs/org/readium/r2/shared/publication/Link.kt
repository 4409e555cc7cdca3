// Stand-in for Readium's org.readium.r2.shared.publication.Link (Readium is not served).
package org.readium.r2.shared.publication

import org.readium.r2.shared.util.Url

/**
 * A link to a resource of a publication, such as a table of contents entry, with its nested
 * entries in [children].
 */
data class Link(
    val href: Url,
    val mediaType: String? = null,
    val title: String? = null,
    val children: List<Link> = emptyList()
)
