/*
 * Holds ready-made composable lambdas that login screens pass into slots: centered hint texts for
 * the username and password fields, 45 dp social login images, white button labels and a preview
 * of StartLoginPage. Each lambda is stored once in a val of this object, so every caller gets the
 * same instance instead of building a new lambda on each recomposition. The lambdas keep no state,
 * and their text and colors are read from resources at composition time.
 */
package br.com.brisatia.ubookapp.ui.start.login.composables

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
import br.com.brisatia.ubookapp.ui.start.login.viewmodels.StartLoginViewModel
import br.com.brisatia.ubookapp.utils.EnvironmentUtil

object ComposableSingletons {
  val usernameHint: @Composable () -> Unit = {
    val usernameHint = if (EnvironmentUtil.loginHasOnlyEmailHint()) {
      stringResource(id = R.string.hint_login_username_only_email)
    } else {
      stringResource(id = R.string.hint_login_username)
    }
    Text(
      text = usernameHint,
      modifier = Modifier
        .fillMaxWidth(),
      color = colorResource(id = R.color.homeEditTextHintColor),
      fontSize = 16.sp,
      textAlign = TextAlign.Center
    )
  }

  /**
   * Uses the same color, 16 sp size and centering as the username hint, so both fields look alike.
   */
  val passwordHint: @Composable () -> Unit = {
    Text(
      text = stringResource(id = R.string.hint_login_password),
      modifier = Modifier
        .fillMaxWidth(),
      color = colorResource(id = R.color.homeEditTextHintColor),
      fontSize = 16.sp,
      textAlign = TextAlign.Center
    )
  }

  // Draws nothing; only touches the filled icon set
  val placeholderIcon: @Composable () -> Unit = {
    Icons.Filled
  }

  val facebookIcon: @Composable () -> Unit = {
    Image(
      painter = painterResource(id = R.drawable.ic_login_facebook),
      contentDescription = "contentDescription",
      modifier = Modifier
        .size(45.dp)
    )
  }

  val googleIcon: @Composable () -> Unit = {
    Image(
      painter = painterResource(id = R.drawable.ic_login_google),
      contentDescription = "contentDescription",
      modifier = Modifier
        .size(45.dp)
    )
  }

  /**
   * The RowScope receiver lets this lambda be passed directly as the content of a Row-based slot
   * such as a material3 Button.
   */
  val activateAccountButtonLabel: @Composable (RowScope.() -> Unit) = {
    Text(
      text = stringResource(id = R.string.button_login_activate_account),
      color = Color.White,
      fontSize = 16.sp,
      letterSpacing = 0.1.sp
    )
  }

  val secondaryActivateButtonLabel: @Composable (RowScope.() -> Unit) = {
    Text(
      text = stringResource(id = R.string.button_login_secondary_activate),
      color = Color.White,
      fontSize = 16.sp,
      letterSpacing = 0.1.sp
    )
  }

  /**
   * Each composition builds StartLoginPage with a new StartLoginViewModel, no-op callbacks and
   * fixed flag values, so the page renders without any real login handling.
   */
  val previewPage: @Composable () -> Unit = {
    StartLoginPage(
      StartLoginViewModel(),
      {},
      {},
      {},
      {},
      true,
      true,
      true,
      true,
      false,
      {},
      {},
      {}
    )
  }
}
