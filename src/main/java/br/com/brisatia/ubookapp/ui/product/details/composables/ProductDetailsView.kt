/*
 * Builds the product details screen as one LazyColumn in a black Box, with the top bar drawn over
 * it. ProductDetailsView collects the view model's flows and adds one keyed item per section,
 * drawn by ProductDetailsSection. It then adds the rows of the selected tab through chapterItems,
 * seriesItems or a single cell. Each section reports its pixel height to the view model whenever
 * that height changes. The top bar gets scrollProgress, derived from the list state, and shares
 * its scroll behavior with the list through nestedScroll.
 */
package br.com.brisatia.ubookapp.ui.product.details.composables

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

import br.com.brisatia.ubookapp.enums.ProductDetailsButtonActionEnum
import br.com.brisatia.ubookapp.enums.ProductDetailsItemListEnum
import br.com.brisatia.ubookapp.enums.ProductDetailsTabItemListEnum
import br.com.brisatia.ubookapp.model.ProductDetailsDataItem
import br.com.brisatia.ubookapp.ui.common.CheckOrientationCompose
import br.com.brisatia.ubookapp.ui.product.details.composables.cells.ButtonsCell
import br.com.brisatia.ubookapp.ui.product.details.composables.cells.ChapterSearchCell
import br.com.brisatia.ubookapp.ui.product.details.composables.cells.CoverImageCell
import br.com.brisatia.ubookapp.ui.product.details.composables.cells.DownloadCell
import br.com.brisatia.ubookapp.ui.product.details.composables.cells.ExchangeProductCell
import br.com.brisatia.ubookapp.ui.product.details.composables.cells.MoreEditionsCell
import br.com.brisatia.ubookapp.ui.product.details.composables.cells.ProductDetailsTopBarCell
import br.com.brisatia.ubookapp.ui.product.details.composables.cells.RatingCell
import br.com.brisatia.ubookapp.ui.product.details.composables.cells.SeasonsCell
import br.com.brisatia.ubookapp.ui.product.details.composables.cells.SynopsisCell
import br.com.brisatia.ubookapp.ui.product.details.composables.cells.TabsCell
import br.com.brisatia.ubookapp.ui.product.details.composables.cells.TagsCell
import br.com.brisatia.ubookapp.ui.product.details.composables.cells.TitleCell
import br.com.brisatia.ubookapp.ui.product.details.composables.cells.TopTitleCell
import br.com.brisatia.ubookapp.ui.product.details.composables.cells.tabs.BookmarkItem
import br.com.brisatia.ubookapp.ui.product.details.composables.cells.tabs.ChapterItem
import br.com.brisatia.ubookapp.ui.product.details.composables.cells.tabs.MoreInfoCell
import br.com.brisatia.ubookapp.ui.product.details.composables.cells.tabs.RecommendationProductListCell
import br.com.brisatia.ubookapp.ui.product.details.composables.cells.tabs.SameChannelProductListCell
import br.com.brisatia.ubookapp.ui.product.details.composables.cells.tabs.SeriesChapterItem
import br.com.brisatia.ubookapp.ui.product.details.viewmodels.ProductDetailsViewModel
import br.com.brisatia.ubookapp.utils.UIUtil

import com.brisatia.domain.LocalBookmark
import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter
import com.brisatia.helper.ProductHelper

