/*
 * Holds one composable lambda, created once and reused, that draws the close button's label as
 * localized white Text at 20sp inside a RowScope. A button can take it directly as its content.
 */
package br.com.brisatia.ubookapp.ui.product.seasons.composables

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp

import br.com.brisatia.ubookapp.R

object ComposableSingletonsScreenProductSeasonsComposableKt {
  // Content of the close button in the seasons screen
  internal val closeButtonContent: @Composable RowScope.() -> Unit = {
    Text(
      stringResource(R.string.dialog_close_button),
      color = Color.White,
      fontSize = 20.sp
    )
  }
}
