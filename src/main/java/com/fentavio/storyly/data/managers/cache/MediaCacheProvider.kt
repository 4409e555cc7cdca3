package com.fentavio.storyly.data.managers.cache

import android.content.Context
import com.fentavio.storyly.exoplayer2.database.StandaloneDatabaseProvider
import com.fentavio.storyly.exoplayer2.datasource.upstream.DefaultDataSource
import com.fentavio.storyly.exoplayer2.datasource.upstream.DefaultHttpDataSource
import com.fentavio.storyly.exoplayer2.datasource.upstream.FileDataSource
import com.fentavio.storyly.exoplayer2.datasource.upstream.cache.CacheDataSink
import com.fentavio.storyly.exoplayer2.datasource.upstream.cache.CacheDataSource
import com.fentavio.storyly.exoplayer2.datasource.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.fentavio.storyly.exoplayer2.datasource.upstream.cache.SimpleCache
import java.io.File

internal class MediaCacheProvider(
    private val context: Context,
    private val userAgent: String
) {
    /**
     * Built on first access, so the cache directory and database are opened only when media is
     * first requested.
     */
    val dataSourceFactory by lazy {
        val localCache = getOrCreateCache(context)
        val dataSinkFactory = CacheDataSink.Factory()
            .setCache(localCache)
        val upstreamFactory = DefaultHttpDataSource.Factory().apply {
            setUserAgent(userAgent)
        }

        val defaultDataSourceFactory = DefaultDataSource.Factory(
            context,
            upstreamFactory,
        )

        // Cached data is read from files and written through the sink, while misses go to the
        // network, with the configured user agent, through the default source.
        CacheDataSource.Factory().setCache(localCache)
            .setCacheWriteDataSinkFactory(dataSinkFactory)
            .setCacheReadDataSourceFactory(FileDataSource.Factory())
            .setUpstreamDataSourceFactory(defaultDataSourceFactory)
            .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
    }

    companion object {

        @Deprecated("There is no need for shared instance")
        @Volatile
        var sharedCache: SimpleCache? = null

        /**
         * Double-checked locking: the volatile read avoids taking the lock once the cache exists,
         * and every caller in the process shares one SimpleCache on this directory.
         */
        fun getOrCreateCache(context: Context): SimpleCache {
            return sharedCache ?: synchronized(this) {
                // another thread may have created the cache while this one was waiting
                sharedCache ?: SimpleCache(
                    File(context.cacheDir, "stryly_videos"),
                    // 200 MB
                    LeastRecentlyUsedCacheEvictor(209715200L),
                    StandaloneDatabaseProvider(context)
                ).also { localCache ->
                    sharedCache = localCache
                }
            }
        }
    }
}