/**
 * The product details screen. The sections come from the view model's item list, in its order,
 * and end with the tab row; below it go the rows of the chosen tab (chapters or series titles,
 * bookmarks, related products, more information). The top bar floats over the list and darkens as
 * the cover scrolls away. Every list is read from the view model's flows, so the screen follows
 * each load as it lands.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProductDetailsView(
    viewModel: ProductDetailsViewModel,
    onBackButtonSelected: () -> Unit,
    onShareSelected: () -> Unit,
    onButtonSelected: (ProductDetailsButtonActionEnum) -> Unit,
    onMoreEditionsSelected: () -> Unit,
    onSeasonSelectorClick: () -> Unit,
    onSearch: (String) -> Unit,
    onChangeChapterOrderSelectorClick: () -> Unit,
    onDownloadButtonSelected: () -> Unit,
    onChapterCoverSelected: (ProductChapter?, Int) -> Unit,
    onChapterSelected: (Product?, ProductChapter?, Int) -> Unit,
    onChapterDownloadButtonSelected: (ProductChapter?) -> Unit,
    onChapterStopDownloadButtonSelected: (ProductChapter?) -> Unit,
    onChapterRemoveDownloadButtonSelected: (ProductChapter?) -> Unit,
    onBookmarkSelected: (LocalBookmark?) -> Unit,
    onEditBookmarkSelected: (LocalBookmark?) -> Unit,
    onDeleteBookmarkSelected: (LocalBookmark?) -> Unit,
) {
    val context = LocalContext.current
    // Without a product the function returns before collecting any flow or running the orientation
    // check, so nothing is drawn until the view model holds one.
    val product = viewModel.product ?: return

    // Each collected flow recomposes the screen when it emits; a null item list or tab list adds
    // no rows.
    val itemList by viewModel.productDetailsItemList.collectAsState()
    val tabItems by viewModel.productDetailsTabItemList.collectAsState()
    // tabIndex is a position in tabItems, and the tab rows below follow the enum at that position.
    val tabIndex by viewModel.tabIndex.collectAsState()
    val chapterItems by viewModel.filteredChapterListData.collectAsState()
    val seriesProducts by viewModel.seriesProductsListData.collectAsState()
    val bookmarks by viewModel.bookmarkListData.collectAsState()
    // Used only by the exchange section.
    val hasInBundleDigitalLicenses by viewModel.hasInBundleDigitalLicenses.collectAsState()

    // Remembered across recompositions, so the scroll position and scrollProgress survive new
    // emissions.
    val listState = rememberLazyListState()
    // The same behavior feeds the list's nestedScroll and the top bar, so the bar sees the list's
    // scroll.
    val scrollBehavior = TopAppBarDefaults.pinnedScrollBehavior()
    // 0 with the list at the top, 1 once the first section (the cover) is out of sight.
    val scrollProgress by remember {
        derivedStateOf {
            // Past the first item the value is fixed at 1. Within the first item, 300 px of scroll
            // gives 0.5, and 600 px or more gives 1. derivedStateOf lets readers recompose only
            // when this number changes.
            if (listState.firstVisibleItemIndex > 0) 1f
            else (listState.firstVisibleItemScrollOffset / 600f).coerceIn(0f, 1f)
        }
    }

    // Runs on every composition of the screen, so the landscape flag follows rotations while the
    // screen is shown.
    CheckOrientationCompose()

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
    ) {
        // Declared before the top bar, so the bar is drawn over the first rows.
        LazyColumn(
            state = listState,
            modifier = Modifier
                .fillMaxSize()
                .nestedScroll(scrollBehavior.nestedScrollConnection)
        ) {
            // The key is the section's enum name, and lazy keys must be unique, so a section can
            // appear only once in itemList.
            itemList?.forEach { section ->
                item(key = section.name) {
                    // The Box wraps the whole cell, so the reported height covers everything the
                    // section draws.
                    Box(modifier = Modifier.onSizeChanged { viewModel.reportProductDetailsItemHeight(section, it.height) }) {
                        ProductDetailsSection(
                            section = section,
                            viewModel = viewModel,
                            product = product,
                            hasInBundleDigitalLicenses = hasInBundleDigitalLicenses,
                            onButtonSelected = onButtonSelected,
                            onMoreEditionsSelected = onMoreEditionsSelected,
                            onSeasonSelectorClick = onSeasonSelectorClick,
                            onSearch = onSearch,
                            onChangeChapterOrderSelectorClick = onChangeChapterOrderSelectorClick,
                            onDownloadButtonSelected = onDownloadButtonSelected
                        )
                    }
                }
            }

            // getOrNull turns a missing tab list, or an index outside it, into null, which adds no
            // tab rows.
            when (tabItems?.getOrNull(tabIndex)?.second) {
                // A series lists its titles under the chapters tab instead of chapters.
                ProductDetailsTabItemListEnum.CHAPTER_LIST -> if (product.isSerie) {
                    seriesItems(viewModel, seriesProducts?.seriesProductsList.orEmpty(), onChapterSelected)
                } else {
                    chapterItems(
                        viewModel,
                        chapterItems.orEmpty(),
                        onChapterCoverSelected,
                        onChapterSelected,
                        onChapterDownloadButtonSelected,
                        onChapterStopDownloadButtonSelected,
                        onChapterRemoveDownloadButtonSelected
                    )
                }
                ProductDetailsTabItemListEnum.BOOKMARK_LIST -> {
                    val list = bookmarks?.bookmarkList.orEmpty()
                    // The key joins the bookmark id and its position, so equal ids still give
                    // distinct keys.
                    items(count = list.size, key = { "bookmark-${list[it].id}-$it" }) { index ->
                        Box(modifier = Modifier.padding(horizontal = 16.dp)) {
                            BookmarkItem(
                                bookmark = list[index],
                                viewModel = viewModel,
                                onBookmarkSelected = onBookmarkSelected,
                                onEditBookmarkSelected = onEditBookmarkSelected,
                                onDeleteBookmarkSelected = onDeleteBookmarkSelected
                            )
                        }
                    }
                }
                // Each of these tabs adds one item that draws its whole list.
                ProductDetailsTabItemListEnum.SAME_CHANNEL -> item { SameChannelProductListCell(context, viewModel) }
                ProductDetailsTabItemListEnum.RECOMMENDED -> item { RecommendationProductListCell(context, viewModel) }
                // The more-info data is read as a plain property here rather than through a
                // collected flow.
                ProductDetailsTabItemListEnum.MORE_INFO -> item { MoreInfoCell(context, product, viewModel.podcastMoreInfoData) }
                null -> {}
            }
        }

        ProductDetailsTopBarCell(
            scrollBehavior = scrollBehavior,
            viewModel = viewModel,
            scrollProgress = scrollProgress,
            onBackSelected = onBackButtonSelected,
            onShareSelected = onShareSelected
        )
    }
}

/**
 * One section of the screen, as named by the view model's item list.
 */
