// Stand-in for Readium's org.readium.r2.shared.util.Url and AbsoluteUrl (Readium is not served):
// a URL kept as its string.
package org.readium.r2.shared.util

import java.io.File

/**
 * A URL or relative reference; [invoke] returns null for a string that is no valid URL.
 */
open class Url protected constructor(protected val value: String) {

    override fun toString(): String = value

    override fun equals(other: Any?): Boolean = other is Url && other.value == value

    override fun hashCode(): Int = value.hashCode()

    companion object {
        operator fun invoke(url: String): Url? =
            try {
                val uri = java.net.URI(url)
                if (uri.isAbsolute) AbsoluteUrl(url) else Url(url)
            } catch (e: java.net.URISyntaxException) {
                null
            }
    }
}

/**
 * A URL with a scheme, such as a file: URL.
 */
class AbsoluteUrl internal constructor(value: String) : Url(value) {
    val scheme: String get() = value.substringBefore(':')
}

/** The file: URL of this file. */
fun File.toUrl(): AbsoluteUrl = AbsoluteUrl(absoluteFile.toURI().toString())
