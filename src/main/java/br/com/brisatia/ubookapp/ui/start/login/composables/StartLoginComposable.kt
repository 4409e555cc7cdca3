/*
 * Builds the scrollable login screen as one Compose column whose children are stacked in a fixed
 * order: logo, title, email and password fields, forgot-password link, confirm button, social
 * login icons, account-activation area and sign-up link. Typed credentials flow one way. Each
 * field keeps its own saved text and pushes every edit into the view model through
 * loginUsernameUpdate or loginPasswordUpdate, while reading the view model only once to seed its
 * starting value. Taps on the login, forgot-password, social, activation and sign-up controls go
 * to the callbacks passed into StartLoginPage; only focus clearing and the password visibility
 * toggle are handled here. Which blocks appear depends on the caller's Boolean flags and, for the
 * logo and activation area, on EnvironmentHelper checks made during composition.
 */
package br.com.brisatia.ubookapp.ui.start.login.composables

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredHeight
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.theme.BaseTheme
import br.com.brisatia.ubookapp.ui.common.CheckOrientationCompose
import br.com.brisatia.ubookapp.ui.start.login.viewmodels.StartLoginViewModel

import com.google.accompanist.themeadapter.appcompat.AppCompatTheme
import com.brisatia.helper.EnvironmentHelper

/**
 * Entry point of the screen; it owns no login logic and only wires the view model and the caller's
 * callbacks and flags into the private blocks below. hasSignup gates both sign-up texts, and
 * isBrisatiaKids switches both the background colour and the confirm button style. isTelcel is
 * passed in, but the Claro and Jornais variants are read from EnvironmentHelper inside the
 * children, so they cannot be forced from here.
 */