@Composable
private fun ProductDetailsSection(
    section: ProductDetailsItemListEnum,
    viewModel: ProductDetailsViewModel,
    product: Product,
    hasInBundleDigitalLicenses: Boolean,
    onButtonSelected: (ProductDetailsButtonActionEnum) -> Unit,
    onMoreEditionsSelected: () -> Unit,
    onSeasonSelectorClick: () -> Unit,
    onSearch: (String) -> Unit,
    onChangeChapterOrderSelectorClick: () -> Unit,
    onDownloadButtonSelected: () -> Unit,
) {
    val context = LocalContext.current
    // When a single chapter is open, the cover cell is given it, and the synopsis, rating and
    // audience prefer its values to the product's.
    val chapter = viewModel.productChapter
    // Every enum value has a branch, so a new section value needs one here too.
    when (section) {
        ProductDetailsItemListEnum.TOP_TITLE -> TopTitleCell(viewModel)
        ProductDetailsItemListEnum.COVER_IMAGE -> CoverImageCell(product, chapter)
        ProductDetailsItemListEnum.TAGS -> TagsCell(product)
        ProductDetailsItemListEnum.TITLE -> TitleCell(context, product, viewModel.podcastMoreInfoData)
        ProductDetailsItemListEnum.BUTTONS -> ButtonsCell(viewModel, onButtonSelected)
        ProductDetailsItemListEnum.SYNOPSIS -> {
            // A chapter opened on its own shows its synopsis; otherwise the product's.
            val synopsis = chapter?.synopsis?.takeIf { it.isNotEmpty() } ?: product.synopsis.orEmpty()
            // With both synopses empty the section draws nothing, though its lazy item still
            // exists.
            if (synopsis.isNotEmpty()) {
                SynopsisCell(modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp), text = synopsis)
            }
        }
        ProductDetailsItemListEnum.EXCHANGE_BOOK -> ExchangeProductCell(context, product, hasInBundleDigitalLicenses)
        ProductDetailsItemListEnum.MORE_EDITIONS -> MoreEditionsCell(onMoreEditionsSelected)
        // Each value is passed only when above zero, otherwise null. An open chapter's ranking or
        // audience is used even when it is 0, and the value is then hidden. Duration always comes
        // from the product. A ranking of 4.0 is formatted with one decimal in the default locale,
        // as 4.0 or 4,0.
        ProductDetailsItemListEnum.RATING -> RatingCell(
            context = context,
            productRating = (chapter?.ranking ?: product.ranking).takeIf { it > 0f }?.let { "%.1f".format(it) },
            productAudience = (chapter?.audience ?: product.audience).takeIf { it > 0L }?.toString(),
            productDuration = product.duration.takeIf { it > 0 }?.let { UIUtil.getFormattedDurationForProductRating(it) },
            viewModel = viewModel
        )
        ProductDetailsItemListEnum.DOWNLOAD -> DownloadCell(viewModel, onDownloadButtonSelected)
        ProductDetailsItemListEnum.SEASONS -> SeasonsCell(viewModel, onSeasonSelectorClick)
        ProductDetailsItemListEnum.SEARCH_CHAPTERS -> ChapterSearchCell(viewModel, onSearch, onChangeChapterOrderSelectorClick)
        // The series titles of a mini series are listed in the titles tab, so the section itself
        // draws nothing.
        ProductDetailsItemListEnum.MINI_SERIES -> {}
        ProductDetailsItemListEnum.TABS -> TabsCell(viewModel)
    }
}

