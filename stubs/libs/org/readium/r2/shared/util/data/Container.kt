// Stand-in for Readium's org.readium.r2.shared.util.data.Container (Readium is not served).
package org.readium.r2.shared.util.data

import org.readium.r2.shared.util.Url

/**
 * A set of entries found by their URL, such as the files of an EPUB archive.
 */
interface Container<out E> {

    /** The entry at [url], or null when the container holds none there. */
    operator fun get(url: Url): E?
}
