/*
 * Renders a black, full-width credits block for a product's details screen, with labels in a left
 * column and the product's matching values in grey in a right column. Each label lines up with its
 * value because both columns use 12sp text, the same 8dp top padding and the same conditions. The
 * narrator row appears only when the media type is "listen". When podcast info data is given, a
 * tappable "more info" row under the labels passes that data and the context to
 * UIUtil.showMoreInfoMessage.
 */
package br.com.brisatia.ubookapp.ui.product.details.composables.cells.tabs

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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.utils.UIUtil
import com.brisatia.domain.Product
import com.brisatia.helper.ProductHelper
import com.brisatia.systemservice.ProductSystemServiceGetPodcastInfoByCatalogIdData

/**
 * The context is only passed on to UIUtil.showMoreInfoMessage on tap, and a null data hides the
 * more-info row entirely.
 */
@Composable
internal fun MoreInfoCell(
    context: Context,
    product: Product,
    data: ProductSystemServiceGetPodcastInfoByCatalogIdData?
) {
    // Vertical padding is zero here because the inner Row supplies 22dp above and 20dp below.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .background(Color.Black)
            .padding(horizontal = 16.dp, vertical = 0.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Row(
            modifier = Modifier
                .padding(top = 22.dp, bottom = 20.dp)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The 8dp spacing adds to the more-info row's own 12dp top padding, giving a 20dp gap
            // under the last label.
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    // This check must match the one in the value column; if only one side shows
                    // the narrator row, every label after it sits beside the wrong value.
                    if (ProductHelper.getProductMediaType(product) == "listen") {
                        Text(
                            text = stringResource(R.string.product_details_activity_narrator),
                            color = Color.White,
                            fontSize = 12.sp,
                        )
                    }

                    // Author keeps its 8dp top padding even when no narrator row precedes it, and
                    // so does its value, so the rows still line up.
                    Text(
                        modifier = Modifier.padding(top = 8.dp),
                        text = stringResource(R.string.product_details_activity_author),
                        color = Color.White,
                        fontSize = 12.sp,
                    )

                    // Only the label changes for podcasts; the value column always shows
                    // product.publisher.
                    Text(
                        modifier = Modifier.padding(top = 8.dp),
                        text = stringResource(if (ProductHelper.isPodcastType(product)) R.string.product_details_activity_producer else R.string.product_details_activity_publisher),
                        color = Color.White,
                        fontSize = 12.sp,
                    )
                }

                if (data != null) {
                    Row(
                        modifier = Modifier
                            .padding(top = 12.dp)
                            .clickable {
                                // Data is a parameter, so it is smart-cast to non-null inside this
                                // lambda after the check above.
                                UIUtil.showMoreInfoMessage(
                                    context = context,
                                    data = data,
                                )
                            },
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The Row centres the 20dp icon vertically against the 12sp text beside
                        // it.
                        Icon(
                            modifier = Modifier.size(20.dp),
                            imageVector = ImageVector.vectorResource(id = R.drawable.ic_more_info),
                            contentDescription = "",
                            tint = Color.White
                        )

                        Text(
                            modifier = Modifier.padding(start = 8.dp),
                            text = stringResource(R.string.product_details_more_info),
                            color = Color.White,
                            fontSize = 12.sp,
                        )
                    }
                }
            }

            // The 10dp start padding separates values from labels, and this column starts where
            // the widest label ends.
            Column(
                modifier = Modifier.padding(start = 10.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Mirrors the label column's media-type check so narrator label and value appear
                // together or not at all.
                if (ProductHelper.getProductMediaType(product) == "listen") {
                    Text(
                        text = product.narrator,
                        color = colorResource(id = R.color.grey_400),
                        fontSize = 12.sp,
                    )
                }

                Text(
                    modifier = Modifier.padding(top = 8.dp),
                    text = product.author,
                    color = colorResource(id = R.color.grey_400),
                    fontSize = 12.sp,
                )

                // Shown as the producer value for podcasts, since the label above switches while
                // this field does not.
                Text(
                    modifier = Modifier.padding(top = 8.dp),
                    text = product.publisher,
                    color = colorResource(id = R.color.grey_400),
                    fontSize = 12.sp,
                )
            }
        }
    }
}
