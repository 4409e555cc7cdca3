/*
 * Holds one shared composable lambda for row content: a white label from string resources, a 6 dp
 * spacer, then an arrow image. Because it lives in an object, the same lambda instance is reused
 * each time it is referenced.
 */
package br.com.brisatia.ubookapp.ui.sharestory.product.composables

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import br.com.brisatia.ubookapp.R

/**
 * The lambda's receiver is RowScope, so it can only be passed to a Row-scoped content slot, such
 * as a button's content.
 */
public object ComposableSingletonsShareStoryForProductComposableKt {
   // Content of the share button: label followed by an arrow image
   internal val `lambda$854964880`: @Composable RowScope.() -> Unit = {
      Text(
         text = stringResource(R.string.button_share_story_for_product),
         color = Color.White
      )
      Spacer(modifier = Modifier.width(6.dp))
      Image(
         painter = painterResource(R.drawable.ic_share_story_for_product_arrow),
         contentDescription = ""
      )
   }
}
