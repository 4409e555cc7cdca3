// Stand-in for the Telnetro reader's internal a.a.b.g.b.AssetStorage (the Telnetro engine is not served).
package a.a.b.g.b

import com.telnetro.core.io.RandomAccessDataSource
import java.util.concurrent.ConcurrentHashMap

/**
 * What the reader page may fetch from the app, by id: resource bytes already read, and the data
 * sources of open publications. Both are filled from the UI thread and read from WebView threads.
 */
class AssetStorage {
    val assetCache: MutableMap<String, ByteArray> = ConcurrentHashMap()
    val dataSourceCache: MutableMap<String, RandomAccessDataSource> = ConcurrentHashMap()
}
