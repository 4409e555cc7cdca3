/*
 * Renders a purchase history screen that turns view-model flows into an empty message, an error
 * view with retry, a loading view or a paged grid of product covers. PurchaseHistoryListScreen
 * collects the status, product list and license-button flag, then picks one of these states.
 * PurchaseHistoryListContent owns the grid, pull-to-refresh and the next-page trigger, and chooses
 * one of two card composables per product. The standard card reads the view model's favorite ids
 * to pick its heart icon. The kids card reads the per-catalog download-state map to decide which
 * progress indicators and which action button to show.
 */
package br.com.brisatia.ubookapp.ui.purchasehistory.composables

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.PullToRefreshDefaults
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.paint
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.ViewModelDataStatusEnum
import br.com.brisatia.ubookapp.theme.BaseTheme
import br.com.brisatia.ubookapp.ui.common.CheckOrientationCompose
import br.com.brisatia.ubookapp.ui.common.composables.views.AppBar
import br.com.brisatia.ubookapp.ui.common.composables.views.Center
import br.com.brisatia.ubookapp.ui.common.composables.views.ErrorView
import br.com.brisatia.ubookapp.ui.common.composables.views.LoadingView
import br.com.brisatia.ubookapp.ui.purchasehistory.viewmodels.DownloadItemState
import br.com.brisatia.ubookapp.ui.purchasehistory.viewmodels.PurchaseHistoryListViewModel
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.ResponseUtils

import coil3.compose.AsyncImage

import com.brisatia.domain.Product
import com.brisatia.domain.ViewModelMessage
import com.brisatia.enumerator.DownloadStateEnum
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.helper.ProductHelper

import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter

/**
 * Entry composable for the screen. The three download callbacks default to null, and the kids
 * cards then ignore taps on those buttons through safe calls. isKids picks the card style for
 * every item in the grid.
 */
@Composable
fun PurchaseHistoryListScreen(
    viewModel: PurchaseHistoryListViewModel,
    showBackButton: Boolean,
    onBackPressed: () -> Unit,
    onProductClick: (Product) -> Unit,
    onAddToFavorite: (Product) -> Unit,
    onRemoveFromFavorite: (Product) -> Unit,
    onDigitalLicenseClick: () -> Unit,
    onRetry: () -> Unit,
    isKids: Boolean = EnvironmentHelper.isPequenosLeitores(),
    onDownloadClick: ((Product) -> Unit)? = null,
    onCancelDownloadClick: ((Product) -> Unit)? = null,
    onDeleteClick: ((Product) -> Unit)? = null
) {
    val theme = (Application.instance.appData.currentTheme)
    // Each collectAsState subscription recomposes the screen when its flow emits, so status,
    // product list and license banner update on their own.
    val viewModelData by viewModel.data.collectAsState()
    val products by viewModel.products.collectAsState()
    val showDigitalLicenseButton by viewModel.showDigitalLicenseButton.collectAsState()

    CheckOrientationCompose()

    Scaffold(
        topBar = {
            AppBar(
                hasBackButton = showBackButton,
                toolbarTitle = stringResource(R.string.my_books_list_title),
                onBackPressed = onBackPressed
            )
        },
        containerColor = colorResource(theme.containerBackgroundColor)
    ) { padding ->
        Box(modifier = Modifier.padding(padding).fillMaxSize()) {
            // A null data value has no status, so it falls into the else branch below and behaves
            // like a loading state.
            when (viewModelData?.status) {
                ViewModelDataStatusEnum.LOAD_SUCCESS -> {
                    // A null emptyMessage does not equal true, so only an explicit true or an
                    // empty product list shows the empty message.
                    if (viewModelData?.emptyMessage == true || products.isEmpty()) {
                        EmptyPurchaseHistoryContent(
                            theme = theme,
                            message = stringResource(
                                R.string.error_purchase_history_empty_result
                            )
                        )
                    } else {
                        PurchaseHistoryListContent(
                            viewModel = viewModel,
                            theme = theme,
                            products = products,
                            showDigitalLicenseButton = showDigitalLicenseButton,
                            isKids = isKids,
                            onProductClick = onProductClick,
                            onAddToFavorite = onAddToFavorite,
                            onRemoveFromFavorite = onRemoveFromFavorite,
                            onDigitalLicenseClick = onDigitalLicenseClick,
                            onDownloadClick = onDownloadClick,
                            onCancelDownloadClick = onCancelDownloadClick,
                            onDeleteClick = onDeleteClick
                        )
                    }
                }

                // The error view gets a type string and a message, and its reload button calls
                // onRetry.
                ViewModelDataStatusEnum.LOAD_ERROR -> {
                    ErrorView(
                        vm = ViewModelMessage(
                            viewModelData?.response?.let {
                                // A response with a non-empty message is labelled "error". A
                                // response with a null or empty message, or no response at all, is
                                // labelled "network-error".
                                if (!it.message.isNullOrEmpty()) {
                                    "error"
                                } else {
                                    "network-error"
                                }
                            } ?: "network-error",
                            ResponseUtils.getResponseMessage(viewModelData?.response)
                        ),
                        buttonText = stringResource(R.string.reload),
                        buttonAction = onRetry
                    )
                }

                else -> {
                    // The spinner shows only while nothing is loaded. If products already exist
                    // and the status is neither success nor error, this branch draws nothing over
                    // the padded box.
                    if (products.isEmpty()) {
                        LoadingView()
                    }
                }
            }
        }
    }
}

