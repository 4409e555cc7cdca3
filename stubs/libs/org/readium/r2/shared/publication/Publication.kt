// Stand-in for Readium's org.readium.r2.shared.publication.Publication (Readium is not served): the
// parts of an opened publication the reader screens read.
package org.readium.r2.shared.publication

import kotlin.reflect.KClass
import org.readium.r2.shared.util.Url
import org.readium.r2.shared.util.data.Container
import org.readium.r2.shared.util.resource.Resource

/** Builds a service of a publication from its [Publication.Service.Context]; null for none. */
typealias ServiceFactory = (Publication.Service.Context) -> Publication.Service?

/**
 * An opened publication: its [metadata], the [readingOrder] of its resources and its
 * [tableOfContents], read from the resources of its [container].
 */
class Publication(
    val metadata: Metadata,
    val readingOrder: List<Link> = emptyList(),
    val tableOfContents: List<Link> = emptyList(),
    private val container: Container<Resource>? = null,
    servicesBuilder: ServicesBuilder = ServicesBuilder()
) {

    // Each factory runs once, with an empty context, and one returning null adds no service;
    // Readium's context gives factories the publication's manifest and container.
    private val services: Map<KClass<*>, Service> =
        servicesBuilder.factories.mapNotNull { (type, factory) -> factory(Service.Context())?.let { type to it } }.toMap()

    /** The publication's service of the given type, or null. */
    internal fun <T : Service> findService(type: KClass<T>): T? = type.java.cast(services[type])

    /** The resource at [href] (its fragment dropped), or null when the publication holds none. */
    fun get(href: Url): Resource? = container?.get(Url(href.toString().substringBefore('#')) ?: href)

    /**
     * The title and identifier of a publication.
     */
    data class Metadata(val identifier: String? = null, val title: String? = null)

    /**
     * A service attached to a publication, such as its content protection.
     */
    interface Service {

        /**
         * What a service is built from; the stand-in's services need nothing from it.
         */
        class Context internal constructor()
    }

    /**
     * The parts a publication is built from, which content protections may change before it is
     * built.
     */
    class Builder(
        val metadata: Metadata = Metadata(),
        val readingOrder: List<Link> = emptyList(),
        val tableOfContents: List<Link> = emptyList(),
        val container: Container<Resource>? = null,
        val servicesBuilder: ServicesBuilder = ServicesBuilder()
    ) {
        fun build(): Publication = Publication(metadata, readingOrder, tableOfContents, container, servicesBuilder)
    }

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
