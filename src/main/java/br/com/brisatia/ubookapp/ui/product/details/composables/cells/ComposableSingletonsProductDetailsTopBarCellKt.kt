/*
 * Keeps fixed composable lambdas as vals of one object, so each is created once when the object is
 * first used and the same instance is returned on every read.
 */
package br.com.brisatia.ubookapp.ui.product.details.composables.cells

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource

import br.com.brisatia.ubookapp.R

internal object ComposableSingletonsProductDetailsTopBarCellKt {
    /**
     * Emits no UI because its body only evaluates Unit; lambda3 is identical.
     */
    val lambda1: @Composable (() -> Unit) = {
        Unit
    }
    /**
     * Draws the ic_arrow_back vector tinted white; lambda4 draws the same icon.
     */
    val lambda2: @Composable (() -> Unit) = {
        Icon(
            imageVector = ImageVector.vectorResource(id = R.drawable.ic_arrow_back),
            contentDescription = "",
            tint = Color.White
        )
    }
    val lambda3: @Composable (() -> Unit) = {
        Unit
    }
    val lambda4: @Composable (() -> Unit) = {
        Icon(
            imageVector = ImageVector.vectorResource(id = R.drawable.ic_arrow_back),
            contentDescription = "",
            tint = Color.White
        )
    }
    /**
     * Draws the ic_share vector tinted white.
     */
    val lambda5: @Composable (() -> Unit) = {
        Icon(
            imageVector = ImageVector.vectorResource(id = R.drawable.ic_share),
            contentDescription = "",
            tint = Color.White
        )
    }
}
