/*
 * Draws the rows and the empty state of a bookmark list in Jetpack Compose. BookmarkItem turns one
 * LocalBookmark into a card, and its `type` field picks the layout: "ebook" bookmarks show two
 * parsed text parts, while every other type shows a formatted time and a chapter title looked up
 * in the view model's `chapterList`. Taps are not handled here; they are passed to the three
 * caller-supplied callbacks. EmptyBookmarkList draws fixed resource text with three bullet points.
 * Neither composable keeps state, so every value is worked out again on each recomposition.
 */
package br.com.brisatia.ubookapp.ui.product.details.composables.cells.tabs

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.ui.product.details.viewmodels.ProductDetailsViewModel
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.UIUtil

import com.brisatia.domain.LocalBookmark
import com.brisatia.helper.ProductChapterHelper

import java.text.DateFormat
import java.text.SimpleDateFormat

/**
 * Shows one bookmark card. The whole card reports a tap through onBookmarkSelected, while the edit
 * and delete icons have their own callbacks. Because the inner icon clickables consume their own
 * taps, pressing an icon does not also select the bookmark.
 */
@Composable
fun BookmarkItem(
    bookmark: LocalBookmark,
    viewModel: ProductDetailsViewModel,
    onBookmarkSelected: (LocalBookmark) -> Unit,
    onEditBookmarkSelected: (LocalBookmark) -> Unit,
    onDeleteBookmarkSelected: (LocalBookmark) -> Unit
) {
    // Builds a long-style date format for the default locale on every recomposition.
    val formatDate = DateFormat.getDateInstance(DateFormat.LONG)
    // The safe cast means a formatter that is not a SimpleDateFormat gives null, and `orEmpty()`
    // turns that into a blank date line instead of a crash.
    val createdAt = (formatDate as? SimpleDateFormat)?.format(bookmark.createdAt).orEmpty()
    // The comparison with "ebook" is exact and case-sensitive. Any other type gets an empty pair,
    // which the non-ebook branch below never reads.
    val bookmarkData = if (bookmark.type == "ebook") {
        AppUtil.getEbookBookmarkData(bookmark.data)
    } else {
        Pair("", "")
    }
    // The background comes before the padding, so the black fill covers the padded area. The
    // clickable comes after the padding, so only the inner content area, inside the 16dp and 12dp
    // insets, responds to taps.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .background(Color.Black)
            .padding(horizontal = 16.dp, vertical = 12.dp)
            .clickable { onBookmarkSelected(bookmark) }
    ) {
        Column {
            // Shows the creation date from above, which may be blank, on a single line.
            Text(
                text = createdAt,
                color = colorResource(R.color.grey_500),
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
            )
            Row(
                modifier = Modifier.padding(top = 8.dp)
            ) {
                // Uses the same type check as bookmarkData, so `first` and `second` are only shown
                // when they were actually parsed.
                if (bookmark.type == "ebook") {
                    // The first parsed part is highlighted in orange, with the second part beside
                    // it in white.
                    Text(
                        text = bookmarkData.first,
                        color = colorResource(R.color.orange_900),
                        fontSize = 16.sp,
                        maxLines = 1
                    )
                    // The second part may wrap to two lines, unlike the single-line part before
                    // it.
                    Text(
                        text = bookmarkData.second,
                        modifier = Modifier.padding(start = 12.dp),
                        color = colorResource(R.color.white),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Normal,
                        maxLines = 2
                    )
                } else {
                    // Non-ebook bookmarks show their position as text built by UIUtil from
                    // `bookmark.time`.
                    Text(
                        text = UIUtil.getFormattedDurationForBookmark(bookmark.time),
                        color = colorResource(R.color.orange_900),
                        fontSize = 16.sp,
                        maxLines = 2
                    )
                    // Looks up the chapter title by `chapterId` in `viewModel.chapterList` during
                    // composition, then converts it from HTML into displayable text. The result
                    // therefore depends on what the list holds at the moment of recomposition.
                    val title = UIUtil.getFormattedHTMLTextForCompose(
                        ProductChapterHelper.getTitleByChapterIdAndList(
                            bookmark.chapterId,
                            viewModel.chapterList
                        )
                    )
                    // The chapter title is cut to one line, while the time text beside it may take
                    // two.
                    Text(
                        text = title,
                        modifier = Modifier.padding(start = 12.dp),
                        color = colorResource(R.color.white),
                        fontSize = 16.sp,
                        maxLines = 1
                    )
                }
            }
            // The notes line is left out entirely when `notes` is empty, so no 8dp gap appears.
            // When shown, the HTML is formatted and cut to one line.
            if (bookmark.notes.isNotEmpty()) {
                Text(
                    text = UIUtil.getFormattedHTMLTextForCompose(bookmark.notes),
                    modifier = Modifier.padding(top = 8.dp),
                    color = colorResource(R.color.grey_500),
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                )
            }
            // The action row sits 14dp below whichever text line came last.
            Row(
                modifier = Modifier.padding(top = 14.dp)
            ) {
                // The edit action is offered only for non-ebook bookmarks, so ebook bookmarks can
                // only be selected or deleted.
                if (bookmark.type != "ebook") {
                    Icon(
                        imageVector = ImageVector.vectorResource(R.drawable.ic_edit_bookmark),
                        contentDescription = stringResource(R.string.accessibility_list_item_bookmark_dialog_edit_button),
                        modifier = Modifier
                            .size(22.dp)
                            .clickable {
                                onEditBookmarkSelected(bookmark)
                            },
                        tint = colorResource(R.color.grey_500)
                    )
                }
                // The 16dp gap is added only when the edit icon is present. A non-ebook row shows
                // edit, a 16dp gap, then delete. An ebook row starts the delete icon at 0dp, flush
                // with the text above.
                Box(modifier = Modifier.padding(start = if (bookmark.type != "ebook") 16.dp else 0.dp)) {
                    Icon(
                        imageVector = ImageVector.vectorResource(R.drawable.ic_delete_bookmark_2),
                        contentDescription = stringResource(R.string.accessibility_list_item_bookmark_dialog_delete_button),
                        modifier = Modifier
                            .size(22.dp)
                            .clickable {
                                onDeleteBookmarkSelected(bookmark)
                            },
                        tint = colorResource(R.color.grey_500)
                    )
                }
            }
        }
    }
}