/**
 * Centered, padded, 16 sp text on the theme container color, used only for the empty-result case.
 */
@Composable
private fun EmptyPurchaseHistoryContent(theme: BaseTheme, message: String) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(colorResource(theme.containerBackgroundColor)),
        contentAlignment = Alignment.Center
    ) {
        Center {
            Text(
                text = message,
                modifier = Modifier.padding(32.dp),
                color = colorResource(theme.toolbarTextColor),
                fontSize = 16.sp,
                textAlign = TextAlign.Center
            )
        }
    }
}

/**
 * Opt-in is needed for the Material 3 pull-to-refresh APIs used below.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun PurchaseHistoryListContent(
    viewModel: PurchaseHistoryListViewModel,
    theme: BaseTheme,
    products: List<Product>,
    showDigitalLicenseButton: Boolean,
    isKids: Boolean,
    onProductClick: (Product) -> Unit,
    onAddToFavorite: (Product) -> Unit,
    onRemoveFromFavorite: (Product) -> Unit,
    onDigitalLicenseClick: () -> Unit,
    onDownloadClick: ((Product) -> Unit)?,
    onCancelDownloadClick: ((Product) -> Unit)?,
    onDeleteClick: ((Product) -> Unit)?
) {

    val configuration = LocalConfiguration.current
    // Column count is the screen width in dp divided by 160, rounded down, and never less than
    // one. For example, 411 dp gives 2 columns, 800 dp gives 5, and 120 dp gives 0, which is
    // raised to 1.
    val columns = (configuration.screenWidthDp / 160).coerceAtLeast(1)
    val listState = rememberLazyGridState()
    // The refresh indicator follows the view model's isRefreshing flow, not a local flag, so the
    // spinner stops only when the view model reports completion.
    val isRefreshing by viewModel.isRefreshing.collectAsState()
    val pullToRefreshState = rememberPullToRefreshState()

    // Asks for the next page once the last visible item is within two rows of the end
    LaunchedEffect(listState, products.size, columns) {
        // The snapshot flow re-evaluates whenever the grid layout changes. With 20 items and 2
        // columns the threshold is 20 - 4 = 16, so a last visible index of 16 or more means at
        // end. An empty grid always reports false. With no visible items the index is taken as 0,
        // so a list of 4 or fewer items in 2 columns already counts as at end.
        snapshotFlow {
            val layout = listState.layoutInfo
            val total = layout.totalItemsCount

            if (total == 0) {
                false
            } else {
                val lastIndexVisible = layout.visibleItemsInfo.lastOrNull()?.index ?: 0
                lastIndexVisible >= total - (columns * 2)
            }
        }
            .distinctUntilChanged()
            .filter { isAtEnd -> isAtEnd }
            .collect { viewModel.loadMore() }
    }

    Column(
        modifier = Modifier.fillMaxSize()
    ) {
        // The license banner sits above the refreshable grid, and its whole width is one click
        // target.
        if (showDigitalLicenseButton) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight()
                    .align(Alignment.CenterHorizontally)
                    .clickable(onClick = onDigitalLicenseClick)
            ) {
                // matchParentSize sizes the stretched background image to the banner without
                // letting the image decide the banner's height.
                Box(
                    modifier = Modifier
                        .matchParentSize()
                        .paint(
                            painter = painterResource(R.drawable.exchange_product_layout_background),
                            sizeToIntrinsics = false,
                            contentScale = ContentScale.FillBounds
                        )
                )
                // Space-between pushes the icon and label to the start and the arrow to the end of
                // the row.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    Row(
                        verticalAlignment = Alignment.Top,
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        Icon(
                            imageVector = ImageVector.vectorResource(R.drawable.ic_next_product_white),
                            contentDescription = null,
                            tint = colorResource(theme.myProductsLibraryLayoutIconColor)
                        )
                        Text(
                            text = stringResource(R.string.see_next_books_text),
                            color = colorResource(theme.myProductsLibraryLayoutTextColor),
                            fontSize = 16.sp
                        )
                    }
                    Icon(
                        imageVector = ImageVector.vectorResource(R.drawable.ic_arrow_right_white),
                        contentDescription = null,
                        tint = colorResource(theme.myProductsLibraryLayoutIconColor)
                    )
                }
            }
        }
        // weight(1f) gives the refresh area all height left under the optional banner, so the grid
        // inside can fill it.
        PullToRefreshBox(
            isRefreshing = isRefreshing,
            onRefresh = { viewModel.refresh() },
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            state = pullToRefreshState,
            indicator = {
                PullToRefreshDefaults.Indicator(
                    state = pullToRefreshState,
                    isRefreshing = isRefreshing,
                    modifier = Modifier.align(Alignment.TopCenter),
                    containerColor = colorResource(id = R.color.colorPrimaryDark),
                    color = colorResource(id = R.color.colorPrimary)
                )
            }
        ) {
            // The grid shares listState with the load-more effect above, which is how scrolling
            // here drives paging.
            LazyVerticalGrid(
                columns = GridCells.Fixed(columns),
                modifier = Modifier.fillMaxSize(),
                state = listState,
                contentPadding = PaddingValues(24.dp),
                verticalArrangement = Arrangement.spacedBy(22.dp),
                horizontalArrangement = Arrangement.spacedBy(22.dp)
            ) {
                // Lazy grid keys must be unique, so two products with the same catalogId in one
                // list would fail. Stable keys also keep each card's state attached to its product
                // when pages are appended.
                items(
                    products,
                    key = { it.catalogId }
                ) { product ->
                    if (isKids) {
                        PurchaseHistoryListProductItemKids(
                            viewModel = viewModel,
                            product = product,
                            onProductClick = { onProductClick(product) },
                            onDownloadClick = { onDownloadClick?.invoke(product) },
                            onCancelClick = { onCancelDownloadClick?.invoke(product) },
                            onDeleteClick = { onDeleteClick?.invoke(product) }
                        )
                    } else {
                        // The favorite tap reads the latest favorite id set at click time and
                        // toggles it. A product already in the set is removed, and any other
                        // product is added.
                        PurchaseHistoryListProductItem(
                            viewModel = viewModel,
                            product = product,
                            currentTheme = theme,
                            onProductClick = { onProductClick(product) },
                            onFavoriteClick = {
                                if (viewModel.favoriteCatalogIds.value.contains(product.catalogId)) {
                                    onRemoveFromFavorite(product)
                                } else {
                                    onAddToFavorite(product)
                                }
                            }
                        )
                    }
                }
            }
        }
    }

}


/**
 * Standard cover card with an optional favorite toggle. The favorite icon and tint both depend on
 * whether the product's catalogId is in the view model's favorite set.
 */
