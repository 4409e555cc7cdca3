/*
 * Draws a full-width black header that, when the product has seasons, shows the selected season's
 * title, or a localized all-chapters label, beside a down-arrow icon. Both the product and the
 * selected season come from the view model. Tapping the title row only calls the caller's
 * callback, so choosing a season is handled elsewhere.
 */
package br.com.brisatia.ubookapp.ui.product.details.composables.cells

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.ui.product.details.viewmodels.ProductDetailsViewModel

@Composable
fun SeasonsCell(
    viewModel: ProductDetailsViewModel,
    onSeasonSelected: () -> Unit
) {
    // Returning before any layout is emitted means a null product leaves no space at all, not even
    // the black box.
    val product = viewModel.product ?: return
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .background(Color.Black),
        contentAlignment = Alignment.TopStart
    ) {
        Row(
            modifier = Modifier
                .padding(start = 12.dp, top = 12.dp, end = 12.dp)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Collecting the flow as Compose state makes the label recompose whenever the view
                // model changes the selected season. The subscription is made even when there are
                // no seasons.
                val selectedSeason = viewModel.selectedSeason.collectAsState().value
                // With no seasons the column stays empty, so only the row's 12dp top padding shows
                // as a thin black strip.
                if (product.seasons.isNotEmpty()) {
                    Row(
                        modifier = Modifier
                            .padding(vertical = 8.dp)
                            .clickable {
                                // The cell does not change the selection itself; the caller
                                // decides what to open or update.
                                onSeasonSelected()
                            },
                        horizontalArrangement = Arrangement.spacedBy(space = 8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // A null selected season stands for no single season being chosen, so the
                        // all-chapters label is shown instead.
                        Text(
                            text = if (selectedSeason != null) selectedSeason.title
                                else stringResource(id = R.string.product_details_all_chapters_from_seasons),
                            color = Color.White,
                            fontWeight = FontWeight.Bold,
                            fontSize = 20.sp
                        )
                        Icon(
                            modifier = Modifier.size(18.dp),
                            imageVector = ImageVector.vectorResource(
                                id = R.drawable.ic_close_arrow_down
                            ), contentDescription = "", tint = Color.White
                        )
                    }
                }
            }
        }
    }
}
