/*
 * Holds ready-made composable lambdas for the sign-up screen. They cover centered hint texts for
 * the nickname, username, password and password-confirmation fields, two 45 dp login images, a
 * white label meant for a row, and a call to StartSignUpPage with blank data. Each lambda is a
 * single val created once inside the object, so every reference reuses the same instance rather
 * than building a new lambda. Apart from the icon-only lambdas, all of them read their text and
 * colors from app resources at composition time.
 */
package br.com.brisatia.ubookapp.ui.start.signup.composables

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.model.StartSignUp
import br.com.brisatia.ubookapp.ui.start.signup.viewmodel.StartSignUpViewModel

object ComposableSingletonsStartSignupScreenComposablesKt{
  /**
   * The nickname hint is the only hint capped at maxLines = 1, so a long translation is cut off
   * instead of wrapping. It shares its hint color and 16 sp centered style with the other three
   * hints.
   */
  internal val lambda1531086501: @Composable () -> Unit = {
      Text(
          text = stringResource(R.string.nickname),
          modifier = Modifier.fillMaxWidth(),
          color = colorResource(R.color.homeEditTextHintColor),
          fontSize = 16.sp,
          maxLines = 1,
          textAlign = TextAlign.Center
      )
  }


  /**
   * With no maxLines set, this hint can wrap onto several lines.
   */
  internal val lambda724960755: @Composable () -> Unit = {
      Text(
          text = stringResource(R.string.signup_username),
          modifier = Modifier.fillMaxWidth(),
          color = colorResource(R.color.homeEditTextHintColor),
          fontSize = 16.sp,
          textAlign = TextAlign.Center
      )
  }


  internal val lambda1166254227: @Composable () -> Unit = {
      // Only references the filled icon set; nothing is drawn.
      Icons.Filled
  }


  internal val lambda1451390130: @Composable () -> Unit = {
      Text(
          text = stringResource(R.string.password),
          modifier = Modifier.fillMaxWidth(),
          color = colorResource(R.color.homeEditTextHintColor),
          fontSize = 16.sp,
          textAlign = TextAlign.Center
      )
  }


  internal val lambda944640331: @Composable () -> Unit = {
      // Only references the filled icon set; nothing is drawn.
      Icons.Filled
  }


  internal val lambda1157813172: @Composable () -> Unit = {
      Text(
          text = stringResource(R.string.password_confirm),
          modifier = Modifier.fillMaxWidth(),
          color = colorResource(R.color.homeEditTextHintColor),
          fontSize = 16.sp,
          textAlign = TextAlign.Center
      )
  }


  /**
   * Draws the Facebook drawable at a fixed 45 dp square, the same size as the Google image below.
   */
  internal val lambda770033106: @Composable () -> Unit = {
      Image(
          painter = painterResource(R.drawable.ic_login_facebook),
          contentDescription = "contentDescription",
          modifier = Modifier.size(45.dp)
      )
  }


  internal val lambda521996859: @Composable () -> Unit = {
      Image(
          painter = painterResource(R.drawable.ic_login_google),
          contentDescription = "contentDescription",
          modifier = Modifier.size(45.dp)
      )
  }


  /**
   * The RowScope receiver fits a row-based content slot, such as a Material Button's content. The
   * white text with 0.1 sp letter spacing is meant to sit on a colored background.
   */
  internal val lambda182436192: @Composable RowScope.() -> Unit = {
      Text(
          text = stringResource(R.string.button_login_telcel),
          color = Color.White,
          fontSize = 16.sp,
          letterSpacing = 0.1.sp
      )
  }


  /**
   * The view model is constructed directly inside the lambda, so each run makes a new instance.
   * All four StartSignUp fields are empty strings.
   */
  internal val lambda1755641129: @Composable () -> Unit = {
      // Sign-up page with empty data and no-op callbacks.
      val viewModel = StartSignUpViewModel()
      val signUp = StartSignUp(
          "",
          "",
          "",
          ""
      )
      StartSignUpPage(
          viewModel,
          signUp,
          false,
          {},
          {},
          {},
          {},
          {},
          {},
          true,
          true,
          true,
          false,
          {},
          {}
      )
  }


}
