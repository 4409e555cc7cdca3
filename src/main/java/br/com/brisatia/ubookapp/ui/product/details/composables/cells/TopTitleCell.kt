/*
 * Draws the black, full-width header of the product details screen. When a chapter is set, it
 * shows the chapter's title with its long-form publication date above it; otherwise it shows only
 * the product's title. Product and productChapter are read from the view model on each
 * composition, and nothing is drawn while product is null. Whether a chapter is present also picks
 * the top padding.
 */
package br.com.brisatia.ubookapp.ui.product.details.composables.cells

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import br.com.brisatia.ubookapp.ui.product.details.viewmodels.ProductDetailsViewModel

import java.text.DateFormat
import java.text.SimpleDateFormat

@Composable
fun TopTitleCell(viewModel: ProductDetailsViewModel) {

    // Returning before any layout means the header takes no space until the view model has a
    // product.
    val product = viewModel.product ?: return

    // Long style uses the default locale, so dates come out with the month spelled out rather than
    // as digits.
    val date = DateFormat.getDateInstance(DateFormat.LONG)
    // The chapter's title wins when a chapter is set; it may still be null, which the title Text
    // below handles.
    val title =
        if (viewModel.productChapter != null) viewModel.productChapter?.title else product.title
    val pubDate =
        if (viewModel.productChapter != null) viewModel.productChapter?.pubDate else ""

    // Only a chapter carries a publication date; formatting the empty placeholder would throw.
    val formattedDate =
        if (date is SimpleDateFormat && viewModel.productChapter != null) {
            date.format(pubDate)
            date.format(pubDate)
        } else {
            ""
        }

    // Chapter headers get 16 dp more top space: 64 dp versus 48 dp.
    val marginTop =
        when (viewModel.productChapter) {
            null -> 48.dp
            else -> 64.dp
        }

    Box(
        modifier =
            Modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .background(Color.Black)
                .padding(start = 0.dp, top = marginTop, end = 0.dp, bottom = 8.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier =
                Modifier
                    .padding(horizontal = 8.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            // Same condition that filled formattedDate, so the empty string is never shown as a
            // date line.
            if (viewModel.productChapter != null) {
                Text(
                    text = formattedDate,
                    color = Color.Gray,
                    fontSize = 12.sp
                )
            }

            // A null title renders as empty text, and the 12 dp top padding separates it from the
            // date line.
            Text(
                text = title ?: "",
                modifier = Modifier.padding(start = 0.dp, top = 12.dp, end = 0.dp, bottom = 0.dp),
                color = Color.White,
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}
