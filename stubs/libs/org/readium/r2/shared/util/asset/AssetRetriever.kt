// Stand-in for Readium's org.readium.r2.shared.util.asset.AssetRetriever (Readium is not served):
// finds local files only.
package org.readium.r2.shared.util.asset

import android.content.ContentResolver
import java.io.File
import org.readium.r2.shared.util.AbsoluteUrl
import org.readium.r2.shared.util.DebugError
import org.readium.r2.shared.util.Error
import org.readium.r2.shared.util.Try
import org.readium.r2.shared.util.http.HttpClient

/**
 * Turns a URL into an [Asset]. Only file: URLs of existing files are found; anything else fails.
 */
class AssetRetriever(
    private val contentResolver: ContentResolver,
    private val httpClient: HttpClient
) {

    suspend fun retrieve(url: AbsoluteUrl): Try<Asset, Error> {
        // Unlike Readium's retriever, content and HTTP URLs fail here, and the resolver and client
        // are never used.
        if (url.scheme != "file") {
            return Try.failure(DebugError("Only file URLs can be retrieved: $url"))
        }
        val file = File(java.net.URI(url.toString()))
        return if (file.isFile) {
            Try.success(FileAsset(url, file))
        } else {
            Try.failure(DebugError("File not found: $file"))
        }
    }
}
