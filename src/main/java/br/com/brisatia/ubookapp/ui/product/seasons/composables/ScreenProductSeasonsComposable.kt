/*
 * Renders a full-screen season picker for a product over a transparent background, with a list of
 * season titles, a bottom gradient and a close button. ScreenProductSeasons reads the season list
 * and the selected index from ProductSeasonsViewModel as state. It chooses one of two row
 * composables for every row. Tapping a row calls viewModel.setSelectedIndex, and the new
 * selectedIndex value recomposes the rows so the chosen title turns bold. In inspection mode a
 * single hard-coded season replaces the view model data, so the preview renders without loading
 * anything.
 */
package br.com.brisatia.ubookapp.ui.product.seasons.composables

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.integerResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewParameter
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.ui.product.seasons.viewsmodels.ProductSeasonsViewModel
import br.com.brisatia.ubookapp.utils.AppUtil

import coil3.compose.AsyncImage

import com.google.accompanist.themeadapter.appcompat.AppCompatTheme
import com.brisatia.domain.ProductSeason

import java.util.Date

@Composable
fun ScreenProductSeasons(viewModel: ProductSeasonsViewModel, onCloseClick: () -> Unit) {
    val isPreviewMode = LocalInspectionMode.current
    // Outside preview, modelState is null while listData holds null or its seasons are null, and
    // the list then shows no rows.
    val modelState = if(isPreviewMode) {
        listOf(
            ProductSeason(
                0,
                0,
                0,
                "test 1",
                false,
                "",
                "",
                Date(1710244800000),
                Date(1710244800000)
            )
        )
    } else {
        viewModel.listData.collectAsState().value?.seasons?.toList()
    }
    val selectedIndex = viewModel.selectedIndex.collectAsState().value
    // A single season with an image switches every row to the cover layout, so rows stay the same
    // shape. A null list counts as having no images.
    val hasImagesForProductSeason = modelState?.any { it.hasImage } ?: false
    // Preview always takes the podcast cover height, whatever the view model reports.
    val isPodcastType = isPreviewMode || viewModel.isPodcastTypeForCoverLayout

    Box(modifier = Modifier.fillMaxSize().background(Color.Transparent)) {
        Column(
            modifier = Modifier.fillMaxWidth()
                .fillMaxHeight()
                .padding(16.dp)
                .background(color = Color.Transparent), horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // weight(1f) lets the list take the height left in the column. The 200dp bottom
            // padding equals the gradient height, so the last rows can scroll up clear of the
            // overlay and the close button.
            LazyColumn(
                modifier = Modifier.fillMaxWidth().weight(1f).background(Color.Transparent),
                verticalArrangement = Arrangement.Center,
                contentPadding = PaddingValues(16.dp, 16.dp, 16.dp, 200.dp),
            ) {
                // Pairing seasonId with the index keeps keys unique even if two seasons share an
                // id, since Compose rejects duplicate keys.
                itemsIndexed(items = modelState ?: listOf(), key = { index: Int, item: ProductSeason -> Pair(item.seasonId, index) }) { index, season ->
                    val isSelected = index == selectedIndex
                    if (hasImagesForProductSeason) {
                        // The lambda captures the row index rather than the season, so selection
                        // is tracked by position in the list.
                        ItemProductSeasonWithCover(season, isSelected, isPodcastType, isPreviewMode) { viewModel.setSelectedIndex(index) }
                    } else {
                        ItemProductSeasonWithoutCover(season, isSelected) { viewModel.setSelectedIndex(index) }
                    }
                }
            }
        }
        // This Box is declared after the list column, so it is drawn above it and fades the lower
        // rows from transparent to black.
        Box(modifier = Modifier
            .fillMaxWidth()
            .height(200.dp)
            .align(Alignment.BottomCenter)
            .background(
                brush = Brush.verticalGradient(
                    colors = listOf(
                        Color.Transparent,
                        Color.Black,
                        Color.Black
                    )
                )
            )
        )
        // Declared last, this column sits on top of the gradient, so the close button stays
        // visible over the list.
        Column(
            modifier = Modifier.fillMaxWidth().align(Alignment.BottomCenter),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            TextButton(
                onClick = onCloseClick,
                content = { Text(text = stringResource(R.string.text_close_view), color = Color.White) },
                modifier = Modifier
                    .background(Color.Transparent)
                    .height(50.dp)
            )
            Spacer(modifier = Modifier.height(20.dp))
        }
    }
}

/**
 * Shows a centred title only. The selected row differs only by bold weight.
 */
@Composable
private fun ItemProductSeasonWithoutCover(season: ProductSeason, selected: Boolean, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 16.dp)
            .clickable { onClick() }
            .background(Color.Transparent),
        verticalAlignment = Alignment.Top
    ) {
        Text(
            text = season.title,
            modifier = Modifier.fillMaxWidth(),
            color = Color.White,
            fontSize = 18.sp,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
            textAlign = TextAlign.Center
        )
    }
}

/**
 * Shows a cover image beside a left-aligned title. The image width is fixed at 80dp, while its
 * height depends on the product type.
 */
@Composable
private fun ItemProductSeasonWithCover(season: ProductSeason, selected: Boolean, isPodcastType: Boolean, isPreview: Boolean, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp)
            .clickable { onClick() }
            .background(Color.Transparent),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The integer resource is converted to a string and passed to
        // AppUtil.getProductSeasonImageURL to request a sized cover.
        val coverImageSize = integerResource(id = R.integer.cover_image_size_for_product_seasons)
        // Example: for a podcast the cover is 80x80dp. For any other type it is 80x120dp.
        val coverCustomHeight = if (isPreview || isPodcastType) {
            80.dp
        } else {
            120.dp
        }
        // ContentScale.FillBounds stretches the image to exactly the computed width and height,
        // ignoring its aspect ratio.
        AsyncImage(
            model = AppUtil.getProductSeasonImageURL(season.coverImage, coverImageSize.toString()),
            contentDescription = stringResource(R.string.accessibility_product_cover_image),
            modifier = Modifier
                .width(80.dp)
                .height(coverCustomHeight)
                .clip(RoundedCornerShape(2.dp))
                .shadow(elevation = 6.dp, shape = RoundedCornerShape(2.dp)),
            contentScale = ContentScale.FillBounds
        )
        Text(
            text = season.title,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 0.dp),
            color = Color.White,
            fontSize = 18.sp,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
            textAlign = TextAlign.Start
        )
    }
}

/**
 * ProductSeasonsFakeViewModel supplies the model. Because LocalInspectionMode is true here, the
 * screen shows its own hard-coded season rather than that model's listData, though the selected
 * index still comes from the model.
 */
@Preview(showSystemUi = true)
@Composable
private fun Preview(@PreviewParameter(ProductSeasonsFakeViewModel::class) model: ProductSeasonsViewModel) {
    AppCompatTheme {
        ScreenProductSeasons(model) { }
    }
}
