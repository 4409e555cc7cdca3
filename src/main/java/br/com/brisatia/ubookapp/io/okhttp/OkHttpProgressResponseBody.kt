/*
 * Wraps an OkHttp response body so that reading it reports progress to a listener. The content
 * type and length come straight from the wrapped body. source() builds one buffered source over a
 * forwarding source on first use and returns that same instance on later calls.
 */
package br.com.brisatia.ubookapp.io.okhttp

import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.Source
import okio.buffer

internal class OkHttpProgressResponseBody(
    private val responseBody: ResponseBody, private val progressListener: OkHttpProgressListener,
) : ResponseBody() {
    private var bufferedSource: BufferedSource? = null
    override fun contentType(): MediaType? {
        return responseBody.contentType()
    }

    override fun contentLength(): Long {
        return responseBody.contentLength()
    }

    override fun source(): BufferedSource {
        // Reusing the cached source keeps totalBytesRead running; a fresh wrap would restart the
        // count at zero.
        if (bufferedSource == null) {
            bufferedSource = source(responseBody.source()).buffer()
        }
        return bufferedSource!!
    }

    // Wraps the source so every read reports the accumulated progress
    private fun source(source: Source): Source {
        return object : ForwardingSource(source) {
            var totalBytesRead = 0L

            override fun read(sink: Buffer, byteCount: Long): Long {
                val bytesRead = super.read(sink, byteCount)
                // A result of -1 marks end of stream and adds nothing. For example, reads of 8192
                // and then -1 report 8192 twice, the second time with done set to true.
                totalBytesRead += if (bytesRead != -1L) bytesRead else 0
                progressListener.update(totalBytesRead, responseBody.contentLength(), bytesRead == -1L)
                return bytesRead
            }
        }
    }
}
