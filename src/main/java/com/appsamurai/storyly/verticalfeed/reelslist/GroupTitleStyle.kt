/*
 * Holds a typeface and a visibility flag as a value, so two instances with the same font and flag
 * compare equal and hash alike.
 */
package com.appsamurai.storyly.verticalfeed.reelslist

import android.graphics.Typeface

internal class GroupTitleStyle(
    val font: Typeface,
    val isVisible: Boolean
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GroupTitleStyle) return false

        if (font != other.font) return false
        return isVisible == other.isVisible
    }

    override fun hashCode(): Int {
        var result = font.hashCode()
        // Multiplies the font hash by 31 and adds 1 or 0 for the flag; for example, font hash 5
        // when visible gives 156.
        result = 31 * result + (if (isVisible) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "ReelsTextSettings(font=$font, isVisible=$isVisible)"
    }
}
