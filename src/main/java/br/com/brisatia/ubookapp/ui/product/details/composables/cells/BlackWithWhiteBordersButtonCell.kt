/*
 * A Compose button for the product details screen, laid out inside its own Row. The Row exists so
 * the Button can take RowScope's weight when it is not half size. Inside the Button, an optional
 * icon comes first and a full-width Box holds the label. The label is always white, bold, upper
 * case and on one line.
 */
package br.com.brisatia.ubookapp.ui.product.details.composables.cells

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The secondary button of the product details: the shape and sizing of WhiteButtonCell, drawn as
 * a white outline with white text on black, so it stands beside a filled button without competing
 * with it. With setHalfSize it takes half the row; otherwise it fills what the row has left.
 */
@Composable
fun BlackWithWhiteBordersButtonCell(
    text: String,
    icon: ImageVector? = null,
    setHalfSize: Boolean = false,
    onClick: () -> Unit
) {
    // The Row supplies the RowScope that the weight modifier below needs; without it the else
    // branch would not compile.
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Button(
            onClick = onClick,
            modifier = if (setHalfSize) {
                // The fraction applies before the padding, so the 10 dp on each side comes out of
                // the half. For example, 360 dp available gives a 180 dp slot and a 160 dp visible
                // button.
                Modifier
                    .fillMaxWidth(.5f)
                    .padding(horizontal = 10.dp, vertical = 0.dp)
                    .height(40.dp)
            } else {
                // weight(1f) gives the Button all the width the Row has left, and the Button is
                // the Row's only child. Both branches keep the same horizontal padding and the
                // fixed 40 dp height.
                Modifier
                    .weight(1f)
                    .padding(horizontal = 10.dp, vertical = 0.dp)
                    .height(40.dp)
            },
            shape = RoundedCornerShape(23.dp),
            border = BorderStroke(1.dp, Color.White),
            colors = ButtonDefaults.buttonColors(containerColor = Color.Black),
            contentPadding = PaddingValues(8.dp, 0.dp)
        ) {
            // The Button lays its content out in a row, so the icon takes its 26 dp first. The Box
            // below then fills only the width that remains.
            if (icon != null) {
                // Unspecified keeps the vector's own colours.
                Icon(
                    imageVector = icon,
                    contentDescription = null,
                    modifier = Modifier.size(26.dp),
                    tint = Color.Unspecified
                )
            }
            // Without an icon the label stays centred across the whole button.
            Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                // uppercase() follows the default locale, and maxLines = 1 cuts a long label at
                // one line rather than growing the 40 dp button.
                Text(
                    text = text.uppercase(),
                    color = Color.White,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                    maxLines = 1
                )
            }
        }
    }
}
