// Stand-in for Readium's org.readium.r2.shared.util.Error (Readium is not served).
package org.readium.r2.shared.util

/**
 * An error with a message and, optionally, the error that caused it.
 */
interface Error {
    val message: String
    val cause: Error?
}

/**
 * A plain error carrying only a message, for failures the stand-in reports itself.
 */
class DebugError(override val message: String, override val cause: Error? = null) : Error