@Composable
fun PurchaseHistoryListProductItem(
    viewModel: PurchaseHistoryListViewModel,
    product: Product,
    currentTheme: BaseTheme,
    onProductClick: () -> Unit,
    onFavoriteClick: () -> Unit
) {
    val favoriteCatalogIds by viewModel.favoriteCatalogIds.collectAsState()
    val isFavorite = favoriteCatalogIds.contains(product.catalogId)
    // The cover URL is resolved here. If loading fails, the image shows the placeholder drawable.
    val productUrl = AppUtil.getProductUrl(product)

    // Podcasts are checked first, so a podcast card stays at 210 dp even when favorites are on.
    // Other products get 280 dp with the favorite row and 250 dp without it.
    val height = when {
        ProductHelper.isPodcastType(product) -> dimensionResource(R.dimen.dp_210)
        EnvironmentUtil.hasAddToFavorite() -> dimensionResource(R.dimen.dp_280)
        else -> dimensionResource(R.dimen.dp_250)
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(
                colorResource(currentTheme.myProductsItemBackgroundColor),
                shape = RoundedCornerShape(8.dp)
            ),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The fixed height and 6 dp padding apply to the clickable card only. The favorite row
        // below adds its own height inside the background column.
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .height(height)
                .padding(6.dp)
                .clickable(onClick = onProductClick),
            shape = RoundedCornerShape(8.dp),
            elevation = CardDefaults.cardElevation(
                defaultElevation = 4.dp,
                pressedElevation = 0.dp,
                focusedElevation = 0.dp,
                hoveredElevation = 0.dp,
                draggedElevation = 0.dp,
                disabledElevation = 0.dp
            )
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize(),
            ) {
                AsyncImage(
                    model = productUrl,
                    contentDescription = product.title,
                    modifier = Modifier
                        .fillMaxSize()
                        .clip(RoundedCornerShape(8.dp)),
                    error = painterResource(R.drawable.ic_product_placeholder),
                    contentScale = ContentScale.Crop
                )
            }
        }

        // The favorite row is drawn only when the environment allows favorites, matching the
        // taller height chosen above.
        if (EnvironmentUtil.hasAddToFavorite()) {
            Row(
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Center
            ) {
                IconButton(
                    onClick = onFavoriteClick,
                    modifier = Modifier
                        .padding(4.dp)
                        .size(36.dp)
                ) {
                    Icon(
                        imageVector = ImageVector.vectorResource(
                            if (isFavorite)
                                R.drawable.ic_product_on_purchase_history
                            else
                                R.drawable.ic_product_off_purchase_history
                        ),
                        contentDescription = null,
                        modifier = Modifier.size(24.dp),
                        tint = colorResource(
                            if (isFavorite)
                                currentTheme.myProductsItemCheckedButtonColor
                            else
                                currentTheme.myProductsItemButtonColor
                        )
                    )
                }
            }
        }
    }
}

