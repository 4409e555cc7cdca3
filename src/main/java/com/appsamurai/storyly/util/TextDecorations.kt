package com.appsamurai.storyly.util

import android.text.Spannable
import android.text.SpannableString
import android.text.style.StrikethroughSpan
import android.text.style.UnderlineSpan
import com.appsamurai.storyly.config.styling.TextDecoration
import com.appsamurai.storyly.util.TextStyle

/**
 * Utility object that provides methods for adding text decorations like strikethrough and underline
 */
internal object TextDecorations {

    /**
     * Creates a decorated text with strikethrough and/or underline spans
     * @param text The original text to decorate
     * @param textStyle The text style containing decoration information
     * @return SpannableString with the appropriate decorations applied
     */
    fun buildDecoratedText(text: String, textStyle: TextStyle?): SpannableString {
        val spannableString = SpannableString(text)
        
        // Handle underline decorations
        if (textStyle?.decoration == TextDecoration.UNDERLINE || 
            textStyle?.decoration == TextDecoration.UNDERLINE_AND_STRIKE_THROUGH) {
            // The span covers the whole string; an empty text yields a zero-length span.
            spannableString.setSpan(UnderlineSpan(), 0, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        
        // Handle strikethrough decorations
        if (textStyle?.decoration == TextDecoration.STRIKE_THROUGH || 
            textStyle?.decoration == TextDecoration.UNDERLINE_AND_STRIKE_THROUGH) {
            // Both spans can be applied to the same range when the decoration is
            // UNDERLINE_AND_STRIKE_THROUGH.
            spannableString.setSpan(StrikethroughSpan(), 0, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        
        return spannableString
    }
}
