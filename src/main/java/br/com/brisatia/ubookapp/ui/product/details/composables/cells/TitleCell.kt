/*
 * Renders the title block of a product details screen: the product title in bold white, a grey
 * secondary line beneath it, and an optional tappable info icon on the right. The icon appears
 * only for podcast products that come with extra podcast info. Tapping the icon passes the context
 * and that info to UIUtil.showMoreInfoMessage.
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.UtilKotlin
import com.brisatia.domain.Product
import com.brisatia.helper.ProductHelper
import com.brisatia.systemservice.ProductSystemServiceGetPodcastInfoByCatalogIdData

/**
 * The context is used only by the icon's click handler. Leaving podcastMoreInfoData at its default
 * of null means the icon is never drawn.
 */
@Composable
fun TitleCell(context: Context, product: Product, podcastMoreInfoData: ProductSystemServiceGetPodcastInfoByCatalogIdData? = null) {
    // Padding is applied before the background, so the black fill covers only the area inside the
    // 16dp side insets and 8dp top inset.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .padding(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 0.dp)
            .background(color = Color.Black),
        contentAlignment = Alignment.TopStart
    ) {
        // SpaceBetween keeps the text column at the start and pushes the icon, when present, to
        // the end edge.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = product.title,
                    color = Color.White,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold
                )
                // This secondary line's text comes from UtilKotlin.descriptionContextSecondType
                // for the same product.
                Text(
                    text = UtilKotlin.descriptionContextSecondType(product),
                    modifier = Modifier.padding(top = 8.dp),
                    color = colorResource(id = R.color.grey_400),
                    fontSize = 14.sp
                )
            }
            // Both conditions must hold for the icon to show. If the info is null or the product
            // is not a podcast, the row contains only the text column.
            if (podcastMoreInfoData != null && ProductHelper.isPodcastType(product)) {
                // The 28dp icon is white and has an empty contentDescription.
                Icon(
                    imageVector = ImageVector.vectorResource(id = R.drawable.ic_more_info),
                    contentDescription = "",
                    modifier = Modifier
                        .size(28.dp)
                        .clickable(onClick = {
                            UIUtil.showMoreInfoMessage(context, podcastMoreInfoData)
                        }), tint = Color.White
                )
            }
        }
    }
}
