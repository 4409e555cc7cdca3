// Stands in for com.mikepenz:multiplatform-markdown-renderer's Markdown composable; its served versions need a newer Compose.
package com.mikepenz.markdown.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withLink
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import com.mikepenz.markdown.model.DefaultMarkdownColors
import com.mikepenz.markdown.model.DefaultMarkdownTypography

/**
 * Draws [content] as markdown: headings, paragraphs, bullet and numbered lists, quotes and code
 * blocks, with bold, italic, inline code and links inside the text. Anything else shows as text.
 */
@Composable
fun Markdown(
    content: String,
    colors: DefaultMarkdownColors,
    typography: DefaultMarkdownTypography,
    modifier: Modifier = Modifier,
) {
    val blocks = remember(content) { parseBlocks(content) }
    Column(modifier = modifier) {
        blocks.forEach { block ->
            when (block) {
                is Block.Heading -> {
                    val style = when (block.level) {
                        1 -> typography.h1
                        2 -> typography.h2
                        3 -> typography.h3
                        4 -> typography.h4
                        5 -> typography.h5
                        else -> typography.h6
                    }
                    InlineText(block.text, style, colors, typography, Modifier.padding(vertical = 4.dp))
                }
                is Block.Paragraph ->
                    InlineText(block.text, typography.paragraph, colors, typography, Modifier.padding(vertical = 2.dp))
                is Block.Quote ->
                    InlineText(block.text, typography.quote, colors, typography, Modifier.padding(start = 8.dp, top = 2.dp, bottom = 2.dp))
                is Block.ListItem -> Row(modifier = Modifier.padding(start = 8.dp, top = 1.dp, bottom = 1.dp)) {
                    val marker = block.number?.let { "$it. " } ?: "• "
                    val style = if (block.number != null) typography.ordered else typography.bullet
                    BasicText(marker, style = style.merge(TextStyle(color = colors.text)))
                    InlineText(block.text, typography.list, colors, typography)
                }
                is Block.Code -> BasicText(
                    text = block.text,
                    style = typography.code.merge(TextStyle(color = colors.codeText, fontFamily = FontFamily.Monospace)),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 4.dp)
                        .background(colors.codeBackground)
                        .padding(8.dp),
                )
            }
        }
    }
}

@Composable
private fun InlineText(
    text: String,
    style: TextStyle,
    colors: DefaultMarkdownColors,
    typography: DefaultMarkdownTypography,
    modifier: Modifier = Modifier,
) {
    val annotated = remember(text, colors, typography) { parseInline(text, colors, typography) }
    BasicText(text = annotated, style = style.merge(TextStyle(color = colors.text)), modifier = modifier)
}

private sealed class Block {
    class Heading(val level: Int, val text: String) : Block()
    class Paragraph(val text: String) : Block()
    class Quote(val text: String) : Block()
    class ListItem(val number: Int?, val text: String) : Block()
    class Code(val text: String) : Block()
}

/**
 * This pattern needs text after the hashes, so a line of only "#" stays paragraph text, and
 * closing hashes stay in the title; in CommonMark "#" is an empty heading and "# Title #" drops
 * its closing hash.
 */
private val headingRegex = Regex("^(#{1,6})\\s+(.*)$")
private val bulletRegex = Regex("^\\s*[-*+]\\s+(.*)$")
private val orderedRegex = Regex("^\\s*(\\d+)[.)]\\s+(.*)$")

/**
 * Splits the text into blocks line by line; consecutive plain lines join into one paragraph.
 */
private fun parseBlocks(content: String): List<Block> {
    val blocks = mutableListOf<Block>()
    val paragraph = StringBuilder()
    fun flushParagraph() {
        if (paragraph.isNotBlank()) blocks += Block.Paragraph(paragraph.toString().trim())
        paragraph.clear()
    }
    val lines = content.lines()
    var i = 0
    while (i < lines.size) {
        val line = lines[i]
        val trimmed = line.trim()
        when {
            trimmed.startsWith("```") -> {
                flushParagraph()
                val code = StringBuilder()
                i++
                while (i < lines.size && !lines[i].trim().startsWith("```")) {
                    if (code.isNotEmpty()) code.append('\n')
                    code.append(lines[i])
                    i++
                }
                blocks += Block.Code(code.toString())
            }
            trimmed.isEmpty() -> flushParagraph()
            headingRegex.matches(trimmed) -> {
                flushParagraph()
                val match = headingRegex.find(trimmed)!!
                blocks += Block.Heading(match.groupValues[1].length, match.groupValues[2])
            }
            // Each ">" line becomes its own quote block, and an unmarked line after it starts a
            // paragraph; CommonMark merges consecutive quote lines, and lazy continuation lines,
            // into one block quote.
            trimmed.startsWith(">") -> {
                flushParagraph()
                blocks += Block.Quote(trimmed.removePrefix(">").trim())
            }
            bulletRegex.matches(line) -> {
                flushParagraph()
                blocks += Block.ListItem(null, bulletRegex.find(line)!!.groupValues[1])
            }
            orderedRegex.matches(line) -> {
                flushParagraph()
                val match = orderedRegex.find(line)!!
                blocks += Block.ListItem(match.groupValues[1].toInt(), match.groupValues[2])
            }
            else -> {
                if (paragraph.isNotEmpty()) paragraph.append(' ')
                paragraph.append(trimmed)
            }
        }
        i++
    }
    flushParagraph()
    return blocks
}

/**
 * Matches one marker pair at a time, with no nesting and no backslash escapes, and underscores
 * inside a word still italicise ("snake_case_name" italicises "case"); CommonMark nests emphasis,
 * honours escapes and ignores intraword underscores.
 */
private val inlineRegex = Regex("\\*\\*(.+?)\\*\\*|__(.+?)__|\\*(.+?)\\*|_(.+?)_|`(.+?)`|\\[(.+?)]\\((.+?)\\)")

/**
 * Turns bold, italic, inline code and links into styled spans; the markers themselves are dropped.
 */
private fun parseInline(
    text: String,
    colors: DefaultMarkdownColors,
    typography: DefaultMarkdownTypography,
): AnnotatedString = buildAnnotatedString {
    var last = 0
    inlineRegex.findAll(text).forEach { match ->
        append(text.substring(last, match.range.first))
        val g = match.groupValues
        when {
            g[1].isNotEmpty() || g[2].isNotEmpty() ->
                withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { append(g[1].ifEmpty { g[2] }) }
            g[3].isNotEmpty() || g[4].isNotEmpty() ->
                withStyle(SpanStyle(fontStyle = FontStyle.Italic)) { append(g[3].ifEmpty { g[4] }) }
            g[5].isNotEmpty() ->
                withStyle(
                    typography.inlineCode.toSpanStyle().merge(
                        SpanStyle(
                            color = colors.inlineCodeText,
                            background = colors.inlineCodeBackground,
                            fontFamily = FontFamily.Monospace,
                        )
                    )
                ) { append(g[5]) }
            else -> withLink(LinkAnnotation.Url(g[7], typography.textLink)) { append(g[6]) }
        }
        last = match.range.last + 1
    }
    append(text.substring(last))
}
