/*
 * Draws a full-width, tappable banner with an icon, a bold white label and a right arrow. Any tap
 * on the coloured area calls onMoreEditionsSelected. The composable holds no state, so the caller
 * decides what a tap does.
 */
package br.com.brisatia.ubookapp.ui.product.details.composables.cells

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import br.com.brisatia.ubookapp.R

@Composable
fun MoreEditionsCell (
    onMoreEditionsSelected: () -> Unit
){
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
    ){
        // Padding comes before background and clickable, so the 8dp side and 12dp top and bottom
        // margins stay uncoloured and don't respond to taps. SpaceBetween pushes the
        // icon-and-label group to the start and the arrow to the end.
        Row(
            modifier = Modifier
                .padding(horizontal = 8.dp, vertical = 12.dp)
                .fillMaxWidth()
                .background(colorResource(R.color.moreEditionsButtonColor))
                .clickable { onMoreEditionsSelected() },
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ){
            // The gap between the icon and the label is 12dp: 4dp from spacedBy plus the label's
            // own 8dp start padding.
            Row(
                modifier = Modifier
                    .wrapContentWidth()
                    .padding(start = 8.dp,top = 8.dp, bottom = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.Top
            ){
                Icon(
                    imageVector = ImageVector.vectorResource(R.drawable.ic_more_editions_icon)  ,
                    contentDescription = "",
                    modifier = Modifier.size(26.dp),
                    tint = Color.White
                )

                // The visible label reuses the string resource that is named for the accessibility
                // label.
                Text(text = stringResource(R.string.accessibility_list_item_product_details_more_editions_button),
                    modifier = Modifier.padding(start = 8.dp),
                    color = Color.White,
                    fontWeight = FontWeight.Bold,
                    fontSize = 18.sp
                )
            }

            // Padding comes before size, so the arrow is drawn at 24dp inside a 40dp-wide slot (8
            // + 24 + 8). That keeps it 8dp clear of the coloured edge.
            Icon(
                imageVector = ImageVector.vectorResource(R.drawable.ic_arrow_right_white)  ,
                contentDescription = "",
                modifier = Modifier
                    .padding(horizontal = 8.dp)
                    .size(24.dp),
                tint = Color.White
            )
        }
    }
}
