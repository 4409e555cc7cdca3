// Stand-in for Readium's org.readium.r2.shared.publication.Publication (Readium is not served): the
// parts of an opened publication the reader screens read.
package org.readium.r2.shared.publication

import kotlin.reflect.KClass
import org.readium.r2.shared.util.Error
import org.readium.r2.shared.util.Url

/** Builds a service of a publication from its [Publication.Service.Context]; null for none. */
typealias ServiceFactory = (Publication.Service.Context) -> Publication.Service?

/**
 * An opened publication: its [metadata], the [readingOrder] of its resources and its
 * [tableOfContents].
 */
class Publication(
    val metadata: Metadata,
    val readingOrder: List<Link> = emptyList(),
    val tableOfContents: List<Link> = emptyList(),
    internal val lockError: Error? = null
) {

    /**
     * The title and identifier of a publication.
     */
    data class Metadata(val identifier: String? = null, val title: String? = null)

    /**
     * A service attached to a publication, such as its content protection.
     */
    interface Service {

        /**
         * What a service is built from; the stand-in builds no publication, so it holds nothing.
         */
        class Context internal constructor()
    }

    /**
     * The parts a publication is built from, which content protections may change before it is
     * built.
     */
    class Builder(val servicesBuilder: ServicesBuilder = ServicesBuilder())

    /**
     * The factories of the services a publication will hold, one per service type.
     */
    class ServicesBuilder {
        internal val factories: MutableMap<KClass<*>, ServiceFactory> = mutableMapOf()
    }

    /** The first link, in the reading order or the table of contents, with this href. */
    fun linkWithHref(href: Url): Link? =
        (readingOrder + tableOfContents.flatMap { listOf(it) + it.children })
            .firstOrNull { it.href.toString().substringBefore('#') == href.toString().substringBefore('#') }

    /** A locator at the start of the link's resource, or null when it is no resource of this publication. */
    fun locatorFromLink(link: Link): Locator? {
        val resource = linkWithHref(link.href) ?: return null
        val fragment = link.href.toString().substringAfter('#', "")
        return Locator(
            href = resource.href,
            mediaType = resource.mediaType ?: "",
            title = link.title,
            locations = Locator.Locations(
                fragments = if (fragment.isEmpty()) emptyList() else listOf(fragment),
                progression = if (fragment.isEmpty()) 0.0 else null
            )
        )
    }
}
