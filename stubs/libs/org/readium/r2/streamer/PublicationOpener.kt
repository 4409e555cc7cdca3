// Stand-in for Readium's org.readium.r2.streamer.PublicationOpener (Readium is not served): opens an
// EPUB file with the JDK's zip, passes it through the content protections, then the parser.
package org.readium.r2.streamer

import java.io.File
import java.util.zip.ZipFile
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.publication.protection.ContentProtection
import org.readium.r2.shared.util.DebugError
import org.readium.r2.shared.util.Error
import org.readium.r2.shared.util.Try
import org.readium.r2.shared.util.Url
import org.readium.r2.shared.util.asset.Asset
import org.readium.r2.shared.util.asset.ContainerAsset
import org.readium.r2.shared.util.asset.FileAsset
import org.readium.r2.shared.util.data.Container
import org.readium.r2.shared.util.data.ReadError
import org.readium.r2.shared.util.format.Format
import org.readium.r2.shared.util.format.Specification
import org.readium.r2.shared.util.resource.Resource
import org.readium.r2.streamer.parser.PublicationParser

/**
 * Opens an asset as a [Publication]: a file is read as a ZIP container, the first content
 * protection that handles it unlocks it, and the parser builds the publication from it.
 */
class PublicationOpener(
    private val publicationParser: PublicationParser,
    private val contentProtections: List<ContentProtection> = emptyList()
) {

    suspend fun open(
        asset: Asset,
        credentials: String? = null,
        allowUserInteraction: Boolean
    ): Try<Publication, Error> {
        // A file is unzipped here because Readium's opener gets container assets that its
        // retriever has already opened.
        var opened: Asset = when (asset) {
            is FileAsset -> zipAsset(asset.file) ?: return Try.failure(DebugError("Not a ZIP archive: ${asset.file}"))
            else -> asset
        }
        var onCreatePublication: Publication.Builder.() -> Unit = {}
        for (protection in contentProtections) {
            when (val result = protection.open(opened, credentials, allowUserInteraction)) {
                is Try.Success -> {
                    opened = result.value.asset
                    onCreatePublication = result.value.onCreatePublication
                    break
                }
                is Try.Failure -> if (result.value !is ContentProtection.OpenError.AssetNotSupported) {
                    return Try.failure(result.value)
                }
            }
        }
        return publicationParser.parse(opened).map { builder -> builder.apply(onCreatePublication).build() }
    }

    /** The archive's entries in memory (books are small); an EPUB when it has an OCF container file. */
    private fun zipAsset(file: File): ContainerAsset? {
        val entries = try {
            // Every entry is loaded into memory at once, while Readium's ZIP container reads an
            // entry only when asked for it.
            ZipFile(file).use { zip ->
                zip.entries().toList().filter { !it.isDirectory }
                    .associate { it.name to zip.getInputStream(it).use { input -> input.readBytes() } }
            }
        } catch (e: java.io.IOException) {
            return null
        }
        val specifications = if ("META-INF/container.xml" in entries) setOf(Specification.Epub) else emptySet()
        return ContainerAsset(Format(specifications), ZipContainer(entries))
    }

    /** The entries of a ZIP archive by their path. */
    private class ZipContainer(private val entries: Map<String, ByteArray>) : Container<Resource> {
        override fun get(url: Url): Resource? {
            val path = java.net.URLDecoder.decode(url.toString(), "UTF-8")
            val bytes = entries[path] ?: return null
            return object : Resource {
                override suspend fun read(): Try<ByteArray, ReadError> = Try.success(bytes)
            }
        }
    }
}
