// Stand-in for the Telnetro reader's internal a.a.a.a.DataSourcePathHandler (the Telnetro engine is not served).
package a.a.a.a

import a.a.b.g.b.AssetStorage
import android.webkit.WebResourceResponse
import androidx.webkit.WebViewAssetLoader
import java.io.ByteArrayInputStream

/**
 * Answers the reader page's requests under the data source path: the path is the id a data source
 * is stored under in [AssetStorage], and the answer is its bytes. Other ids are not found.
 */
class DataSourcePathHandler(
    private val assetStorage: AssetStorage,
) : WebViewAssetLoader.PathHandler {

    override fun handle(path: String): WebResourceResponse? {
        val bytes = assetStorage.assetCache[path]
            ?: assetStorage.dataSourceCache[path]?.let { it.fetchChunk(0, it.size) }
            ?: return null
        return WebResourceResponse("application/octet-stream", null, ByteArrayInputStream(bytes))
    }
}
