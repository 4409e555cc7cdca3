// Stands in for com.mikepenz:multiplatform-markdown-renderer's typography model; its served versions need a newer Compose.
package com.mikepenz.markdown.model

import androidx.compose.runtime.Immutable
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.TextStyle

/**
 * The text style of each kind of markdown element.
 */
@Immutable
class DefaultMarkdownTypography(
    val h1: TextStyle,
    val h2: TextStyle,
    val h3: TextStyle,
    val h4: TextStyle,
    val h5: TextStyle,
    val h6: TextStyle,
    val text: TextStyle,
    val code: TextStyle,
    val inlineCode: TextStyle,
    val quote: TextStyle,
    val paragraph: TextStyle,
    val ordered: TextStyle,
    val bullet: TextStyle,
    val list: TextStyle,
    val textLink: TextLinkStyles,
    val table: TextStyle,
)
