/*
 * Draws a panel with rounded top corners that lists chapter-order options and lets the user pick
 * one. Data flows in from the view model's listData and selectedIndex states. Each row compares
 * its own position with selectedIndex. Tapping a row calls setSelectedIndex, and the collected
 * state then recomposes the list with the new highlight. Closing is left to the caller through
 * onCloseClick, and in inspection mode fixed sample strings replace the view model's list.
 */
package br.com.brisatia.ubookapp.ui.product.chapterorder.composables

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Devices
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewParameter
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.ui.common.CheckOrientationCompose
import br.com.brisatia.ubookapp.ui.product.chapterorder.viewsmodels.ProductChapterOrderViewModel
import br.com.brisatia.ubookapp.utils.Utils

import com.google.accompanist.themeadapter.appcompat.AppCompatTheme

@Composable
fun ProductChapterOrderView(
    viewModel: ProductChapterOrderViewModel,
    onCloseClick: () -> Unit,
) {
    val isPreview = LocalInspectionMode.current

    // In preview mode sample entries are shown instead of the view model data
    val listData = if (isPreview) {
        listOf("Test 1", "Test 2")
    } else {
        // If either the collected value or its orders is null, listData becomes null and the safe
        // call further down renders no rows at all.
        viewModel.listData.collectAsState().value?.orders?.toList()
    }

    // Remembered across recompositions, so changing the selection does not reset the list's scroll
    // position.
    val scrollState = rememberScrollState()
    // Rows are matched to this value by position, so a value equal to no index, such as one past
    // the end, leaves every row unhighlighted.
    val selectedIndex = viewModel.selectedIndex.collectAsState().value

    CheckOrientationCompose()

    // The clip comes before the background, so the dark fill follows the rounded top corners and
    // the bottom stays square.
    Column(
       modifier = Modifier
           .clip(RoundedCornerShape(
               topStart = 12.dp,
               topEnd = 12.dp,
               bottomStart = 0.dp,
               bottomEnd = 0.dp)
           )
           .background(Color(0xFF181818))
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(modifier = Modifier.height(15.dp))
            Text(
                stringResource(R.string.product_details_chapter_order_dialog_title),
                color = Color(0xFF999999),
                fontSize = 20.sp
            )
            Spacer(modifier = Modifier.height(20.dp))
        }
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.Transparent),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Only this inner column scrolls; the title above and the close button below stay
            // fixed while a long list moves.
            Column(
                modifier = Modifier
                    .verticalScroll(scrollState)
                    .fillMaxWidth()
                    .padding(
                        start = 40.dp,
                        top = 0.dp,
                        end = 40.dp,
                        bottom = 0.dp
                    ),
            ) {
                listData?.forEachIndexed { index, element ->
                    ItemChapterOrder(
                        item = element,
                        displayText = if (isPreview) element else Utils.getNameOfProductChapterOrder(element),
                        selected = selectedIndex == index,
                        onClick = {
                            viewModel.setSelectedIndex(index)
                        }
                    )
                }
            }
        }
        Column(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            TextButton(
                modifier = Modifier
                    .background(Color.Transparent)
                    .height(50.dp),
                onClick = onCloseClick) {

            }
        }
        Spacer(modifier = Modifier.height(20.dp))
    }
}

/**
 * Renders one option row, where the selected flag drives both the bold weight and the trailing
 * check icon.
 */
@Composable
private fun ItemChapterOrder(item: String, displayText: String, selected: Boolean, onClick: () -> Unit) {
    // Padding is applied before clickable, so the 16dp bands above and below the text lie outside
    // the tap area.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = 0.dp,
                top = 16.dp,
                end = 0.dp,
                bottom = 16.dp
            )
            .clickable { onClick() }
            .background(Color.Transparent),
        verticalAlignment = Alignment.Top
    ) {

        // weight(1f) gives the text all width left over after the icon, pushing the check mark to
        // the row's right edge.
        Text(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            text = displayText,
            color = Color.White,
            fontSize = 20.sp,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
            textAlign = TextAlign.Left
        )

        // Unselected rows add no icon, so their text spans the full row width.
        if (selected) {
            Image(
                modifier = Modifier
                    .size(24.dp),
                painter = painterResource(R.drawable.ic_chapter_order_check),
                contentDescription = "",
            )
        }
    }
}

@Preview(
    showBackground = true,
    backgroundColor = 0xFF22203D,
    device = Devices.PIXEL_4
)
/**
 * Because inspection mode is active here, ProductChapterOrderView shows its sample list, but it
 * still reads selectedIndex from the supplied view model.
 */
@Composable
private fun Preview(
    @PreviewParameter(FakeViewModel::class)
    viewModel: ProductChapterOrderViewModel
) {
    // The content is wrapped in AppCompatTheme so the preview renders with a Compose theme built
    // from the app's AppCompat theme.
    AppCompatTheme {
        ProductChapterOrderView(viewModel, onCloseClick = {})
    }
}
