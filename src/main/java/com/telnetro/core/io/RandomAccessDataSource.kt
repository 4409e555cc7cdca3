package com.telnetro.core.io

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

/**
 * Bytes of a publication that the engine reads in chunks, from any offset, without loading the
 * whole file.
 */
interface RandomAccessDataSource {
    /** The total length in bytes. */
    val size: Long

    /**
     * Reads the bytes from startOffset (inclusive) to endOffset (exclusive), on the calling
     * thread.
     */
    fun fetchChunk(startOffset: Long, endOffset: Long): ByteArray
}

/**
 * The chunk is fetched synchronously on the calling thread, and the returned Deferred is already
 * complete.
 */
fun RandomAccessDataSource.fetchChunkAsync(startOffset: Long, endOffset: Long): Deferred<ByteArray> {
    val deferred: CompletableDeferred<ByteArray> = CompletableDeferred()
    deferred.complete(this.fetchChunk(startOffset, endOffset))

    return deferred
}