@Composable
fun StartLoginPage(
        viewModel: StartLoginViewModel,
        onConfirmButton: () -> Unit,
        onClickForgotPassword: () -> Unit,
        onClickFacebookLogin: () -> Unit,
        onClickGoogleLogin: () -> Unit,
        hasFacebookLogin: Boolean,
        hasGoogleLogin: Boolean,
        hasSignup: Boolean,
        isTelcel: Boolean,
        isBrisatiaKids: Boolean,
        onClickActivateAccountButton: () -> Unit,
        onClickSecondaryActivateAccountButton: () -> Unit,
        onClickSignUp: () -> Unit
) {
    // Starts at the top on first composition; being remembered, the scroll offset survives
    // recompositions, for example when the keyboard opens.
    val scroll = rememberScrollState(initial = 0)
    val focusManager = LocalFocusManager.current
    // The theme is read from the application singleton rather than passed in, so it is looked up
    // again on every recomposition; only ConfirmButton uses it.
    val appData = Application.getInstance().appData
    val baseTheme = appData.currentTheme
    // Called before any layout is emitted so the orientation rule applies to the whole login page.
    CheckOrientationCompose()

    val interactionSource = remember { MutableInteractionSource() }
    // Keyed on focusManager so the same lambda instance is reused across recompositions and is
    // rebuilt only if the focus manager changes, which keeps the clickable modifier below stable.
    val clearFocusCallback = remember(focusManager) { { focusManager.clearFocus() } }

    // The clickable uses no indication, so a tap on empty background gives no ripple and only
    // dismisses focus. It is placed before padding(40.dp), so the 40dp margin around the content
    // also reacts to taps.
    Column(
            // Tapping outside the fields clears the focus
            modifier = Modifier
                    .background(color = colorResource(id = if (isBrisatiaKids) R.color.kidsBackground else R.color.homeBackground))
                    .fillMaxSize()
                    .verticalScroll(state = scroll)
                    .clickable(
                            indication = null,
                            interactionSource = interactionSource,
                            onClick = clearFocusCallback
                    )
                    .padding(40.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
    ) {
        // Children are placed top to bottom in this call order, so reordering these calls reorders
        // the screen.
        AppLogo()
        TextTitleLogin()
        // The email and password fields receive the view model itself, not values, because they
        // both read their starting text from it and write every edit back to it.
        EmailTextField(viewModel)
        PasswordTextField(viewModel)
        ForgotPassword(onClickForgotPassword)
        // The kids flag is forwarded here to choose between the two button styles inside
        // ConfirmButton.
        ConfirmButton(onConfirmButton, isBrisatiaKids, baseTheme)
        // The callbacks and flags are passed positionally, so their order must match the
        // SocialLoginBlock parameter list exactly.
        SocialLoginBlock(
                onClickFacebookLogin,
                onClickGoogleLogin,
                hasFacebookLogin,
                hasGoogleLogin
        )
        // This call always runs; when neither Telcel, Claro nor Jornais applies,
        // ActivateAccountButton simply emits nothing.
        ActivateAccountButton(
                isTelcel,
                onClickActivateAccountButton,
                onClickSecondaryActivateAccountButton
        )
        // Both sign-up texts take the same flag, so they appear or disappear together.
        DontHaveAccount(hasSignup)
        SignUp(onClickSignUp, hasSignup)
    }
}

/**
 * Shows the logo only in the Claro environment; other builds emit nothing here, and the title
 * becomes the first element.
 */
@Composable
private fun AppLogo() {
    // Checked from EnvironmentHelper rather than a parameter, so the preview and every caller get
    // the same result for a given environment.
    if (EnvironmentHelper.isClaro()) {
        Image(
                painter = painterResource(id = R.drawable.logo_home),
                contentDescription = "contentDescription",
                modifier = Modifier
                        .fillMaxWidth()
                        .wrapContentWidth(Alignment.CenterHorizontally)
                        .padding(
                                start = 30.dp,
                                top = 0.dp,
                                end = 30.dp,
                                bottom = 30.dp
                        )
        )
    }
}

/**
 * Centred screen title drawn in white above the credential fields.
 */
@Composable
private fun TextTitleLogin() {
    // The explicit fontSize and fontWeight take precedence over the same properties in
    // headlineSmall; only the style's other attributes still apply.
    Text(
            text = stringResource(R.string.title_activity_home_login),
            modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentWidth(Alignment.CenterHorizontally),
            color = Color.White,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.headlineSmall
    )
}

/**
 * Email input whose text lives in local saveable state and is mirrored into the view model on each
 * keystroke.
 */
@Composable
private fun EmailTextField(viewModel: StartLoginViewModel) {
    // Falls back to an empty string when startLogin has no value yet, so the field never starts
    // out null.
    val username = viewModel.startLogin.value?.username ?: ""
    // rememberSaveable uses username only on first creation and restores the saved text after
    // configuration changes. Later changes to the view model's username are therefore not shown in
    // this field.
    var text by rememberSaveable { mutableStateOf(username) }
    val focusManager = LocalFocusManager.current

    // onValueChange updates the local state first and then the view model, so the visible text and
    // the view model stay in step after every edit. Centred text, white container and transparent
    // indicators give the field a plain rounded box look.
    TextField(
            value = text,
            onValueChange = { text = it
                viewModel.loginUsernameUpdate(it) },
            modifier = Modifier
                    .wrapContentHeight()
                    .fillMaxWidth()
                    .padding(
                            start = 0.dp,
                            top = 32.dp,
                            end = 0.dp,
                            bottom = 0.dp
                    ),
            readOnly = false,
            textStyle = TextStyle(
                    color = Color(0xFF555555),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Normal,
                    textAlign = TextAlign.Center
            ),
            placeholder = {},
            isError = false,
            visualTransformation = VisualTransformation.None,
            keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Email
            ),
            keyboardActions = KeyboardActions(onDone = { focusManager.clearFocus() }),
            singleLine = true,
            maxLines = 1,
            shape = RoundedCornerShape(8.dp),
            colors = TextFieldDefaults.colors(
                    focusedContainerColor = Color.White,
                    unfocusedContainerColor = Color.White,
                    focusedIndicatorColor = Color.Transparent,
                    unfocusedIndicatorColor = Color.Transparent
            )
    )
}

/**
 * Password input that follows the same local-state-plus-view-model pattern as the email field and
 * adds a show/hide toggle.
 */
