/*
 * Maps a content URI's MIME type to a reader format by substring.
 */
package br.com.brisatia.ubookapp.telnetro

import android.content.Context
import android.net.Uri

fun Uri.toReaderFileFormat(context: Context): ReaderFileFormat? {
    // Returns null when the resolver reports no type or the type contains neither "pdf" nor
    // "epub".
    val type = context.contentResolver?.getType(this)
    return type?.let {
        when {
            type.contains("pdf") -> ReaderFileFormat.PDF
            type.contains("epub") -> ReaderFileFormat.EPUB
            else -> null
        }
    }
}
