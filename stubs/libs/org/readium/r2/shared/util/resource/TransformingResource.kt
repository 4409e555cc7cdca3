// Stand-in for Readium's org.readium.r2.shared.util.resource.TransformingResource (Readium is not
// served).
package org.readium.r2.shared.util.resource

import org.readium.r2.shared.util.Try
import org.readium.r2.shared.util.data.ReadError

/**
 * A resource whose bytes are those of [resource] passed through [transform], for example to
 * decrypt them.
 */
abstract class TransformingResource(private val resource: Resource) : Resource {

    /** Turns the bytes read from the wrapped resource, or its read failure, into this one's. */
    abstract suspend fun transform(data: Try<ByteArray, ReadError>): Try<ByteArray, ReadError>

    /**
     * Every read covers the whole resource, while Readium's read takes an optional byte range.
     */
    override suspend fun read(): Try<ByteArray, ReadError> = transform(resource.read())
}
