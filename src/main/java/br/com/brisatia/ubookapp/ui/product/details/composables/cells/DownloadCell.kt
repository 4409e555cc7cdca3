/*
 * Renders a product-details row with a download switch, shown only when the view model allows it.
 * The label and the switch state both come from view model StateFlows collected as Compose state,
 * so the row recomposes when either one emits. Tapping the switch changes no state here; it only
 * calls the supplied callback, so the switch moves only after isDownloadChecked emits a new value.
 */
package br.com.brisatia.ubookapp.ui.product.details.composables.cells

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.ui.product.details.viewmodels.ProductDetailsViewModel

@Composable
fun DownloadCell(viewModel: ProductDetailsViewModel, onDownloadButtonSelected: () -> Unit) {
    // Returning early emits no layout at all, so the cell takes no space in the details screen.
    if (!viewModel.shouldShowDownloadSection()) {
        return
    }
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .clip(RoundedCornerShape(4.dp)),
    ) {
        // Padding comes before background, so the 12.dp bands above and below stay uncoloured and
        // only the inner area gets the download background.
        Row(
            modifier = Modifier
                .padding(vertical = 12.dp)
                .fillMaxWidth()
                .background(colorResource(id = R.color.downloadBackground)),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // The label is re-read from downloadButtonText on every emission.
            Text(
                viewModel.downloadButtonText.collectAsState().value,
                modifier = Modifier.padding(start = 14.dp),
                color = Color.White,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
            // The lambda ignores the new checked value. The switch just mirrors isDownloadChecked,
            // and scale(0.9F) shrinks only its drawing, not its layout size.
            Switch(
                modifier = Modifier
                    .padding(end = 14.dp)
                    .scale(0.9F),
                checked = viewModel.isDownloadChecked.collectAsState().value,
                onCheckedChange = { onDownloadButtonSelected.invoke() },
                colors = SwitchDefaults.colors(
                    checkedThumbColor = colorResource(id = R.color.grey_400),
                    checkedTrackColor = colorResource(id = R.color.green_400),
                    uncheckedThumbColor = colorResource(id = R.color.grey_400),
                    uncheckedTrackColor = colorResource(id = R.color.grey_800)
                )
            )
        }
    }
}
