/*
 * Draws one pill-shaped button filled with the primary color resource, with an optional leading
 * icon and a bold, uppercased, single-line label colored by the app's current theme. The caller
 * chooses whether the button takes half the offered width or all the space left in its row.
 */
package br.com.brisatia.ubookapp.ui.product.details.composables.cells

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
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
import br.com.brisatia.ubookapp.app.Application

@Composable
fun PrimaryColorButtonCell(
    text: String,
    icon: ImageVector? = null,
    setHalfSize: Boolean = false,
    onClick: () -> Unit) {

    // The theme is read from the application singleton each time this composes, and only the label
    // color depends on it.
    val appData = Application.instance.appData
    val currentTheme = appData.currentTheme

    Row(
        modifier = Modifier,
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.Start,
    ) {
        Button(
            onClick = { onClick() },
            colors = ButtonDefaults.buttonColors(containerColor = colorResource(R.color.colorPrimary)),
            shape = RoundedCornerShape(23.dp),
            contentPadding = PaddingValues(horizontal = 8.dp, vertical = 0.dp),
            modifier = if (setHalfSize) Modifier
                .fillMaxWidth(0.5f)
                .padding(horizontal = 8.dp, vertical = 0.dp)
                .height(40.dp)
            else Modifier.weight(1f)
                .padding(horizontal = 8.dp, vertical = 0.dp)
                .height(40.dp)
        ) {

            if (icon != null) {

                // An unspecified tint keeps the vector's own colors. A null description hides the
                // icon from screen readers, leaving the label to carry the meaning.
                Icon(
                    icon,
                    contentDescription = null,
                    tint = Color.Unspecified,
                    modifier = Modifier.size(26.dp)
                )
            }

            // Filling the width left after the icon centers the label in that remaining space
            // rather than across the whole button.
            Box(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.Center
            ) {

                // Long labels are limited to one line instead of wrapping.
                Text(text = text.uppercase(),
                    color = colorResource(id = currentTheme.productDetailsPlayButtonTextColor),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                    maxLines = 1
                )
            }



        }
    }
}
