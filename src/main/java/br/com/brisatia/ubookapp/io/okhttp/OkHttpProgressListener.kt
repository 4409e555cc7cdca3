/*
 * Receives the total bytes read so far, the content length, and an end flag.
 */
package br.com.brisatia.ubookapp.io.okhttp

interface OkHttpProgressListener {
    fun update(bytesRead: Long, contentLength: Long, done: Boolean)
}