/**
 * Kids cover card with download controls. Its look comes entirely from the product's entry in the
 * view model's download-state map.
 */
@Composable
fun PurchaseHistoryListProductItemKids(
    viewModel: PurchaseHistoryListViewModel,
    product: Product,
    onProductClick: () -> Unit,
    onDownloadClick: () -> Unit,
    onCancelClick: () -> Unit,
    onDeleteClick: () -> Unit
) {
    // Collecting the whole map recomposes every kids card whenever any product's download state
    // changes.
    val downloadStateByCatalogId =
        viewModel.downloadStateByCatalogId.collectAsState().value
    val defaultState = DownloadItemState(
        state = DownloadStateEnum.NOT_ON_QUEUE,
        progress = 0
    )
    // A product with no map entry is treated as not queued with zero progress, so it shows the
    // download button.
    val downloadState = downloadStateByCatalogId[product.catalogId]
        ?: defaultState
    val productUrl = AppUtil.getProductUrl(product)
    // Podcast covers are shorter, at 210 dp against 280 dp, matching the standard card's podcast
    // height.
    val desiredHeight = if (ProductHelper.isPodcastType(product)) 210.dp else 280.dp
    // Queued, processing and downloading all count as busy. Busy shows both progress indicators
    // and the cancel button.
    val progressInProgress = downloadState.state == DownloadStateEnum.ON_QUEUE
            || downloadState.state == DownloadStateEnum.PROCESSING
            || downloadState.state == DownloadStateEnum.DOWNLOADING

    // Download is offered when nothing is queued, after a partial download, or after an error, so
    // the same button also resumes or retries.
    val downloadButtonVisible = downloadState.state == DownloadStateEnum.NOT_ON_QUEUE
            || downloadState.state == DownloadStateEnum.DOWNLOADED_PARTIAL
            || downloadState.state == DownloadStateEnum.ERROR

    // The three visibility sets share no state, so at most one of download, cancel or delete is
    // shown at once.
    val deleteButtonVisible = downloadState.state == DownloadStateEnum.DOWNLOADED

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = desiredHeight + 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The card has a fixed 160 dp width and the type-dependent height, and the dark container
        // color shows behind covers that do not fill it.
        Card(
            modifier = Modifier
                .size(width = 160.dp, height = desiredHeight)
                .clickable(onClick = onProductClick),
            shape = RoundedCornerShape(8.dp),
            colors = CardDefaults.cardColors(
                containerColor = colorResource(R.color.grey_900)
            ),
            elevation = CardDefaults.cardElevation(
                defaultElevation = 4.dp
            )
        ) {
            Box(modifier = Modifier.fillMaxSize()) {
                AsyncImage(
                    model = productUrl,
                    contentDescription = product.title,
                    modifier = Modifier
                        .fillMaxSize()
                        .clip(RoundedCornerShape(8.dp)),
                    error = painterResource(R.drawable.ic_product_placeholder),
                    contentScale = ContentScale.Crop
                )
                if (progressInProgress) {
                    // The linear bar maps the integer percentage to a fraction, so progress 45
                    // becomes 0.45. A value above 100 would go past 1.
                    LinearProgressIndicator(
                        progress = { downloadState.progress / 100f },
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(4.dp)
                            .align(Alignment.TopCenter),
                        color = colorResource(R.color.white),
                        trackColor = colorResource(R.color.colorPrimary)
                    )
                    // With no progress value given, this circle spins indefinitely. It marks
                    // ongoing activity while the bar above shows the amount.
                    CircularProgressIndicator(
                        modifier = Modifier
                            .size(36.dp)
                            .align(Alignment.Center),
                        color = colorResource(R.color.grey_800),
                        strokeWidth = 2.dp
                    )
                }
                // The action buttons sit together in the bottom-right corner of the cover, each in
                // its own 40 dp button.
                Row(
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .padding(2.dp),
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.End
                ) {
                    if (downloadButtonVisible) {
                        // Tapping calls the card's download callback, which does nothing if the
                        // screen was given no onDownloadClick.
                        IconButton(
                            onClick = onDownloadClick,
                            modifier = Modifier.size(40.dp)
                        ) {
                            ComposableSingletonsPurchaseHistoryListComposableKt.downloadIconLambda()
                        }
                    }
                    if (progressInProgress) {
                        // Cancel is offered for every busy state, including items that are only
                        // queued.
                        IconButton(
                            onClick = onCancelClick,
                            modifier = Modifier.size(40.dp)
                        ) {
                            ComposableSingletonsPurchaseHistoryListComposableKt.downloadCancelIconLambda()
                        }
                    }
                    if (deleteButtonVisible) {
                        // Delete is offered only after a full download. A partial download shows
                        // the download button instead.
                        IconButton(
                            onClick = onDeleteClick,
                            modifier = Modifier.size(40.dp)
                        ) {
                            ComposableSingletonsPurchaseHistoryListComposableKt.downloadSuccessIconLambda()
                        }
                    }
                }
            }
        }
    }
}