@Composable
private fun PasswordTextField(viewModel: StartLoginViewModel) {
    val password = viewModel.startLogin.value?.password ?: ""
    // Seeded once from the view model like the email field, with an empty string when startLogin
    // is empty.
    var text by rememberSaveable { mutableStateOf(password) }
    // Unlike the text, visibility uses plain remember, so after a configuration change the
    // password is masked again while the typed text is kept.
    var visible by remember { mutableStateOf(false) }
    val focusManager = LocalFocusManager.current

    // While visible is false, PasswordVisualTransformation masks each character on screen only;
    // the real text still reaches loginPasswordUpdate unchanged.
    TextField(
            value = text,
            onValueChange = { text = it
                viewModel.loginPasswordUpdate(it)},
            modifier = Modifier
                    .wrapContentHeight()
                    .fillMaxWidth()
                    .padding(
                            start = 0.dp,
                            top = 12.dp,
                            end = 0.dp,
                            bottom = 16.dp
                    ),
            readOnly = false,
            textStyle = TextStyle(
                    color = Color(0xFF555555),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Normal,
                    textAlign = TextAlign.Center
            ),
            placeholder = {},
            leadingIcon = {},
            isError = false,
            visualTransformation = if (visible) VisualTransformation.None else PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Password
            ),
            keyboardActions = KeyboardActions(onDone = { focusManager.clearFocus() }),
            singleLine = true,
            maxLines = 1,
            trailingIcon = {
                IconButton(onClick = { visible = !visible }) {
                    // The icon shows the current state: Visibility while the password is shown and
                    // VisibilityOff while it is masked. Each tap flips visible and recomposes both
                    // the icon and the transformation.
                    Icon(
                            imageVector = if (visible) Icons.Filled.Visibility else Icons.Filled.VisibilityOff,
                            contentDescription = "",
                            modifier = Modifier.size(20.dp)
                    )
                }
            },
            shape = RoundedCornerShape(8.dp),
            colors = TextFieldDefaults.colors(
                    focusedContainerColor = Color.White,
                    unfocusedContainerColor = Color.White,
                    focusedIndicatorColor = Color.Transparent,
                    unfocusedIndicatorColor = Color.Transparent
            )
    )
}

/**
 * Left-aligned link that forwards taps to onClickForgotPassword.
 */
@Composable
private fun ForgotPassword(onClickForgotPassword: () -> Unit) {
    // Because wrapContentWidth(Start) comes before padding and clickable, the tappable area is
    // only the text's own width, not the full row, and the 24dp bottom padding is not tappable
    // either.
    Text(
            text = stringResource(R.string.button_forgot_password),
            modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentWidth(Alignment.Start)
                    .padding(
                            start = 0.dp,
                            top = 0.dp,
                            end = 0.dp,
                            bottom = 24.dp
                    )
                    .clickable(onClick = onClickForgotPassword),
            color = colorResource(R.color.white),
            fontSize = 16.sp,
            fontStyle = FontStyle.Normal,
            fontWeight = FontWeight.W700,
            letterSpacing = 0.1.sp,
            textAlign = TextAlign.Center
    )
}

/**
 * Draws one of two login button styles; both call onConfirmButton, and only the standard style
 * also clears focus afterwards.
 */
