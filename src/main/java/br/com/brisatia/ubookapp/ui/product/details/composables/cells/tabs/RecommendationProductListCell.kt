/*
 * Shows the current product's recommended products as a grid of tappable covers, three per row, on
 * a black background. It reads the current product and the recommended-list state from
 * ProductDetailsViewModel, and shows a spinner while that list is null or empty. Each cover's URL
 * and height depend on whether the product is a podcast. Its content description depends on the
 * customer's access check. Tapping a cover hands that product to AppUtil.processProductAction,
 * along with reference labels built from the current product's title.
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.ui.product.details.viewmodels.ProductDetailsViewModel
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import coil3.compose.AsyncImage
import com.brisatia.domain.Product
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.helper.ProductHelper
import com.brisatia.systemservice.CustomerSystemService

/**
 * The opt-in is needed because FlowRow is marked with ExperimentalLayoutApi.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun RecommendationProductListCell(context: Context, model: ProductDetailsViewModel) {

    // With no current product the cell emits nothing, not even the spinner. Each cover's click
    // handler captures thisProduct for its reference labels.
    val thisProduct: Product = model.product ?: return

    Box(modifier = Modifier
        .fillMaxWidth()
        .wrapContentHeight()
        .background(Color.Black)
    ) {
        // collectAsState makes the cell recompose on every new list. A null list becomes an empty
        // one, so "not loaded yet" and "no recommendations" both take the loading branch.
        val products = model.recommendedProductListData.collectAsState().value ?: ArrayList()
        if (products.isEmpty()) {
            LoadingView()
        } else {
            // Each cell takes a third of the row width and a row holds at most 3 items, so seven
            // products are laid out in rows of 3, 3 and 1.
            FlowRow(
                modifier = Modifier.fillMaxWidth(),
                maxItemsInEachRow = 3
            ) {
                for (product in products) {

                    // Podcast covers are drawn square, at 100 by 100 dp. All other covers are
                    // drawn at 100 by 150 dp.
                    val isPodcast = ProductHelper.isPodcastType(product)

                    // 100.dp.value is the plain float 100, so the URL requests 100 by 100 for
                    // podcasts and 100 by 150 (100 × 1.5) otherwise. These numbers equal the dp
                    // display size, not a pixel size.
                    val coverUrl = AppUtil.getImageUrlFromNameAndSize(
                        product.catalogId, product.catalogType, product.coverImage, 100.dp.value.toInt(),
                        if (isPodcast) 100.dp.value.toInt() else (100.dp.value * 1.5f).toInt()
                    )
                    Box(
                        modifier = Modifier
                            .fillMaxWidth(0.333333333f)
                            .padding(12.dp),
                        contentAlignment = Alignment.Center,
                    ) {

                        // The access result only changes what screen readers announce. The cover
                        // stays clickable either way.
                        val hasAccess = CustomerSystemService.canAccessProduct(product)
                        val accessibilityTxt = if (hasAccess.canAccess) {
                            product.title
                        } else {
                            // When the customer cannot access the product, a comma and a localized
                            // notice are appended to the title.
                            product.title + "," + stringResource(R.string.content_description_is_not_free_content)
                        }

                        AsyncImage(
                            model = coverUrl,
                            modifier = Modifier
                                .width(100.dp)
                                .height(if (isPodcast) 100.dp else 150.dp)
                                .clip(RoundedCornerShape(2.dp))
                                .clickable {
                                    // Both reference objects are built inside the click lambda, so
                                    // they are only created when a cover is tapped. They carry the
                                    // current product's title, not the tapped product's.
                                    val referenceAction = ReferenceAction("related-content", thisProduct.title)
                                    val referenceScreen = ReferenceScreen("product", "Produto (" + thisProduct.title + ")")
                                    AppUtil.processProductAction(context, product, referenceAction, referenceScreen, null, null)
                                },
                            contentDescription = accessibilityTxt,
                            contentScale = ContentScale.FillBounds,
                            placeholder = painterResource(
                                if (isPodcast)
                                    R.drawable.ic_product_podcast_placeholder
                                else
                                    R.drawable.ic_product_placeholder
                            ),
                            error = painterResource(
                                if (isPodcast)
                                    R.drawable.ic_product_podcast_placeholder
                                else
                                    R.drawable.ic_product_placeholder
                            )
                        )

                        // The badge needs two conditions: the product's media type is exactly
                        // "read", and the environment flag allows media-type icons. It sits in the
                        // cell's top-end corner, and its circle and tint colors come from the
                        // current app theme.
                        if (ProductHelper.getProductMediaType(product) == "read" && EnvironmentUtil.showMediaTypeIcon()) {
                            Icon(
                                imageVector = ImageVector.vectorResource(id = R.drawable.ic_media_type_read),
                                contentDescription = stringResource(R.string.accessibility_loadable_image_read_button),
                                modifier = Modifier
                                    .align(Alignment.TopEnd)
                                    .padding(top = 4.dp, end = 4.dp)
                                    .background(colorResource(Application.instance.appData.currentTheme.stickerBackgroundColor), CircleShape),
                                tint = colorResource(Application.instance.appData.currentTheme.stickerIconColor)
                            )
                        }
                    }
                }
            }
        }
    }

}

/**
 * Shows a 66 dp gray spinner with a transparent track, centered in whatever space the parent Box
 * gives it.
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