/**
 * Adds one row per chapter data item, padded 16 dp, and passes the row index to every callback.
 * The chapter click reads viewModel.product at click time, not at composition.
 */
private fun LazyListScope.chapterItems(
    viewModel: ProductDetailsViewModel,
    items: List<ProductDetailsDataItem>,
    onChapterCoverSelected: (ProductChapter?, Int) -> Unit,
    onChapterSelected: (Product?, ProductChapter?, Int) -> Unit,
    onChapterDownloadButtonSelected: (ProductChapter?) -> Unit,
    onChapterStopDownloadButtonSelected: (ProductChapter?) -> Unit,
    onChapterRemoveDownloadButtonSelected: (ProductChapter?) -> Unit,
) {
    // The key text also carries the position, so rows with equal or null chapter ids still differ,
    // as in chapter-null-4.
    items(
        count = items.size,
        key = ProductDetailsItemKeyA({ position, item -> "chapter-${(item as ProductDetailsDataItem).chapter?.chapterId}-$position" }, items),
        contentType = ProductDetailsItemTypeA(items)
    ) { index ->
        val item = items[index]
        // Rows with no chapter draw nothing.
        item.chapter?.let { chapter ->
            Box(modifier = Modifier.padding(horizontal = 16.dp)) {
                // downloadqueueItem gives the row its download state; the remaining callbacks pass
                // their chapter on unchanged.
                ChapterItem(
                    viewModel = viewModel,
                    chapter = chapter,
                    downloadState = item.downloadqueueItem,
                    index = index,
                    onChapterCoverSelected = { c, i -> onChapterCoverSelected(c, i) },
                    onChapterSelected = { c, i -> onChapterSelected(viewModel.product, c, i) },
                    onChapterDownloadButtonSelected = { onChapterDownloadButtonSelected(it) },
                    onChapterStopDownloadButtonSelected = { onChapterStopDownloadButtonSelected(it) },
                    onChapterRemoveDownloadButtonSelected = { onChapterRemoveDownloadButtonSelected(it) }
                )
            }
        }
    }
}

/**
 * Adds one row per title of the series, padded 8 dp. Every callback sends the title as the product
 * with a null chapter argument.
 */
private fun LazyListScope.seriesItems(
    viewModel: ProductDetailsViewModel,
    products: List<Product>,
    onChapterSelected: (Product?, ProductChapter?, Int) -> Unit,
) {
    // Keys read as serie-<catalogId>-<position>, so titles that share a catalog id still get
    // distinct keys.
    items(
        count = products.size,
        key = ProductDetailsItemKeyB({ position, item -> "serie-${(item as Product).catalogId}-$position" }, products),
        contentType = ProductDetailsItemTypeB(products)
    ) { index ->
        Box(modifier = Modifier.padding(horizontal = 8.dp)) {
            // Both the cover and the row open the title itself.
            SeriesChapterItem(
                viewModel = viewModel,
                product = products[index],
                index = index,
                onChapterCoverSelected = { p, i -> onChapterSelected(p, null, i) },
                onChapterSelected = { p, i -> onChapterSelected(p, null, i) }
            )
        }
    }
}
