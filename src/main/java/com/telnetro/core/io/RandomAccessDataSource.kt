package com.telnetro.core.io

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

/**
 * The chunk is fetched synchronously on the calling thread, and the returned Deferred is already
 * complete.
 */
fun RandomAccessDataSource.fetchChunkAsync(startOffset: Long, endOffset: Long): Deferred<ByteArray> {
    val deferred: CompletableDeferred<ByteArray> = CompletableDeferred()
    deferred.complete(this.fetchChunk(startOffset, endOffset))

    return deferred
}
