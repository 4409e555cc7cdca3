/*
 * Builds a Media3 data source factory that serves media from a disk cache and fetches anything
 * missing over HTTP with the given user agent, writing what it fetches back into the cache. The
 * cache is one SimpleCache held in the companion object and created on first use. Every provider
 * instance therefore shares the same folder and LRU limit. The factory is built lazily, so the
 * cache is opened only when dataSourceFactory is first read.
 */
package com.appsamurai.storyly.data.managers.cache

import android.content.Context
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.FileDataSource
import androidx.media3.datasource.cache.CacheDataSink
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import java.io.File

internal class MediaCacheProvider(
    private val context: Context,
    private val userAgent: String
) {
    /**
     * Built once on first access, and every later read returns the same CacheDataSource factory.
     */
    val dataSourceFactory by lazy {
        val localCache = getOrCreateCache(context)
        val dataSinkFactory = CacheDataSink.Factory()
            .setCache(localCache)
        val upstreamFactory = DefaultHttpDataSource.Factory().apply {
            setUserAgent(userAgent)
        }

        // DefaultDataSource sends http and https URIs to the HTTP factory and handles local
        // schemes such as file or content itself.
        val defaultDataSourceFactory = DefaultDataSource.Factory(
            context,
            upstreamFactory,
        )

        // Cache misses go upstream and are written through the sink. With
        // FLAG_IGNORE_CACHE_ON_ERROR, a cache error makes the source bypass the cache instead of
        // failing the read.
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

        fun getOrCreateCache(context: Context): SimpleCache {
            // Double-checked locking: the volatile read skips the lock once the cache exists.
            // Media3 rejects a second SimpleCache on a folder already in use, so only one may be
            // created.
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
