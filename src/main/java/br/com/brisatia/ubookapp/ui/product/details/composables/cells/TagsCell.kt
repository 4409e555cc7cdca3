/*
 * Draws the tag strip of the product details screen: a full-width black box holding a column of up
 * to two optional badges. A centred outlined credit-type tag appears when the product helper
 * reports a credit type. A grey "available to premium subscribers" banner with a lock icon appears
 * when three product and customer checks agree. Both conditions are read from static helpers on
 * each recomposition, and the cell keeps no state of its own.
 */
package br.com.brisatia.ubookapp.ui.product.details.composables.cells

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.utils.EnvironmentUtil

import com.brisatia.domain.Product
import com.brisatia.helper.ProductHelper
import com.brisatia.systemservice.CustomerSystemService

@Composable
fun TagsCell(product: Product) {
    // Padding covers start, top and end but not bottom. When neither badge shows, the empty column
    // has zero height and the box is only its 8dp top padding tall.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .background(Color.Black)
            .padding(start = 16.dp, top = 8.dp, end = 16.dp)
    ) {

        // spacedBy adds the 8dp gap only between children that are actually emitted, so a lone
        // badge gets no extra space.
        Column(
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            if (ProductHelper.isCreditType(product)) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.Top,
                ) {
                    // wrapContentSize keeps the bordered box sized to the text. The border is
                    // drawn with no fill, so the black background shows inside the 6dp-rounded
                    // outline.
                    Box(
                        modifier = Modifier
                            .wrapContentSize()
                            .border(
                                width = 1.dp,
                                color = colorResource(id = R.color.grey_800),
                                shape = RoundedCornerShape(6.dp)
                            )
                    ) {
                        Text(
                            text = stringResource(id = R.string.credit_type_tag),
                            modifier = Modifier.padding(
                                horizontal = 10.dp,
                                vertical = 4.dp
                            ),
                            color = Color.White,
                            fontSize = 12.sp
                        )
                    }
                }
            }

            // This call runs on every recomposition, even when the first condition below fails.
            // Only its canAccess flag is read.
            val canAccess = CustomerSystemService.canAccessProduct(product)
            // The banner needs all three: the premium-only label flag, the premium-info flag, and
            // no access for the customer. Because && short-circuits, showProductPremiumInfo is not
            // called when the label flag is false.
            if (
                EnvironmentUtil.hasPremiumAvailableOnlyLabel(product)
                && CustomerSystemService.showProductPremiumInfo(product)
                && !canAccess.canAccess
            ) {
                // One shape is shared by clip and border, so the grey fill and its outline have
                // the same 8dp corners.
                val shape = RoundedCornerShape(8.dp)
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(shape)
                        .background(color = colorResource(id = R.color.grey_800))
                        .border(
                            width = 1.dp,
                            color = colorResource(id = R.color.grey_800),
                            shape = shape
                        ),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        imageVector = ImageVector.vectorResource(id = R.drawable.ic_lock_premium_only),
                        contentDescription = "",
                        modifier = Modifier.padding(horizontal = 8.dp),
                        tint = Color.White
                    )

                    // The 8dp vertical padding on the text sets the row's height. The icon is
                    // centred against it by CenterVertically.
                    Text(
                        text = stringResource(id = R.string.available_to_premium_subscribers),
                        modifier = Modifier.padding(horizontal = 4.dp, vertical = 8.dp),
                        color = Color.White
                    )
                }
            }
        }

    }
}
