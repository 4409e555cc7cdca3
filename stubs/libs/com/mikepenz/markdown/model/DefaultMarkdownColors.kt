// Stands in for com.mikepenz:multiplatform-markdown-renderer's colour model; its served versions need a newer Compose.
package com.mikepenz.markdown.model

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/**
 * The colours a [com.mikepenz.markdown.compose.Markdown] text is drawn with.
 */
@Immutable
class DefaultMarkdownColors(
    val text: Color,
    val codeText: Color,
    val inlineCodeText: Color,
    val linkText: Color,
    val codeBackground: Color,
    val inlineCodeBackground: Color = codeBackground,
    val dividerColor: Color = codeText,
)
