// Stand-in for Readium's org.readium.r2.shared.util.format.Format and Specification (Readium is not
// served).
package org.readium.r2.shared.util.format

/**
 * A file format, known by the [Specification]s it follows (an EPUB follows the ZIP one too).
 */
class Format(private val specifications: Set<Specification>) {

    /** True when the format follows [specification]. */
    fun conformsTo(specification: Specification): Boolean = specification in specifications
}

/**
 * A specification a file format can follow.
 */
interface Specification {

    /** The EPUB publication format. */
    object Epub : Specification
}
