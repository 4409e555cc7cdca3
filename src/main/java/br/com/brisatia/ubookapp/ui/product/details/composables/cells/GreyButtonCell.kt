/*
 * Draws a dark grey pill button that shows the given text in uppercase, optionally after an icon,
 * and passes taps to onClick. The button takes either half the available width or all of it. The
 * wrapping Row supplies the weight scope that the full-width variant needs.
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

/**
 * icon defaults to null, so by default only the label is shown; setHalfSize chooses the width rule
 * below.
 */
@Composable
fun GreyButtonCell(
    text: String,
    icon: ImageVector? = null,
    setHalfSize: Boolean = false,
    onClick: () -> Unit,
) {
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Button(
            onClick = onClick,
            modifier = if (setHalfSize) {
                // fillMaxWidth(0.5F) takes half of the maximum width the Row is offered, for
                // example 180dp of 360dp. The 10dp side padding comes after the width modifier, so
                // it is taken from inside that share.
                Modifier
                    .fillMaxWidth(0.5F)
                    .padding(horizontal = 10.dp)
                    .height(40.dp)
            } else {
                // weight(1f) gives the button all the Row width left over, which is the whole Row
                // because the Row has no other child.
                Modifier
                    .weight(1f)
                    .padding(horizontal = 10.dp)
                    .height(40.dp)
            },
            shape = RoundedCornerShape(23.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = colorResource(R.color.grey_900)
            ),
            contentPadding = PaddingValues(horizontal = 8.dp, vertical = 0.dp)
        ) {
            // Color.Unspecified keeps the vector's own colors instead of the button content color.
            // The null description leaves the label to carry the meaning.
            icon?.let { buttonIcon ->
                Icon(
                    imageVector = buttonIcon,
                    contentDescription = null,
                    modifier = Modifier.size(26.dp),
                    tint = Color.Unspecified
                )
            }
            // Filling the width left after the icon centers the label in that remaining space, not
            // across the whole button.
            Box(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.Center
            ) {
                // maxLines = 1 keeps long labels on one line inside the fixed 40dp height.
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