/**
 * Shows the message for an empty bookmark list: a centred title, a description, and three bullet
 * suggestions from string resources. It takes no parameters and has no click handling.
 */
@Composable
fun EmptyBookmarkList() {
    Box(
        modifier = Modifier.fillMaxWidth()
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = stringResource(R.string.bookmark_empty_list_title),
                modifier = Modifier.padding(top = 60.dp),
                color = Color.White,
                fontSize = 26.sp,
                fontWeight = FontWeight.Bold
            )
            // The 12dp side padding keeps the centred description off the screen edges when it
            // wraps.
            Text(
                text = stringResource(R.string.bookmark_empty_list_description),
                modifier = Modifier.padding(start = 12.dp, top = 22.dp, end = 12.dp),
                color = colorResource(R.color.grey_600),
                fontSize = 18.sp,
                textAlign = TextAlign.Center
            )
            // The bullet list fills the width and is indented 25dp. It is not centred with the
            // text above.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 25.dp, top = 20.dp)
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // A 4dp box with a 32dp corner radius is rounded into a full circle, because
                    // the radius is larger than half the side. This draws the bullet dot.
                    Box(
                        modifier = Modifier
                            .size(4.dp)
                            .background(
                                color = colorResource(R.color.grey_600),
                                shape = RoundedCornerShape(32.dp)
                            )
                    )
                    Text(
                        text = stringResource(R.string.bookmark_empty_list_suggestion_1),
                        modifier = Modifier.padding(start = 10.dp),
                        color = colorResource(R.color.grey_600),
                        fontSize = 16.sp
                    )
                }
                // Repeats the bullet pattern with a 20dp top gap. A change to the dot's style or
                // size must be made in all three rows.
                Row(
                    modifier = Modifier.padding(top = 20.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Box(
                        modifier = Modifier
                            .size(4.dp)
                            .background(
                                color = colorResource(R.color.grey_600),
                                shape = RoundedCornerShape(32.dp)
                            )
                    )
                    Text(
                        text = stringResource(R.string.bookmark_empty_list_suggestion_2),
                        modifier = Modifier.padding(start = 10.dp),
                        color = colorResource(R.color.grey_600),
                        fontSize = 16.sp
                    )
                }
                // The third suggestion row copies the second row's spacing and dot exactly.
                Row(
                    modifier = Modifier.padding(top = 20.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Box(
                        modifier = Modifier
                            .size(4.dp)
                            .background(
                                color = colorResource(R.color.grey_600),
                                shape = RoundedCornerShape(32.dp)
                            )
                    )
                    Text(
                        text = stringResource(R.string.bookmark_empty_list_suggestion_3),
                        modifier = Modifier.padding(start = 10.dp),
                        color = colorResource(R.color.grey_600),
                        fontSize = 16.sp
                    )
                }
            }
        }
    }
}
