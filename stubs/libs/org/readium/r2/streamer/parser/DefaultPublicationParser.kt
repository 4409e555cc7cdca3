// Stand-in for Readium's org.readium.r2.streamer.parser.DefaultPublicationParser (Readium is not
// served): reads an EPUB's container, package and navigation files with the JDK's XML parser.
package org.readium.r2.streamer.parser

import android.content.Context
import java.net.URI
import javax.xml.parsers.DocumentBuilderFactory
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.util.DebugError
import org.readium.r2.shared.util.Error
import org.readium.r2.shared.util.Try
import org.readium.r2.shared.util.Url
import org.readium.r2.shared.util.asset.Asset
import org.readium.r2.shared.util.asset.AssetRetriever
import org.readium.r2.shared.util.asset.ContainerAsset
import org.readium.r2.shared.util.data.Container
import org.readium.r2.shared.util.format.Specification
import org.readium.r2.shared.util.http.HttpClient
import org.readium.r2.shared.util.resource.Resource
import org.w3c.dom.Document
import org.w3c.dom.Element

/**
 * Builds a [Publication] from an asset.
 */
interface PublicationParser {
    suspend fun parse(asset: Asset): Try<Publication.Builder, Error>
}

/**
 * The EPUB parser: the package named by META-INF/container.xml gives the metadata, the manifest and
 * the spine (the reading order); the EPUB 3 navigation document, or else the NCX, gives the table
 * of contents. Hrefs are paths from the root of the archive.
 */
class DefaultPublicationParser(
    private val context: Context,
    private val httpClient: HttpClient,
    private val assetRetriever: AssetRetriever,
    private val pdfFactory: Any?
) : PublicationParser {

    override suspend fun parse(asset: Asset): Try<Publication.Builder, Error> {
        // Only EPUB containers are parsed, and the context, client, retriever and PDF factory are
        // ignored, while Readium's default parser also reads PDF, audiobook, comic and web
        // publication assets.
        if (asset !is ContainerAsset || !asset.format.conformsTo(Specification.Epub)) {
            return Try.failure(DebugError("Not an EPUB publication: ${asset.url}"))
        }
        return try {
            Try.success(parseEpub(asset.container))
        } catch (e: Exception) {
            Try.failure(DebugError("The EPUB could not be read: ${e.message}"))
        }
    }

    private suspend fun parseEpub(container: Container<Resource>): Publication.Builder {
        val ocf = xml(container, "META-INF/container.xml")
        val opfPath = elements(ocf.documentElement, "rootfile").first().getAttribute("full-path")
        val opf = xml(container, opfPath).documentElement

        val uniqueId = opf.getAttribute("unique-identifier")
        val identifiers = elements(opf, "identifier")
        val identifier = (identifiers.firstOrNull { it.getAttribute("id") == uniqueId } ?: identifiers.firstOrNull())?.textContent?.trim()
        val title = elements(opf, "title").firstOrNull()?.textContent?.trim()

        class Item(val href: String, val mediaType: String, val properties: String)
        val items = elements(opf, "item").associate {
            it.getAttribute("id") to Item(resolve(opfPath, it.getAttribute("href")), it.getAttribute("media-type"), it.getAttribute("properties"))
        }
        val spine = elements(opf, "spine").firstOrNull()
        // Every itemref is kept, linear="no" ones too, while Readium's EPUB parser leaves
        // non-linear items out of the reading order.
        val readingOrder = elements(opf, "itemref").mapNotNull { items[it.getAttribute("idref")] }
            .map { Link(Url(it.href)!!, it.mediaType) }

        val nav = items.values.firstOrNull { it.properties.split(" ").contains("nav") }
        val ncx = spine?.getAttribute("toc")?.let { items[it] }
        val tableOfContents = when {
            nav != null -> navToc(xml(container, nav.href).documentElement, nav.href)
            ncx != null -> ncxToc(xml(container, ncx.href).documentElement, ncx.href)
            else -> emptyList()
        }
        return Publication.Builder(Publication.Metadata(identifier, title), readingOrder, tableOfContents, container)
    }

    /** The entries of the navigation document's toc nav: each li's a (or span) and nested ol. */
    private fun navToc(root: Element, navPath: String): List<Link> {
        // Only the toc nav is read, while Readium's parser also turns the page-list and landmarks
        // navs into collections.
        val toc = elements(root, "nav").firstOrNull { it.getAttributeNS(OPS, "type") == "toc" } ?: return emptyList()
        val list = children(toc, "ol").firstOrNull() ?: return emptyList()
        fun entries(ol: Element): List<Link> = children(ol, "li").mapNotNull { li ->
            val a = children(li, "a").firstOrNull() ?: children(li, "span").firstOrNull() ?: return@mapNotNull null
            val href = a.getAttribute("href")
            Link(Url(if (href.isEmpty()) "#" else resolve(navPath, href))!!, null, a.textContent.trim(),
                children(li, "ol").firstOrNull()?.let { entries(it) } ?: emptyList())
        }
        return entries(list)
    }

    /** The navPoints of the NCX's navMap, nested as they are. */
    private fun ncxToc(root: Element, ncxPath: String): List<Link> {
        fun points(parent: Element): List<Link> = children(parent, "navPoint").map { point ->
            val label = children(point, "navLabel").firstOrNull()?.textContent?.trim()
            val src = children(point, "content").firstOrNull()?.getAttribute("src") ?: ""
            Link(Url(resolve(ncxPath, src))!!, null, label, points(point))
        }
        return elements(root, "navMap").firstOrNull()?.let { points(it) } ?: emptyList()
    }

    private suspend fun xml(container: Container<Resource>, path: String): Document {
        val resource = container[Url(path)!!] ?: throw IllegalStateException("Missing $path")
        val bytes = when (val read = resource.read()) {
            is Try.Success -> read.value
            is Try.Failure -> throw IllegalStateException(read.value.message)
        }
        val factory = DocumentBuilderFactory.newInstance()
        factory.isNamespaceAware = true
        factory.isExpandEntityReferences = false
        try {
            // An XHTML doctype must not send the parser to the network for its DTD.
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false)
        } catch (e: Exception) {
        }
        return factory.newDocumentBuilder().parse(bytes.inputStream())
    }

    private fun elements(parent: Element, localName: String): List<Element> {
        val nodes = parent.getElementsByTagNameNS("*", localName)
        return (0 until nodes.length).map { nodes.item(it) as Element }
    }

    private fun children(parent: Element, localName: String): List<Element> {
        val nodes = parent.childNodes
        return (0 until nodes.length).mapNotNull { nodes.item(it) as? Element }.filter { it.localName == localName }
    }

    /** The href, given relative to the file at [base], as a path from the archive's root. */
    private fun resolve(base: String, href: String): String = URI(null, base, null).resolve(href).toString()

    private companion object {
        const val OPS = "http://www.idpf.org/2007/ops"
    }
}