@Composable
private fun ConfirmButton(
        onConfirmButton: () -> Unit,
        isBrisatiaKids: Boolean,
        theme: BaseTheme
) {
    val focusManager = LocalFocusManager.current

    // Kids builds use a gradient outlined button; every other build uses a filled button with
    // theme-driven text colour.
    if (!isBrisatiaKids) {
        // RoundedCornerShape(50) is a percentage, so the corners are half the button height and
        // the button is pill-shaped. The focus is cleared after the callback, so the keyboard
        // closes once login has been triggered.
        Button(
                onClick = {
                    onConfirmButton()
                    focusManager.clearFocus()
                },
                modifier = Modifier
                        .wrapContentWidth(Alignment.CenterHorizontally)
                        .fillMaxWidth()
                        .padding(
                                start = 0.dp,
                                top = 0.dp,
                                end = 0.dp,
                                bottom = 32.dp
                        ),
                shape = RoundedCornerShape(50),
                colors = ButtonDefaults.buttonColors(
                        containerColor = colorResource(R.color.buttonPressedBackgroundColor)
                ),
                contentPadding = PaddingValues(
                        start = 12.dp,
                        top = 12.dp,
                        end = 12.dp,
                        bottom = 12.dp
                )
        ) {
            // accountLoginConfirmButtonTextColor is a colour resource id resolved through
            // colorResource, so each theme can give the label a different colour.
            Text(
                    text = stringResource(R.string.button_login),
                    color = colorResource(theme.accountLoginConfirmButtonTextColor),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = 0.1.sp
            )
        }
    } else {
        // Two-stop vertical gradient painted by the Box below, going from the first colour at the
        // top to the second at the bottom.
        val gradient = Brush.verticalGradient(
                colors = listOf(
                        Color(0xFFFFD76C),
                        Color(0xFFFBBD07)
                )
        )
        // The transparent container and zero content padding let the gradient Box fill the button
        // right up to its 2dp border. This branch does not clear focus, so the keyboard can stay
        // open after the tap.
        OutlinedButton(
                onClick = {
                    onConfirmButton()
                },
                modifier = Modifier
                        .padding(top = 0.dp, bottom = 32.dp),
                shape = RoundedCornerShape(50),
                colors = ButtonDefaults.buttonColors(
                        containerColor = Color.Transparent
                ),
                elevation = ButtonDefaults.buttonElevation(
                        defaultElevation = 4.dp,
                        pressedElevation = 6.dp,
                        disabledElevation = 0.dp
                ),
                border = BorderStroke(2.dp, Color(0xFFDB9600)),
                contentPadding = PaddingValues(0.dp)
        ) {
            // fillMaxWidth and the 10dp/16dp padding set the visible size of the gradient area,
            // and the label is centred inside it.
            Box(
                    modifier = Modifier
                            .background(gradient)
                            .fillMaxWidth()
                            .padding(
                                    top = 10.dp,
                                    bottom = 10.dp,
                                    start = 16.dp,
                                    end = 16.dp
                            ),
                    contentAlignment = Alignment.Center
            ) {
                // Only the shadow is changed from headlineLarge; the explicit size, weight and
                // spacing override the style's own values. The shadow sits 0.5px right and 0.5px
                // down with an 8px blur, in the same colour as the border.
                Text(
                        text = stringResource(R.string.button_login),
                        color = Color.White,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.W700,
                        letterSpacing = 0.05.sp,
                        style = MaterialTheme.typography.headlineLarge.copy(
                                shadow = Shadow(
                                        color = Color(0xFFDB9600),
                                        offset = Offset(0.5f, 0.5f),
                                        blurRadius = 8f
                                )
                        )
                )
            }
        }
    }
}

/**
 * Optional Facebook and Google icon buttons under a shared caption, each shown by its own flag.
 */
@Composable
private fun SocialLoginBlock(
        onClickFacebookLogin: () -> Unit,
        onClickGoogleLogin: () -> Unit,
        hasFacebookLogin: Boolean,
        hasGoogleLogin: Boolean
) {
    Column(
            modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                            start = 0.dp,
                            top = 0.dp,
                            end = 0.dp,
                            bottom = 32.dp
                    ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The caption appears when at least one provider is enabled; with both flags false it is
        // omitted.
        if (hasFacebookLogin || hasGoogleLogin) {
            Text(
                    text = stringResource(R.string.or_login_with),
                    modifier = Modifier.padding(start = 0.dp, top = 0.dp, end = 0.dp, bottom = 14.dp),
                    color = Color.White,
                    letterSpacing = 0.1.sp
            )
        }

            // The row is always emitted. With both flags false it is empty and takes no height,
            // but the column's 32dp bottom padding still leaves a gap before the next block.
            Row(
                    horizontalArrangement = Arrangement.spacedBy(18.dp),
                    verticalAlignment = Alignment.Top
            ) {
                // Each icon is drawn at 44dp inside its IconButton, and the icons are spaced 18dp
                // apart when both are present.
                if (hasFacebookLogin) {
                    IconButton(
                            onClick = onClickFacebookLogin
                    ) {
                        Icon(
                                painter = painterResource(id = R.drawable.ic_facebook_logo),
                                contentDescription = "Facebook",
                                modifier = Modifier.size(44.dp)
                        )
                    }
                }

                if (hasGoogleLogin) {
                    IconButton(
                            onClick = onClickGoogleLogin
                    ) {
                        Icon(
                                painter = painterResource(id = R.drawable.google_logo),
                                contentDescription = "Google",
                                modifier = Modifier.size(44.dp),
                        )
                    }
                }
            }

    }
}

