// Stand-in for Readium's org.readium.r2.shared.util.data.ReadError (Readium is not served).
package org.readium.r2.shared.util.data

import org.readium.r2.shared.util.Error

/**
 * A failure to read the bytes of a resource.
 */
class ReadError(override val message: String, override val cause: Error? = null) : Error
