/*
 * Draws one row with up to three stat columns for the product held by ProductDetailsViewModel:
 * rating, duration and followers. Which columns appear depends on the strings passed in, the
 * product's media type, series flag and podcast type, and whether the view model has a chapter
 * selected. The number of visible columns sets both the row's width and whether the columns split
 * it by weight. Tapping the rating opens a rating dialog, and its callback sets the view model's
 * isProductRated flag. The star icon reads that flag as collected state, so it switches to the
 * rated star once the callback runs.
 */
package br.com.brisatia.ubookapp.ui.product.details.composables.cells

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.ui.product.details.viewmodels.ProductDetailsViewModel
import br.com.brisatia.ubookapp.utils.UIUtil
import com.brisatia.helper.ProductHelper

@Composable
fun RatingCell(
    context: Context,
    productRating: String? = null,
    productAudience: String? = null,
    productDuration: String? = null,
    productFollowers: String? = null,
    viewModel: ProductDetailsViewModel
) {
    // Nothing is drawn when the view model has no product, and all checks below rely on it being
    // non-null. The rating is hidden only when no rating string is given and a chapter is
    // selected. With a null rating and no chapter it still shows, with empty text.
    val product = viewModel.product ?: return
    
    // Determine what to show
    val showRating = !((productRating == null) && (viewModel.productChapter != null))
    // Duration needs a duration string and a product that is not a series. ProductHelper must also
    // report a media type other than "read".
    val showDuration = productDuration != null && 
                      !ProductHelper.getProductMediaType(product).equals("read") && 
                      !product.isSerie
    // Followers appear only for podcast-type products that have a followers string and no selected
    // chapter.
    val showFollowers = productFollowers != null && 
                       ProductHelper.isPodcastType(product) && 
                       viewModel.productChapter == null
    
    // Calculate visible counts for layout decisions
    val visibleCount = listOf(showRating, showDuration, showFollowers).count { it }
    // With two visible sections the row spans 65% of the width, and each weighted column takes
    // about 32.5%. With one or three sections the row spans the full width. With zero, an empty
    // black box still takes up the padding.
    val contentWidth = if (visibleCount == 2) 0.65f else 1.0f
    
    // Padding comes before background in the chain, so the black fill covers only the area inside
    // the 16dp side and 8dp bottom margins.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .padding(start = 16.dp, end = 16.dp, bottom = 8.dp)
            .background(color = Color.Black)
    ) {
        // When more than one column is visible, each has weight 1 and the columns fill the row,
        // leaving SpaceBetween no spare room. A single unweighted column sits at the start.
        Row(
            modifier = Modifier.fillMaxWidth(contentWidth),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            // Rating Section
            if (showRating) {
                // Weight is applied only when at least one other section is visible, otherwise the
                // column wraps its content. Rating aligns to the start, duration to the center and
                // followers to the end, matching their order in the row.
                Column(
                    modifier = Modifier.then(if (visibleCount > 1) Modifier.weight(1f) else Modifier),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = stringResource(R.string.product_details_review_title),
                        color = colorResource(R.color.grey_400),
                        fontSize = 14.sp,
                    )
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                        modifier = Modifier.clickable {
                            // The whole icon, value and arrow group is the tap target. The lambda
                            // passed to the dialog helper is the only place in this code that
                            // marks the product as rated.
                            UIUtil.showProductRatingDialog(context, product) {
                                viewModel.isProductRated.value = true
                            }
                        }
                    ) {
                        Icon(
                            imageVector = ImageVector.vectorResource(
                                id = if (viewModel.isProductRated.collectAsState().value)
                                    R.drawable.ic_product_details_rated_star
                                else
                                    R.drawable.ic_product_details_unrated_star
                            ),
                            contentDescription = null,
                            modifier = Modifier.size(10.dp),
                            tint = Color.White
                        )
                        // A null rating shows as empty text. This happens only when no chapter is
                        // selected, because the other null case hides the section.
                        Text(
                            text = productRating ?: "",
                            modifier = Modifier.padding(start = 4.dp),
                            color = colorResource(R.color.grey_400),
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Bold,
                        )
                        // The arrow is decorative, so it has no content description. Its 4dp
                        // padding sits inside the 10dp size, which shrinks the drawn arrow.
                        Icon(
                            imageVector = ImageVector.vectorResource(id = R.drawable.ic_arrow_right),
                            contentDescription = null,
                            modifier = Modifier
                                .size(10.dp)
                                .padding(start = 4.dp),
                            tint = Color.White
                        )
                    }
                }
            }
            
            // Duration Section
            if (showDuration) {
                Column(
                    modifier = Modifier.then(if (visibleCount > 1) Modifier.weight(1f) else Modifier),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = stringResource(R.string.product_details_activity_duration),
                        color = colorResource(R.color.grey_400),
                        fontSize = 14.sp,
                    )
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(
                            imageVector = ImageVector.vectorResource(id = R.drawable.ic_product_details_duration),
                            contentDescription = null,
                            modifier = Modifier.size(10.dp),
                            tint = Color.White
                        )
                        // productDuration is non-null here because showDuration required it. A
                        // smart cast lets it pass as a String.
                        Text(
                            text = productDuration,
                            modifier = Modifier.padding(start = 4.dp),
                            color = colorResource(R.color.grey_400),
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                }
            }
            
            // Followers Section
            if (showFollowers) {
                Column(
                    modifier = Modifier.then(if (visibleCount > 1) Modifier.weight(1f) else Modifier),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.End
                ) {
                    Text(
                        text = stringResource(R.string.product_details_podcast_followers),
                        color = colorResource(R.color.grey_400),
                        fontSize = 14.sp,
                    )
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(
                            imageVector = ImageVector.vectorResource(id = R.drawable.ic_product_details_podcast_followers),
                            contentDescription = null,
                            modifier = Modifier.size(10.dp),
                            tint = Color.White
                        )
                        // productFollowers is non-null here because showFollowers checked it, so
                        // it also smart-casts to String.
                        Text(
                            text = productFollowers,
                            modifier = Modifier.padding(start = 4.dp),
                            color = colorResource(R.color.grey_400),
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                }
            }
        }
    }
}
