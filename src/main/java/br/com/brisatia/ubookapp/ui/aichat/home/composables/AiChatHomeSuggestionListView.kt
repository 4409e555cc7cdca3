/*
 * Renders the suggestion area of the AI chat home screen: a title, a horizontally scrolling row of
 * category chips and a vertical column of suggestion cards. Both lists are read from the view
 * model through `.value`, and the chip highlight compares each chip's position with the view
 * model's selectedCategoryIndex. No state is changed here. A chip tap sends its index and a card
 * tap sends its text to the caller's callbacks, which decide what happens next.
 */
package br.com.brisatia.ubookapp.ui.aichat.home.composables

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.ui.aichat.home.viewmodels.AiChatHomeViewModel

/**
 * Takes the whole view model so that each chip can read the selected index itself. The two
 * callbacks are only passed down to the chips and cards.
 */
@Composable
fun AiChatHomeSuggestionListView(
    viewModel: AiChatHomeViewModel,
    onSuggestionCategoryPressed: (Int) -> Unit,
    onSuggestionItemPressed: (String) -> Unit
) {
    Box {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(8.dp),
        ) {
            Row {
                Text(
                    text = stringResource(R.string.ai_chat_home_suggestion_title),
                    fontSize = 24.sp,
                    modifier = Modifier
                        .padding(8.dp),
                    color = Color.White

                )
            }
            LazyRow(
                modifier = Modifier
                    .padding(start = 8.dp, top = 8.dp)
            ) {
                // The index passed is the chip's position in suggestionCategoryItems. The
                // highlight is correct only while selectedCategoryIndex uses the same list order.
                itemsIndexed(viewModel.suggestionCategoryItems.value) { index, item ->
                    SuggestionCategory(
                        category = item,
                        categoryIndex = index,
                        viewModel = viewModel,
                        onSuggestionCategoryPressed = onSuggestionCategoryPressed
                    )
                }
            }

            Column(
                modifier = Modifier
                    .padding(top = 6.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // A plain forEach in a Column composes every suggestion at once, not lazily. Every
                // card is built even when the list is longer than the screen.
                viewModel.suggestionItems.value.forEach { suggestion ->
                    SuggestionItems(
                        suggestion = suggestion,
                        onSuggestionItemPressed = onSuggestionItemPressed
                    )
                }
            }

        }
    }
}

@Composable
fun SuggestionCategory(
    category: String,
    categoryIndex: Int,
    viewModel: AiChatHomeViewModel,
    onSuggestionCategoryPressed: (Int) -> Unit
) {
    // Padding comes before clickable, so the 4dp gaps between chips do not respond to taps. The
    // fixed 60dp height keeps all chips in the row level.
    Box(
        modifier = Modifier
            .wrapContentWidth()
            .height(60.dp)
            .padding(horizontal = 4.dp)
            .clickable {
                // Sends the position, not the label. Tapping the third chip sends 2.
                onSuggestionCategoryPressed(categoryIndex)
            }
    ) {
        Row(
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // At most one chip matches the selected index. That chip gets a white fill with black
            // text. The others stay transparent with white text. The white border is drawn in both
            // cases, so every chip appears as an outlined pill.
            val isCategoryChoosed: Boolean = viewModel.selectedCategoryIndex.value == categoryIndex
            Box(
                modifier = Modifier
                    .background(
                        color = colorResource(
                            id =
                            if (isCategoryChoosed) R.color.white
                            else R.color.transparent
                        ),
                        shape = RoundedCornerShape(24.dp)
                    )
                    .border(
                        width = 1.dp,
                        color = Color.White,
                        shape = RoundedCornerShape(24.dp)
                    )
            ) {
                Text(
                    text = category,
                    fontSize = 14.sp,
                    modifier = Modifier
                        .padding(vertical = 8.dp, horizontal = 26.dp),
                    color = if (isCategoryChoosed) Color.Black else Color.White,
                    textAlign = TextAlign.Center,
                )
            }
        }
    }
}

@Composable
fun SuggestionItems(
    suggestion: String,
    onSuggestionItemPressed: (String) -> Unit
) {
    // The horizontal padding is applied before clickable, so the 8dp side margins are outside the
    // tappable area of each card.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .padding(horizontal = 8.dp)
            .clickable {
                // Passes the card's full suggestion text unchanged, so the caller receives exactly
                // the string that is shown.
                onSuggestionItemPressed(suggestion)
            }
    ) {
        // The dark rounded background sits on the Row, not on the outer Box. The tappable card
        // therefore matches the drawn card.
        Row(
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier
                .background(
                    color = colorResource(id = R.color.grey_900),
                    shape = RoundedCornerShape(10.dp)
                )
                .fillMaxWidth()
        ) {
            Text(
                text = suggestion,
                fontSize = 16.sp,
                modifier = Modifier
                    .padding(vertical = 18.dp, horizontal = 14.dp),
                color = Color.White,
                textAlign = TextAlign.Center,
            )
        }
    }
}