/**
 * Draws at most one of two activation layouts, chosen from isTelcel and EnvironmentHelper. When
 * neither the first nor the second condition holds, nothing is emitted and no space is reserved.
 */
@Composable
private fun ActivateAccountButton(
        isTelcel: Boolean,
        onClickActivateAccountButton: () -> Unit,
        onClickSecondaryActivateAccountButton: () -> Unit
) {
    // Telcel takes priority over Claro for the label; when this branch is taken the Jornais
    // two-button layout below is never shown, even if isBrisatiaJornais is also true.
    if (isTelcel || EnvironmentHelper.isClaro()) {
        OutlinedButton(
                onClick = onClickActivateAccountButton,
                modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                                start = 0.dp,
                                top = 0.dp,
                                end = 0.dp,
                                bottom = 24.dp
                        ),
                shape = RoundedCornerShape(50),
                colors = ButtonDefaults.buttonColors(
                        containerColor = colorResource(R.color.transparent)
                ),
                border = BorderStroke(2.dp, Color.White),
                contentPadding = PaddingValues(
                        start = 12.dp,
                        top = 12.dp,
                        end = 12.dp,
                        bottom = 12.dp
                )
        ) {
            // The label is resolved in order: Telcel text first, then the generic activate-account
            // text for Claro or Jornais, else an empty string. For example, with isTelcel false in
            // a Claro build, the second branch supplies the label.
            Text(
                    text = if (isTelcel) {
                        stringResource(R.string.button_login_telcel)
                    } else if (EnvironmentHelper.isClaro() || EnvironmentHelper.isBrisatiaJornais()) {
                        stringResource(R.string.button_login_activate_account)
                    } else {
                        ""
                    },
                    color = Color.White,
                    fontSize = 16.sp,
                    letterSpacing = 0.1.sp
            )
        }
    } else if (EnvironmentHelper.isBrisatiaJornais()) {
        // Jornais layout: a bold caption followed by two partner buttons, the whole group padded
        // 32dp above and below.
        Column(
                modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                                start = 0.dp,
                                top = 32.dp,
                                end = 0.dp,
                                bottom = 32.dp
                        ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                    text = stringResource(R.string.label_login_activate_account_with_partner),
                    color = Color.White,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = 0.1.sp
            )

            // requiredHeight forces exactly 24dp between the caption and the first button, even if
            // the parent's constraints are tighter.
            Spacer(modifier = Modifier.requiredHeight(24.dp))

            // The first partner button goes to onClickActivateAccountButton, the same callback
            // used by the single-button layout above.
            OutlinedButton(
                    onClick = onClickActivateAccountButton,
                    modifier = Modifier
                            .fillMaxWidth()
                            .padding(
                                    start = 0.dp,
                                    top = 0.dp,
                                    end = 0.dp,
                                    bottom = 24.dp
                            ),
                    shape = RoundedCornerShape(50),
                    colors = ButtonDefaults.buttonColors(
                            containerColor = colorResource(R.color.transparent)
                    ),
                    border = BorderStroke(2.dp, Color.White),
                    contentPadding = PaddingValues(
                            start = 12.dp,
                            top = 12.dp,
                            end = 12.dp,
                            bottom = 12.dp
                    )
            ) {
                Image(
                        painter = painterResource(id = R.drawable.brisatia_jornais_ojornal),
                        contentDescription = "contentDescription",
                        alignment = Alignment.Center,
                        modifier = Modifier.wrapContentSize()
                                .size(width = 89.dp, height = 31.4.dp)
                )
            }

            // The second partner button is the only user of onClickSecondaryActivateAccountButton;
            // it has the same style as the first and shows a different partner image at the same
            // 89 by 31.4dp size.
            OutlinedButton(
                    onClick = onClickSecondaryActivateAccountButton,
                    modifier = Modifier
                            .fillMaxWidth()
                            .padding(
                                    start = 0.dp,
                                    top = 0.dp,
                                    end = 0.dp,
                                    bottom = 24.dp
                            ),
                    shape = RoundedCornerShape(50),
                    colors = ButtonDefaults.buttonColors(
                            containerColor = colorResource(R.color.transparent)
                    ),
                    border = BorderStroke(2.dp, Color.White),
                    contentPadding = PaddingValues(
                            start = 12.dp,
                            top = 12.dp,
                            end = 12.dp,
                            bottom = 12.dp
                    )
            ) {
                Image(
                        painter = painterResource(id = R.drawable.brisatia_jornais_newspaper_ge),
                        contentDescription = "contentDescription",
                        alignment = Alignment.Center,
                        modifier = Modifier.wrapContentSize()
                                .size(width = 89.dp, height = 31.4.dp)
                )
            }
        }
    }
}

