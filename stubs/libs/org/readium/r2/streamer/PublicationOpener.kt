// Stand-in for Readium's org.readium.r2.streamer.PublicationOpener (Readium is not served): there is
// no EPUB engine, so opening reports that the publication cannot be read.
package org.readium.r2.streamer

import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.publication.protection.ContentProtection
import org.readium.r2.shared.util.DebugError
import org.readium.r2.shared.util.Error
import org.readium.r2.shared.util.Try
import org.readium.r2.shared.util.asset.Asset
import org.readium.r2.streamer.parser.PublicationParser

/**
 * Opens an asset as a [Publication] through the parser, after the content protections.
 */
class PublicationOpener(
    private val publicationParser: PublicationParser,
    private val contentProtections: List<ContentProtection> = emptyList()
) {

    suspend fun open(
        asset: Asset,
        credentials: String? = null,
        allowUserInteraction: Boolean
    ): Try<Publication, Error> =
        publicationParser.parse(asset)
}
