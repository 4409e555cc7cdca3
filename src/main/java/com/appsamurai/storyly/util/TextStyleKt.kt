/*
 * Applies bold and italic to a TextView's current typeface.
 */
package com.appsamurai.storyly.util

import android.graphics.Typeface
import android.widget.TextView

/**
 * Apply [isBold] and [isItalic] styles to the TextView.
 */
internal fun TextView.applyTextStyle(isBold: Boolean, isItalic: Boolean) {
    when {
        isBold && isItalic -> {
            setTypeface(typeface, Typeface.BOLD_ITALIC)
        }
        isBold -> {
            setTypeface(typeface, Typeface.BOLD)
        }
        isItalic -> {
            setTypeface(typeface, Typeface.ITALIC)
        }
        else -> {
            // When neither flag is set, a NORMAL variant created from the current typeface
            // replaces it.
            setTypeface(Typeface.create(typeface, Typeface.NORMAL))
        }
    }
}