/**
 * Centred prompt shown only when hasSignup is true; the SignUp link directly below it takes the
 * same flag.
 */
@Composable
private fun DontHaveAccount(hasSignup: Boolean) {
    if (hasSignup) {
        Text(
                text = stringResource(R.string.home_login_title_dont_have_account),
                modifier = Modifier
                        .fillMaxWidth()
                        .wrapContentWidth(Alignment.CenterHorizontally)
                        .padding(
                                start = 0.dp,
                                top = 0.dp,
                                end = 0.dp,
                                bottom = 8.dp
                        ),
                color = colorResource(R.color.white),
                fontSize = 14.sp,
                letterSpacing = 0.1.sp,
                textAlign = TextAlign.Center
        )
    }
}

/**
 * Bold centred sign-up link that forwards taps to onClickSignUp when hasSignup is true.
 */
@Composable
private fun SignUp(onClickSignUp: () -> Unit, hasSignup: Boolean) {
    if (hasSignup) {
        // As with ForgotPassword, clickable comes after wrapContentWidth and padding, so only the
        // text itself responds to taps and the 8dp bottom padding does not.
        Text(
                text = stringResource(R.string.title_activity_home_signup),
                modifier = Modifier
                        .fillMaxWidth()
                        .wrapContentWidth(Alignment.CenterHorizontally)
                        .padding(
                                start = 0.dp,
                                top = 0.dp,
                                end = 0.dp,
                                bottom = 8.dp
                        )
                        .clickable(onClick = onClickSignUp),
                color = colorResource(R.color.white),
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 0.1.sp,
                textAlign = TextAlign.Center
        )
    }
}

/**
 * Design-time preview that turns on both social buttons and sign-up and uses the non-kids,
 * non-Telcel layout.
 */
@Preview
@Composable
private fun Preview() {
    AppCompatTheme {
        // The view model is created directly with empty callbacks. StartLoginPage still calls
        // Application.getInstance() and EnvironmentHelper, so the preview depends on those being
        // available at design time.
        StartLoginPage(
                viewModel = StartLoginViewModel(),
                onConfirmButton = {},
                onClickForgotPassword = {},
                onClickFacebookLogin = {},
                onClickGoogleLogin = {},
                hasFacebookLogin = true,
                hasGoogleLogin = true,
                isTelcel = false,
                isBrisatiaKids = false,
                hasSignup = true,
                onClickActivateAccountButton = {},
                onClickSecondaryActivateAccountButton = {},
                onClickSignUp = {}
        )
    }
}
