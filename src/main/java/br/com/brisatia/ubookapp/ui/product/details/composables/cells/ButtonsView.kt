/*
 * Renders the product-details button area as a full-width black box with a padded column that
 * stacks three button rows from top to bottom. Every row receives the same view model and the same
 * onButtonSelected callback, so a tap in any row reports a ProductDetailsButtonActionEnum value
 * through that one callback.
 */
package br.com.brisatia.ubookapp.ui.product.details.composables.cells

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import br.com.brisatia.ubookapp.enums.ProductDetailsButtonActionEnum
import br.com.brisatia.ubookapp.ui.product.details.viewmodels.ProductDetailsViewModel

@Composable
fun ButtonsCell(
    viewModel: ProductDetailsViewModel,
    onButtonSelected: (ProductDetailsButtonActionEnum) -> Unit) {

        // The box spans the parent's width, and wrapContentHeight lets the black background grow
        // to fit the three rows.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .background(Color.Black)) {
            // Padding is 8dp on the start, top and end but 12dp at the bottom, which leaves extra
            // space below the last row.
            Column(modifier = Modifier
                .padding(start = 8.dp, top = 8.dp, end = 8.dp, bottom = 12.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start) {
                // The rows appear in call order: top, then middle, then bottom.
                TopButtonRowCell(viewModel = viewModel, onButtonSelected = onButtonSelected)
                MiddleButtonRowCell(viewModel = viewModel, onButtonSelected = onButtonSelected)
                BottomButtonRowCell(viewModel = viewModel, onButtonSelected = onButtonSelected)
            }
        }
    }
