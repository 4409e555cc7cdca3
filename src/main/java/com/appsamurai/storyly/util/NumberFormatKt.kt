/*
 * Shortens a count with a b, m or k suffix, truncating to at most one decimal.
 */
package com.appsamurai.storyly.util

import java.math.RoundingMode
import java.text.DecimalFormat
import kotlin.math.abs

@Suppress("MagicNumber")
internal fun formatCount(count: Long): String {
    val numFormat = DecimalFormat("##.#")
    numFormat.roundingMode = RoundingMode.DOWN

    return when {
        // Integer division picks the unit; for example, 1_250_000 gives 0 billions and 1 million,
        // so 1.25 is cut down to "1.2m".
        abs(count / 1_000_000_000) >= 1 -> numFormat.format(count.toFloat() / 1_000_000_000) + "b"
        abs(count / 1_000_000) >= 1 -> numFormat.format(count.toFloat() / 1_000_000) + "m"
        abs(count / 1_000) >= 1 -> numFormat.format(count.toFloat() / 1_000) + "k"
        else -> "${count}"
    }
}
