/*
 * Draws one chapter row of a lazy list. Compose calls invoke with the item scope and an index; the
 * entry at that index is cast to ProductDetailsDataItem. Its chapter and download-queue state go
 * to ChapterItem along with the view model and the five callbacks, which pass through unchanged. A
 * divider is drawn inside a Box with 16 dp horizontal padding.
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
import br.com.brisatia.ubookapp.model.ProductDetailsDataItem
import br.com.brisatia.ubookapp.ui.product.details.composables.cells.tabs.ChapterItem
import br.com.brisatia.ubookapp.ui.product.details.viewmodels.ProductDetailsViewModel
import com.brisatia.domain.ProductChapter

/**
 * Every index this content is asked to draw must hold a ProductDetailsDataItem in items; any other
 * type makes the cast in invoke throw.
 */
internal class ProductDetailsChapterItemContent(
    private val items: List<Any>,
    private val viewModel: ProductDetailsViewModel,
    private val onChapterCoverSelected: (ProductChapter, Int) -> Unit,
    private val onChapterSelected: (ProductChapter, Int, Boolean) -> Unit,
    private val onChapterDownloadButtonSelected: (Int) -> Unit,
    private val onChapterStopDownloadButtonSelected: (Int) -> Unit,
    private val onChapterRemoveDownloadButtonSelected: (Int) -> Unit
) : @Composable LazyItemScope.(Int) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index] as ProductDetailsDataItem
        // An item whose chapter is null draws nothing, so its slot in the list stays empty.
        item.chapter?.let { chapter ->
            Box(
                modifier = Modifier.padding(horizontal = 16.dp),
                contentAlignment = Alignment.TopStart
            ) {
                ChapterItem(
                    viewModel = viewModel,
                    chapter = chapter,
                    downloadState = item.downloadqueueItem,
                    index = index,
                    onChapterCoverSelected = onChapterCoverSelected,
                    onChapterSelected = onChapterSelected,
                    onChapterDownloadButtonSelected = onChapterDownloadButtonSelected,
                    onChapterStopDownloadButtonSelected = onChapterStopDownloadButtonSelected,
                    onChapterRemoveDownloadButtonSelected = onChapterRemoveDownloadButtonSelected,
                )
                // Box stacks its children, so with TopStart alignment the divider is placed at the
                // row's top-left over the ChapterItem, not below it.
                HorizontalDivider(
                    thickness = 1.dp,
                    color = colorResource(R.color.lineDivider)
                )
            }
        }
    }
}
