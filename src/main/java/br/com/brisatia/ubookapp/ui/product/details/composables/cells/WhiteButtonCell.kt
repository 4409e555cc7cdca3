/*
 * Draws a white, pill-shaped button with an optional leading icon and a bold, centred, uppercase
 * one-line label, and forwards clicks to the caller's onClick. The setHalfSize flag picks the
 * width rule: half of the incoming width, or the whole width of the row.
 */
package br.com.brisatia.ubookapp.ui.product.details.composables.cells

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import br.com.brisatia.ubookapp.R

@Composable
fun WhiteButtonCell(
    text: String,
    icon: ImageVector? = null,
    setHalfSize: Boolean = false,
    onClick: () -> Unit
) {

    // The Row gives the button a RowScope, which the weight modifier in the else branch needs.
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // The button is always enabled, and only its container colour comes from the white colour
        // resource.
        Button(
            onClick = onClick,
            modifier = if (setHalfSize) {
                // fillMaxWidth(.5f) is applied before the padding, so a 360dp parent gives a 180dp
                // slot and a 160dp button after 10dp is removed on each side.
                Modifier
                    .fillMaxWidth(.5f)
                    .padding(
                        horizontal = 10.dp,
                        vertical = 0.dp
                    )
                    .height(40.dp)
            } else {
                // As the Row's only child, weight(1f) takes all of the Row's width, so a 360dp row
                // leaves a 340dp button after padding.
                Modifier
                    .weight(1f)
                    .padding(
                        horizontal = 10.dp,
                        vertical = 0.dp
                    )
                    .height(40.dp)
            },
            enabled = true,
            shape = RoundedCornerShape(23.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = colorResource(id = R.color.white)
            ),
            contentPadding = PaddingValues(8.dp, 0.dp)
        ) {
            // Color.Unspecified keeps the vector's own colours instead of tinting it.
            if (icon != null) {
                Icon(
                    imageVector = icon,
                    contentDescription = null,
                    modifier = Modifier.size(26.dp),
                    tint = Color.Unspecified
                )
            }
            //em caso de ausencia de icones, permanece centralizado
            Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                // uppercase() ignores the device locale, and maxLines = 1 cuts off long labels
                // rather than wrapping them.
                Text(
                    text = text.uppercase(),
                    color = Color.Black,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                    maxLines = 1
                )
            }

        }
    }
}
