package br.com.brisatia.ubookapp.ui.product.chapterorder.composables

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp

import br.com.brisatia.ubookapp.R

/**
 * Content of the cancel text button.
 */
internal val cancelButtonContent: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.dialog_cancel_button),
        fontSize = 20.sp,
        color = Color.White,
    )
}
