/*
 * Draws a white, pill-shaped button for the product details screen. It shows an AI chat icon
 * followed by the given text in upper case and calls onClick when tapped. The icon size is shared
 * between the icon and the label's offset, so the label stays centred across the whole button.
 */
package br.com.brisatia.ubookapp.ui.product.details.composables.cells

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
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
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import br.com.brisatia.ubookapp.R

/**
 * The cell keeps no state of its own. Each recomposition rebuilds it from text, setHalfSize and
 * onClick, and the caller owns what a click does.
 */
@Composable
fun AiChatButtonCell(
    text: String,
    setHalfSize: Boolean = false,
    onClick: () -> Unit
) {

    // This value sets the icon's size and, halved, the label's leftward offset, so changing it
    // keeps both in step.
    val iconSize = 34.dp

    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
        // When setHalfSize is true, the button fills the Row's width. Otherwise it gets weight 1f,
        // which splits the Row's width among weighted children; here the button is the only child.
        val width = if (setHalfSize) Modifier.fillMaxWidth() else Modifier.weight(1f)

        Button(
            onClick = onClick,
            modifier = width
                .padding(horizontal = 8.dp, vertical = 0.dp)
                .height(40.dp),
            shape = RoundedCornerShape(23.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Color.White),
            contentPadding = PaddingValues(horizontal = 4.dp, vertical = 0.dp)
        ) {
            // Tint Unspecified draws the vector in its own colours instead of the button's content
            // colour. The null contentDescription leaves the icon out of accessibility, so the
            // text carries the meaning.
            Icon(
                imageVector = ImageVector.vectorResource(id = R.drawable.ic_product_details_go_to_ai_chat),
                contentDescription = null,
                modifier = Modifier.size(iconSize),
                tint = Color.Unspecified
            )

            // The Box fills the width left after the icon. With a 34dp icon, the label shifts 17dp
            // left, so it sits at the centre of the full content width.
            Box(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.Center
            ) {
                // Centraliza o texto em relação à tela (centro da largura disponível do botão)
                Text(
                    text = text.uppercase(),
                    modifier = Modifier.offset(
                        x = -iconSize / 2,
                        y = 0.dp
                    ),
                    color = colorResource(R.color.productDetailsAiChatButtonColor),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}
