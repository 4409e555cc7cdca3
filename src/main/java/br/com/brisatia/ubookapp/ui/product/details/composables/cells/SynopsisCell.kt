/*
 * Renders a synopsis that may contain HTML anchor tags as Compose text, turning each anchor into
 * an underlined span that opens its href, and collapsing long text to four lines with a view-more
 * or view-less toggle. Each composition parses the raw text into an annotated string. The
 * ClickableText reports its layout into state, which keys an effect that rebuilds the displayed
 * string with a toggle suffix. Clicks look up annotations at the tapped offset to open a URI or
 * flip the expanded state.
 */
package br.com.brisatia.ubookapp.ui.product.details.composables.cells

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.ClickableText
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import br.com.brisatia.ubookapp.R
import com.cioccarellia.kite.Kite
import java.util.regex.Matcher
import java.util.regex.Pattern

@Composable
fun SynopsisCell(modifier: Modifier = Modifier, text: String) {
    val isExpanded = remember {
        mutableStateOf(false)
    }
    // Latest layout from onTextLayout; each new value restarts the LaunchedEffect below.
    val textLayout = remember {
        mutableStateOf<TextLayoutResult?>(null)
    }
    // Enables the toggle only after overflow has been seen; nothing sets it back to false.
    val isClickable = remember {
        mutableStateOf(false)
    }

    val createAnnotatedString = textLayout.value
    val spanColor = colorResource(id = R.color.orange_800)

    val annotatedLink = buildAnnotatedString {
        // Group 1 captures the tag's attributes and group 2 the link text lazily; DOTALL lets an
        // anchor span line breaks.
        val linkTagPattern = """(?i)<a([^>]+)>(.+?)</a>"""
        val pattern: Pattern = Pattern.compile(
            linkTagPattern,
            Pattern.CASE_INSENSITIVE or Pattern.MULTILINE or Pattern.DOTALL
        )
        val matcher: Matcher = pattern.matcher(text)

        var lastPosition = 0

        while (matcher.find()) {
            // start is where the attributes begin, just after "<a"; end is just past "</a>".
            val start: Int = matcher.start(1)
            val end: Int = matcher.end()

            // For <a href="x">Read</a> this takes the text between the first '>' and the next '<',
            // giving "Read".
            val link: String = text.substring(text.indexOf('>', start) + 1, text.indexOf('<', start + 1))
            // start points just past "<a", so "<a" itself is excluded here
            val beforeHtml: String = text.substring(lastPosition, start - 2)
            append(beforeHtml)

            // The URL is the href attribute's value, quoted with " or ', wherever it stands in the tag
            val url: String = Regex("""href\s*=\s*["']([^"']*)""", RegexOption.IGNORE_CASE)
                .find(matcher.group(1))?.groupValues?.get(1).orEmpty()
            // onClick looks up this "link_tag" annotation to find which URL was tapped.
            pushStringAnnotation(
                tag = "link_tag", annotation = url
            )

            withStyle(style = SpanStyle(color = Color.White, textDecoration = TextDecoration.Underline)) {
                append(link)
            }

            pop()

            // The next plain-text slice then begins right after this anchor.
            lastPosition = end
        }

        // Appends the text after the last anchor, or the whole text when there are no anchors.
        if (text.length > lastPosition) {
            val afterHtml = text.substring(lastPosition, text.length)
            append(afterHtml)
        }
    }

    // Holds what is displayed. It starts as the parsed text without a toggle, and only the effect
    // below replaces it.
    val textAnnotatedString = remember {
        mutableStateOf(annotatedLink)
    }

    LaunchedEffect(key1 = createAnnotatedString) {
        if (createAnnotatedString != null) {
            // When expanded, shows the full text followed by a tappable view-less span.
            if (isExpanded.value) {
                textAnnotatedString.value = buildAnnotatedString {
                    append(annotatedLink)
                    pushStringAnnotation(tag = "show_more_tag", annotation = "")
                    withStyle(style = SpanStyle(color = spanColor)) {
                        append(" ${Kite.string.get(id = R.string.viewLess)}")
                    }
                    pop()
                }
            } else if (!isExpanded.value && createAnnotatedString.hasVisualOverflow) {
                // Line index 3 is the fourth line, matching maxLines 4. With lastCharIndex 300 and
                // a 10-character suffix, characters 0 to 289 are kept before trailing spaces and
                // dots are trimmed. Converting to String drops link styling and annotations in the
                // collapsed text.
                val lastCharIndex = createAnnotatedString.getLineEnd(3)
                val showMoreString = " ${Kite.string.get(id = R.string.viewMore)}"
                val adjustedText = annotatedLink.subSequence(startIndex = 0, endIndex = lastCharIndex).toString()
                    .dropLast(showMoreString.length).trimEnd { it == ' ' || it == '.' }

                textAnnotatedString.value = buildAnnotatedString {
                    append(adjustedText)
                    append("...")
                    pushStringAnnotation(tag = "show_more_tag", annotation = "")
                    withStyle(style = SpanStyle(color = spanColor)) {
                        append(showMoreString)
                    }
                    pop()
                }
                // From here on, taps on the show_more_tag span toggle the state.
                isClickable.value = true
            }
        }
    }

    val uriHandler = LocalUriHandler.current

    SelectionContainer(modifier = Modifier
        .background(Color.Black)
        .padding(start = 8.dp, end = 8.dp, bottom = 12.dp)) {
        // onClick first opens any link at the offset, then checks the toggle, so both checks run
        // on every tap.
        ClickableText(
            text = textAnnotatedString.value,
            modifier = modifier
                .animateContentSize()
                .padding(horizontal = 8.dp),
            style = TextStyle(color = colorResource(id = R.color.grey_400), fontSize = 14.sp),
            maxLines = if (isExpanded.value) Int.MAX_VALUE else 4,
            onTextLayout = { textLayoutResult ->
                textLayout.value = textLayoutResult
            },
            onClick = { offset ->
                textAnnotatedString.value
                    .getStringAnnotations(tag = "link_tag", start = offset, end = offset)
                    .firstOrNull()?.let { annotatedString ->
                        uriHandler.openUri(uri = annotatedString.item)
                    }

                if (isClickable.value) {
                    textAnnotatedString.value
                        .getStringAnnotations(tag = "show_more_tag", start = offset, end = offset)
                        .firstOrNull()?.let {
                            // Flipping this changes maxLines, which produces a new layout and so
                            // reruns the effect.
                            isExpanded.value = !isExpanded.value
                        }
                }
            },
        )

    }
}
