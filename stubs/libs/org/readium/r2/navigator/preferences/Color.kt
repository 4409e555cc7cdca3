// Stand-in for Readium's org.readium.r2.navigator.preferences.Color (Readium is not served).
package org.readium.r2.navigator.preferences

/**
 * A colour preference as an ARGB int.
 */
@JvmInline
value class Color(val int: Int)
