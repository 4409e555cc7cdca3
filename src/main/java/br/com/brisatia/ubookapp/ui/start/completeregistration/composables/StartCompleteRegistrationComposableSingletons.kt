/*
 * Holds one reusable composable lambda that draws a full-width, centered label showing the email
 * string in the hint color at 16 sp.
 */
package br.com.brisatia.ubookapp.ui.start.completeregistration.composables

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

import br.com.brisatia.ubookapp.R

object StartCompleteRegistrationComposableSingletons {
  /**
   * As a val inside an object, the lambda is created once and the same instance is handed to every
   * caller.
   */
  val lambda: @Composable () -> Unit = {
      Text(
          text = stringResource(R.string.email),
          modifier = Modifier.fillMaxWidth(),
          color = colorResource(R.color.homeEditTextHintColor),
          fontSize = 16.sp,
          textAlign = TextAlign.Center
      )
  }
}
