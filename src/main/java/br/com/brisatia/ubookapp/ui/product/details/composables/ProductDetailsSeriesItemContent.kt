/*
 * Draws one series entry of a lazy list. invoke takes the item scope and an index and casts
 * items[index] to Product. It passes the product, the view model, the index and two callbacks to
 * SeriesChapterItem, then adds a 1 dp divider, all inside a Box with 8 dp horizontal padding.
 */
package br.com.brisatia.ubookapp.ui.product.details.composables

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.ui.product.details.composables.cells.tabs.SeriesChapterItem
import br.com.brisatia.ubookapp.ui.product.details.viewmodels.ProductDetailsViewModel
import com.brisatia.domain.Product

internal class ProductDetailsSeriesItemContent(
    private val items: List<Any>,
    private val viewModel: ProductDetailsViewModel,
    private val onChapterCoverSelected: (Product, Int) -> Unit,
    private val onChapterSelected: (Product, Int, Boolean) -> Unit
) : @Composable LazyItemScope.(Int) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // There is no null or type check here: a non-Product entry makes this cast throw, and
        // every successful call draws a row.
        val product = items[index] as Product
        Box(
            modifier = Modifier.padding(horizontal = 8.dp),
            contentAlignment = Alignment.TopStart
        ) {
            SeriesChapterItem(
                viewModel = viewModel,
                product = product,
                index = index,
                onChapterCoverSelected = onChapterCoverSelected,
                onChapterSelected = onChapterSelected
            )
            // As a second Box child aligned TopStart, the divider sits over the item's top edge
            // rather than beneath it.
            HorizontalDivider(
                thickness = 1.dp,
                color = colorResource(R.color.lineDivider)
            )
        }
    }
}
