// Stand-in for Readium's org.readium.r2.streamer.parser.DefaultPublicationParser (Readium is not
// served): without Readium's EPUB parser every asset is reported as unsupported.
package org.readium.r2.streamer.parser

import android.content.Context
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.util.DebugError
import org.readium.r2.shared.util.Error
import org.readium.r2.shared.util.Try
import org.readium.r2.shared.util.asset.Asset
import org.readium.r2.shared.util.asset.AssetRetriever
import org.readium.r2.shared.util.http.HttpClient

/**
 * Builds a [Publication] from an asset.
 */
interface PublicationParser {
    suspend fun parse(asset: Asset): Try<Publication, Error>
}

/**
 * The parser for the formats Readium reads; the stand-in reads none.
 */
class DefaultPublicationParser(
    private val context: Context,
    private val httpClient: HttpClient,
    private val assetRetriever: AssetRetriever,
    private val pdfFactory: Any?
) : PublicationParser {

    override suspend fun parse(asset: Asset): Try<Publication, Error> =
        Try.failure(DebugError("Readium's EPUB parser is not available: ${asset.url}"))
}
