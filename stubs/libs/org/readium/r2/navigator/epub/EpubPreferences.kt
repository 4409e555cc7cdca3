// Stand-in for Readium's EPUB navigator settings (Readium is not served).
package org.readium.r2.navigator.epub

import org.readium.r2.navigator.preferences.Color

/**
 * The user's reading preferences; null leaves the publication's or the defaults' value.
 */
data class EpubPreferences(
    val backgroundColor: Color? = null,
    val fontSize: Double? = null,
    val textColor: Color? = null
)

/**
 * The values used where neither the preferences nor the publication give one.
 */
data class EpubDefaults(
    val lineHeight: Double? = null
)
