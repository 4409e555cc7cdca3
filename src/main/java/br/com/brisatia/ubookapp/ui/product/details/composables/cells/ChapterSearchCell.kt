/*
 * Draws a black header bar for a product's chapter list, with a rounded search field on the left
 * and a chapter-order selector on the right. Text typed into the field is held in local Compose
 * state and passed to onSearch on every change, so the caller gets the query as the user types
 * rather than only on submit. Tapping the search or close icon empties the field and reports an
 * empty query. The selector shows the label that Utils.getNameOfProductChapterOrder gives for the
 * view model's selectedChapterOrder and calls onChapterListOrderSelected on tap, leaving the
 * choice of order to the caller.
 */
package br.com.brisatia.ubookapp.ui.product.details.composables.cells

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.ui.product.details.viewmodels.ProductDetailsViewModel
import br.com.brisatia.ubookapp.utils.Utils

/**
 * The view model is only read for selectedChapterOrder. The search text is not stored in it, so
 * the query lives only as long as this composable stays in composition.
 */
@Composable
fun ChapterSearchCell(
    viewModel: ProductDetailsViewModel,
    onSearch: (String) -> Unit,
    onChapterListOrderSelected: () -> Unit

) {
    // The bar gets no bottom padding because the inner Row pads only start, top and end.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .background(Color.Black)

    ) {
        // SpaceBetween pushes the search column to the start and the order selector to the end,
        // with 12dp inset on three sides.
        Row(
            modifier = Modifier
                .padding(
                    start = 12.dp,
                    top = 12.dp,
                    end = 12.dp
                )
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {

            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {

                // This Row and its Column have no size modifiers, so the search box's width comes
                // from the weight given to it below.
                Row(
                    modifier = Modifier,
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {

                    // weight(1f) lets the search box take the width this Row has left after its
                    // other children are measured.
                    Box(modifier = Modifier.weight(1f)) {

                        // Holding a TextFieldValue keeps the cursor and selection as well as the
                        // text. remember keeps it across recompositions but not across leaving
                        // composition, where it silently returns to empty without calling
                        // onSearch.
                        var state by remember { mutableStateOf(TextFieldValue()) }
                        // Captured here so the keyboard's Search action can dismiss the keyboard
                        // by clearing focus.
                        val focusManager = LocalFocusManager.current

                        // The shadow is applied before the background so both use the same 8dp
                        // rounded shape.
                        Row(
                            modifier = Modifier
                                .height(40.dp)
                                .fillMaxWidth()
                                .shadow(3.dp, shape = RoundedCornerShape(8.dp))
                                .background(
                                    colorResource(R.color.backgroundPodcastColor),
                                    shape = RoundedCornerShape(8.dp)
                                ),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                        ) {

                            // The three children use weights 1:5:1. For example, a 280dp wide row
                            // gives 40dp for this icon, 200dp for the text field and 40dp for the
                            // close slot.
                            Box(
                                modifier = Modifier
                                    .weight(1f)
                                    .size(40.dp)
                                    .background(Color.Transparent, CircleShape)
                                    .clickable {
                                        // Tapping the search icon clears the query instead of
                                        // submitting it. The length check avoids sending repeated
                                        // empty queries when the field is already empty.
                                        if (state.text.length > 0) {
                                            state = TextFieldValue("")
                                            // state was assigned just above, so state.text reads
                                            // back the new value and onSearch receives an empty
                                            // string.
                                            onSearch(state.text)
                                        }
                                    }
                            ) {

                                // contentDescription is null, so accessibility services get no
                                // label for this tappable icon.
                                Icon(
                                    painter = painterResource(R.drawable.ic_search_chapter),
                                    contentDescription = null,
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .padding(8.dp),
                                    tint = colorResource(R.color.grey_600)
                                )
                            }


                            // onValueChange also fires when only the cursor or selection moves, so
                            // onSearch can receive the same text several times in a row.
                            BasicTextField(
                                value = state,
                                onValueChange = {
                                    state = it
                                    onSearch(state.text)
                                },
                                modifier = Modifier
                                    .weight(5f)
                                    .fillMaxWidth()
                                    .padding(horizontal = 4.dp, vertical = 0.dp),
                                enabled = true,
                                readOnly = false,
                                textStyle = TextStyle(
                                    color = Color.White,
                                    fontSize = 12.sp
                                ),
                                keyboardOptions = KeyboardOptions(
                                    keyboardType = KeyboardType.Text, imeAction = ImeAction.Search
                                ),
                                keyboardActions = KeyboardActions(onSearch = {
                                    focusManager.clearFocus()
                                }),
                                singleLine = true,
                                cursorBrush = SolidColor(Color.White),
                                decorationBox = { innerTextField ->
                                    if (state.text.isEmpty()) {
                                        // The hint is drawn in the same decoration slot as the
                                        // text, and only while the field is empty. It uses 13sp
                                        // against the input's 12sp.
                                        Text(
                                            text = stringResource(id = R.string.search_by_episode_hint),
                                            color = colorResource(id = R.color.searchChapterTextBackground),
                                            fontSize = 13.sp
                                        )
                                    }

                                    innerTextField()
                                },

                                )

                            // The close slot always takes its 40dp weighted space, even when no
                            // icon is shown. This keeps the text field from changing width as text
                            // appears.
                            Box(
                                modifier = Modifier
                                    .weight(1f)
                                    .size(40.dp)
                                    .background(Color.Transparent, CircleShape)
                                    .clickable {
                                        // This uses the same clear-and-report sequence as the
                                        // search icon. An empty field makes the tap do nothing.
                                        if (state.text.length > 0) {
                                            state = TextFieldValue("")
                                            onSearch(state.text)
                                        }
                                    }
                            ) {

                                // The close icon appears only once there is text, so the slot
                                // looks empty but still accepts taps.
                                if (state.text.length > 0) {
                                    Icon(
                                        painter = painterResource(R.drawable.ic_close_search_chapter),
                                        contentDescription = null,
                                        modifier = Modifier
                                            .fillMaxSize()
                                            .padding(8.dp),
                                        tint = colorResource(R.color.grey_600)
                                    )
                                }
                            }
                        }
                    }
                }
            }

            // clickable comes before padding in the modifier chain, so the padded area around the
            // icon and label also responds to taps.
            Row(
                modifier = Modifier
                    .clickable { onChapterListOrderSelected() }
                    .wrapContentHeight()
                    .wrapContentWidth()
                    .padding(
                        start = 12.dp,
                        end = 8.dp
                    ), horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {

                // The icon is given a fixed 38dp height, which sets the row's height.
                Icon(
                    imageVector = ImageVector.vectorResource(R.drawable.ic_chapter_order),
                    contentDescription = "",
                    modifier = Modifier.height(38.dp),
                    tint = Color.White
                )

                // collectAsState subscribes to selectedChapterOrder, so the label recomposes
                // whenever the view model changes the order, for example after the caller handles
                // onChapterListOrderSelected.
                Text(
                    text = Utils.getNameOfProductChapterOrder(
                        viewModel.selectedChapterOrder.collectAsState().value
                    ),

                    modifier = Modifier.padding(4.dp),
                    color = colorResource(id = R.color.grey_600),
                    fontSize = 14.sp
                )
            }
        }
    }
}
