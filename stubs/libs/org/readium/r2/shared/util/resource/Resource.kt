// Stand-in for Readium's org.readium.r2.shared.util.resource.Resource (Readium is not served).
package org.readium.r2.shared.util.resource

import org.readium.r2.shared.util.Try
import org.readium.r2.shared.util.data.ReadError

/**
 * One entry of a publication whose bytes can be read, such as a file of an EPUB archive.
 */
interface Resource {

    /** All the bytes of the resource. */
    suspend fun read(): Try<ByteArray, ReadError>
}
