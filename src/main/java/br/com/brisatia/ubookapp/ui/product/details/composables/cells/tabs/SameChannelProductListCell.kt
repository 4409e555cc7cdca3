/*
 * Renders the product-details tab that lists other products from the same channel as a
 * three-column grid of cover images. It reads the current product and a collected product list
 * from ProductDetailsViewModel. It shows a spinner until that list has items, then draws one
 * clickable cover per item. Each cover's size, image URL, placeholder and accessibility text
 * depend on whether the item is a podcast and whether the customer can access it. A tap hands the
 * item to AppUtil.processProductAction, tagged with the current product's title as the referring
 * context.
 */
package br.com.brisatia.ubookapp.ui.product.details.composables.cells.tabs

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.ui.product.details.viewmodels.ProductDetailsViewModel
import br.com.brisatia.ubookapp.utils.AppUtil
import coil3.compose.AsyncImage
import com.brisatia.domain.Product
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.helper.ProductHelper
import com.brisatia.systemservice.CustomerSystemService

/**
 * FlowRow is an experimental layout API, so the opt-in is required for it to compile.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun SameChannelProductListCell(
    context: Context,
    viewModel: ProductDetailsViewModel
) {
    // With no current product the cell draws nothing at all. The product's title is needed later
    // to label each click's reference action and screen.
    val product = viewModel.product ?: return

    Box(
        Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .background(Color.Black)
    ) {
        // collectAsState makes the cell recompose whenever the view model emits a new list.
        val productList by viewModel.sameChannelProductListData.collectAsState()

        // A null list and an empty list are treated alike, and both show the loading view.
        val products = productList ?: arrayListOf()
        if (products.isEmpty()) {
            LoadingView()
        } else {
            // With at most three items per row and each item box taking fillMaxWidth(0.33333334f),
            // about one third of the width, seven items lay out as rows of 3, 3 and 1.
            FlowRow(
                modifier = Modifier.fillMaxWidth(),
                maxItemsInEachRow = 3,
            ) {
                val sizePodcast = 130
                val sizeDefault = 195

                products.forEach { item ->
                    val isPodcast = ProductHelper.isPodcastType(item)
                    val imageWidth = if (isPodcast) sizePodcast.dp else sizePodcast.dp
                    val imageHeight = if (isPodcast) sizePodcast.dp else sizeDefault.dp
                    // The size passed to the URL helper is 130 for podcasts and 195 otherwise,
                    // matching the drawn image height.
                    val sizeImage = if (isPodcast) sizePodcast else sizeDefault

                    // The image URL is built from the item's catalog id, catalog type and cover
                    // image name plus the requested dimensions.
                    val imageUrl = AppUtil.getImageUrlFromNameAndSize(
                        item.catalogId,
                        item.catalogType,
                        item.coverImage,
                        sizePodcast,
                        sizeImage
                    )

                    Box(
                        modifier = Modifier.fillMaxWidth(0.33333334f),
                        contentAlignment = Alignment.Center
                    ) {

                        // For items the customer cannot access, the accessibility description
                        // appends a localized notice after the title and a comma.
                        val contentDescription = if (CustomerSystemService.canAccessProduct(item).canAccess) {
                            item.title
                        } else {
                            "${item.title}," + stringResource(R.string.content_description_is_not_free_content)
                        }

                        // Padding comes after width and height, so it shrinks the drawn image
                        // inside the fixed box. A podcast box of 130 by 130 dp shows a 106 by 106
                        // dp image. Because clickable follows padding, only that inner area
                        // responds to taps.
                        AsyncImage(
                            model = imageUrl,
                            contentDescription = contentDescription,
                            modifier = Modifier
                                .width(imageWidth)
                                .height(imageHeight)
                                .clip(RoundedCornerShape(2.dp))
                                .padding(12.dp)
                                .clickable(
                                    onClick = remember(context, item, product) {
                                        {
                                            // The click lambda is remembered and keyed on context,
                                            // item and product, so it is rebuilt only when one of
                                            // them changes.
                                            AppUtil.processProductAction(
                                                context,
                                                item,
                                                ReferenceAction("related-content", product.title),
                                                ReferenceScreen("product", "Produto (${product.title})"),
                                                null,
                                                null
                                            )
                                        }
                                    }
                                ),
                            placeholder = painterResource(
                                if (isPodcast) {
                                    // The podcast placeholder is shown while a podcast cover is
                                    // loading.
                                    R.drawable.ic_product_podcast_placeholder
                                } else {
                                    // Any other product type uses the generic placeholder while
                                    // its cover loads.
                                    R.drawable.ic_product_placeholder
                                }
                            ),
                            contentScale = ContentScale.FillBounds,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Fills the space it is given and centres a 66 dp gray spinner with a transparent track.
 */
@Composable
private fun LoadingView() {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        CircularProgressIndicator(
            modifier = Modifier.size(66.dp),
            color = Color.Gray,
            strokeWidth = 3.dp,
            trackColor = Color.Transparent
        )
    }
}
