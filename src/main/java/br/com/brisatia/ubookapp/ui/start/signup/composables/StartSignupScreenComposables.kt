/*
 * Builds the signup screen in Jetpack Compose as one scrolling column: logo, title, four text
 * fields, a terms checkbox, two links, a confirm button, optional social and extra buttons, and an
 * existing-customer link. StartSignUpPage receives a StartSignUp snapshot that only seeds each
 * field. After that, every field keeps its own Compose state and pushes each keystroke to the view
 * model through its signUp…Update method. Taps do no work here; they invoke lambdas supplied by
 * the caller, so submission and navigation happen outside this file. The isBrisatiaKids flag
 * changes the background, the checkmark color and the confirm button style, and tapping empty
 * space or pressing Done clears focus.
 */
package br.com.brisatia.ubookapp.ui.start.signup.composables

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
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
import androidx.core.text.HtmlCompat
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.extensions.toComposableAnnotatedString
import br.com.brisatia.ubookapp.model.StartSignUp
import br.com.brisatia.ubookapp.theme.BaseTheme
import br.com.brisatia.ubookapp.ui.common.CheckOrientationCompose
import br.com.brisatia.ubookapp.ui.start.signup.viewmodel.StartSignUpViewModel
import com.google.accompanist.themeadapter.appcompat.AppCompatTheme
import com.brisatia.helper.EnvironmentHelper

/**
 * Entry point of the screen, with every behavior injected: the view model receives field edits,
 * and the callbacks receive taps. The boolean flags decide which optional pieces render, so one
 * screen serves several configurations. The children are composed in call order, which is their
 * top-to-bottom order on screen.
 */
@Composable
fun StartSignUpPage(
    viewModel: StartSignUpViewModel,
    startSignUp: StartSignUp,
    acceptance: Boolean,
    onToggleAcceptance: () -> Unit,
    onClickUseTerms: () -> Unit,
    onClickPrivacyPolicy: () -> Unit,
    onConfirmButton: () -> Unit,
    onClickFacebookLogin: () -> Unit,
    onClickGoogleLogin: () -> Unit,
    hasFacebookLogin: Boolean,
    hasGoogleLogin: Boolean,
    isTelcel: Boolean,
    isBrisatiaKids: Boolean,
    onClickTelcelButton: () -> Unit,
    onClickAlreadyCustomerLogin: () -> Unit

) {
    // Hoisted scroll state for verticalScroll, so the column can grow taller than the viewport and
    // still scroll to the confirm button and links at the bottom.
    val scrollState = rememberScrollState()
    val focusManager = LocalFocusManager.current
    // Read from the Application singleton on each composition of this function. It is used only to
    // pick the confirm button's text color resource.
    val currentTheme = Application.getInstance().appData.currentTheme

    //region Orientation
    CheckOrientationCompose()
    //endregion

    Column(
        modifier = Modifier
            .background(color = colorResource(id = if (isBrisatiaKids) R.color.kidsBackground else R.color.homeBackground))
            .fillMaxSize()
            .verticalScroll(scrollState)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null
            ) {
                // The clickable has no indication and its own remembered interaction source, so
                // tapping blank space shows no ripple and only dismisses the keyboard. It comes
                // before padding in the chain, so the 40dp margin is tappable too. Children that
                // handle their own clicks consume the tap first.
                focusManager.clearFocus()
            }
            .padding(40.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        AppLogo()
        TextTitleSignup()
        // startSignUp supplies only each field's starting text. Each field captures it once in
        // remembered state, so a later StartSignUp passed in does not overwrite what the user has
        // typed.
        NicknameTextField(nickname = startSignUp.nickname, viewModel = viewModel)
        EmailTextField(email = startSignUp.username, viewModel = viewModel)
        PasswordTextField(
            password = startSignUp.password,
            viewModel = viewModel
        )
        ConfirmPasswordTextField(
            confirmPassword = startSignUp.passwordConfirm,
            viewModel = viewModel
        )
        // acceptance and onToggleAcceptance travel together. The checkbox shows the flag and
        // reports taps back, and the caller is expected to flip its own state when
        // onToggleAcceptance fires.
        TermsAcceptance(
            acceptance = acceptance,
            onToggleAcceptance = onToggleAcceptance,
            isBrisatiaKids = isBrisatiaKids
        )
        UseTerms(onClickUseTerms = onClickUseTerms)
        PrivacyPolicy(onClickPrivacyPolicy = onClickPrivacyPolicy)
        // currentTheme, read once above, is passed down so ConfirmButton can resolve
        // accountSignUpConfirmButtonTextColor for either button style.
        ConfirmButton(onConfirmButton = onConfirmButton, isBrisatiaKids = isBrisatiaKids, theme = currentTheme)
        SocialLoginBlock(onClickFacebookLogin = onClickFacebookLogin, onClickGoogleLogin = onClickGoogleLogin, hasFacebookLogin = hasFacebookLogin, hasGoogleLogin = hasGoogleLogin)
        TelcelButton(isTelcel = isTelcel, onClickTelcelButton = onClickTelcelButton)
        AlreadyCustomerLogin(onClickAlreadyCustomerLogin = onClickAlreadyCustomerLogin)
    }
}


@Composable
private fun AppLogo() {
    // The logo renders only when EnvironmentHelper.isClaro() returns true. Otherwise nothing is
    // emitted, no space is reserved, and the title becomes the first item.
    if (EnvironmentHelper.isClaro()) {
        Image(
            painter = painterResource(id = R.drawable.logo_home),
            contentDescription = "contentDescription",
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentWidth(Alignment.CenterHorizontally)
                .padding(
                    start = 0.dp,
                    top = 0.dp,
                    end = 0.dp,
                    bottom = 30.dp
                )
        )
    }
}

@Composable
private fun TextTitleSignup() {
    // The explicit color, fontSize and fontWeight arguments take precedence over the matching
    // values in headlineSmall, so the style contributes only its remaining attributes.
    Text(
        text = stringResource(R.string.title_activity_home_signup),
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentWidth(Alignment.CenterHorizontally),
        color = Color.White,
        fontSize = 18.sp,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.headlineSmall
    )
}

@Composable
private fun NicknameTextField(nickname: String, viewModel: StartSignUpViewModel) {
    val focusManager = LocalFocusManager.current
    // rememberSaveable keeps the typed nickname across configuration changes and process
    // recreation. The nickname argument is used only as the initial value, because the remember
    // call has no key.
    var nicknameText by rememberSaveable { mutableStateOf(nickname) }
    // Inside onValueChange, local state is set first so the field redraws with the new text, and
    // the same string then goes to signUpNicknameUpdate. The view model therefore sees every
    // intermediate value, for example "a", "ab", "abc", not just the final one.
    androidx.compose.material3.TextField(
        value = nicknameText,
        onValueChange = {
            nicknameText = it
            viewModel.signUpNicknameUpdate(nicknameText)
        },
        modifier = Modifier
            .wrapContentHeight()
            .fillMaxWidth()
            .padding(
                start = 0.dp,
                top = 12.dp,
                end = 0.dp,
                bottom = 0.dp
            ),
        textStyle = TextStyle(
            color = Color(0xFF555555),
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center
        ),
        placeholder = {
            Text(
                text = stringResource(R.string.nickname),
                modifier = Modifier.fillMaxWidth(),
                textAlign = TextAlign.Center
            )
        },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
        keyboardActions = KeyboardActions(onDone = { focusManager.clearFocus() }),
        maxLines = 1,
        singleLine = true,
        shape = RoundedCornerShape(8.dp),
        colors = androidx.compose.material3.TextFieldDefaults.colors(
            focusedContainerColor = Color.White,
            unfocusedContainerColor = Color.White,
            focusedIndicatorColor = Color.Transparent,
            unfocusedIndicatorColor = Color.Transparent
        )
    )
}

@Composable
private fun EmailTextField(email: String = "", viewModel: StartSignUpViewModel) {
    val focusManager = LocalFocusManager.current
    // Held with plain remember and no key, so the text is seeded once from email. It lives only as
    // long as this composition, while every edit is still forwarded to signUpUsernameUpdate.
    var emailText by remember { mutableStateOf(email) }
    androidx.compose.material3.TextField(
        value = emailText,
        onValueChange = {
            emailText = it
            viewModel.signUpUsernameUpdate(emailText)
        },
        modifier = Modifier
            .wrapContentHeight()
            .fillMaxWidth()
            .padding(
                start = 0.dp,
                top = 12.dp,
                end = 0.dp,
                bottom = 0.dp
            ),
        textStyle = TextStyle(
            color = Color(0xFF555555),
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center
        ),
        placeholder = {
            Text(
                text = stringResource(R.string.email),
                modifier = Modifier.fillMaxWidth(),
                textAlign = TextAlign.Center
            )
        },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
        keyboardActions = KeyboardActions(onDone = { focusManager.clearFocus() }),
        maxLines = 1,
        singleLine = true,
        shape = RoundedCornerShape(8.dp),
        colors = androidx.compose.material3.TextFieldDefaults.colors(
            focusedContainerColor = Color.White,
            unfocusedContainerColor = Color.White,
            focusedIndicatorColor = Color.Transparent,
            unfocusedIndicatorColor = Color.Transparent
        )
    )
}

@Composable
private fun PasswordTextField(password: String = "", viewModel: StartSignUpViewModel) {
    val focusManager = LocalFocusManager.current
    // The password text survives recreation through rememberSaveable. The visibility flag below
    // uses plain remember, so after recreation the field comes back masked even if it was
    // revealed.
    var passwordText by rememberSaveable { mutableStateOf(password) }
    var passwordVisibility by remember { mutableStateOf(false) }
    // PasswordVisualTransformation changes only how characters are drawn, replacing each with a
    // mask glyph. passwordText and the value sent to signUpPasswordUpdate stay the real characters
    // either way.
    val visualTransformation =
        if (passwordVisibility) VisualTransformation.None else PasswordVisualTransformation()

    // Same layout as the other fields, plus a lock icon at the start and a visibility toggle at
    // the end. KeyboardType.Password lets the keyboard treat the input as a password.
    androidx.compose.material3.TextField(
        value = passwordText,
        onValueChange = {
            passwordText = it
            viewModel.signUpPasswordUpdate(passwordText)
        },
        modifier = Modifier
            .wrapContentHeight()
            .fillMaxWidth()
            .padding(
                start = 0.dp,
                top = 12.dp,
                end = 0.dp,
                bottom = 0.dp
            ),
        textStyle = TextStyle(
            color = Color(0xFF555555),
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center
        ),
        placeholder = {
            Text(
                text = stringResource(R.string.password),
                modifier = Modifier.fillMaxWidth(),
                textAlign = TextAlign.Center
            )
        },
        leadingIcon = {
            Icon(imageVector = Icons.Filled.Lock, contentDescription = "")
        },
        visualTransformation = visualTransformation,
        trailingIcon = {
            IconButton(onClick = { passwordVisibility = !passwordVisibility }) {
                // The icon reflects the current state: Visibility while the text is shown and
                // VisibilityOff while it is masked. The IconButton toggles the flag, which
                // recomputes visualTransformation on the next recomposition.
                Icon(
                    imageVector = if (passwordVisibility) Icons.Filled.Visibility else Icons.Filled.VisibilityOff,
                    contentDescription = "",
                    modifier = Modifier.size(20.dp)
                )
            }
        },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
        keyboardActions = KeyboardActions(onDone = { focusManager.clearFocus() }),
        maxLines = 1,
        singleLine = true,
        shape = RoundedCornerShape(8.dp),
        colors = androidx.compose.material3.TextFieldDefaults.colors(
            focusedContainerColor = Color.White,
            unfocusedContainerColor = Color.White,
            focusedIndicatorColor = Color.Transparent,
            unfocusedIndicatorColor = Color.Transparent
        )
    )
}

@Composable
private fun ConfirmPasswordTextField(confirmPassword: String = "", viewModel: StartSignUpViewModel) {
    val focusManager = LocalFocusManager.current
    // Mirrors PasswordTextField but reports to signUpPasswordConfirmUpdate. Its visibility flag is
    // separate, so revealing one password field leaves the other masked.
    var confirmPasswordText by rememberSaveable { mutableStateOf(confirmPassword) }
    var confirmPasswordVisibility by remember { mutableStateOf(false) }
    val visualTransformation =
        if (confirmPasswordVisibility) VisualTransformation.None else PasswordVisualTransformation()

    androidx.compose.material3.TextField(
        value = confirmPasswordText,
        onValueChange = {
            confirmPasswordText = it
            viewModel.signUpPasswordConfirmUpdate(confirmPasswordText)
        },
        modifier = Modifier
            .wrapContentHeight()
            .fillMaxWidth()
            .padding(
                start = 0.dp, top = 12.dp,
                end = 0.dp, bottom = 0.dp
            ),
        textStyle = TextStyle(
            color = Color(0xFF555555),
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center
        ),
        placeholder = {
            Text(
                text = stringResource(R.string.confirm_password),
                modifier = Modifier.fillMaxWidth(),
                textAlign = TextAlign.Center
            )
        },
        leadingIcon = {
            Icon(imageVector = Icons.Filled.Lock, contentDescription = "")
        },
        visualTransformation = visualTransformation,
        trailingIcon = {
            IconButton(onClick = {
                confirmPasswordVisibility = !confirmPasswordVisibility
            }) {
                // Toggled by its own IconButton above, independently of PasswordTextField. The
                // icon swaps the same way, Visibility when shown and VisibilityOff when masked.
                Icon(
                    imageVector = if (confirmPasswordVisibility) Icons.Filled.Visibility else Icons.Filled.VisibilityOff,
                    contentDescription = "",
                    modifier = Modifier.size(20.dp)
                )
            }
        },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
        keyboardActions = KeyboardActions(onDone = { focusManager.clearFocus() }),
        maxLines = 1, singleLine = true,
        shape = RoundedCornerShape(8.dp),
        colors = androidx.compose.material3.TextFieldDefaults.colors(
            focusedContainerColor = Color.White,
            unfocusedContainerColor = Color.White,
            focusedIndicatorColor = Color.Transparent,
            unfocusedIndicatorColor = Color.Transparent
        )
    )
}

@Composable
private fun TermsAcceptance(
    acceptance: Boolean,
    onToggleAcceptance: () -> Unit,
    isBrisatiaKids: Boolean)
{
    // Lays the checkbox and its label side by side from the start edge, with top alignment so a
    // label that wraps to several lines starts level with the box.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = 10.dp,
                top = 18.dp,
                end = 0.dp,
                bottom = 12.dp
            ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Passed positionally, so the argument order must match Checkbox(acceptance,
        // onToggleAcceptance, isBrisatiaKids).
        Checkbox(acceptance, onToggleAcceptance, isBrisatiaKids)
        // The label is plain text with no click handler, so only the checkbox itself toggles
        // acceptance. The links below are separate composables.
        Text(
            text = stringResource(R.string.accept_terms_and_privacy_policy),
            modifier = Modifier
                .padding(
                    start = 4.dp,
                    top = 0.dp,
                    end = 0.dp,
                    bottom = 0.dp
                ),
            color = Color.White,
            fontSize = 12.sp,
            letterSpacing = 0.1.sp,
        )
    }
}

@Composable
private fun Checkbox(
    acceptance: Boolean,
    onToggleAcceptance: () -> Unit,
    isBrisatiaKids: Boolean)
{
    // isSelected is seeded once from acceptance and afterwards driven only by taps on this box,
    // because remember has no key. If the caller changes acceptance some other way, the box keeps
    // showing its own value. Both stay in step only when they start equal and every change passes
    // through here.
    var isSelected by remember { mutableStateOf(acceptance) }
    // The two palettes differ only in checkmark color. The box is white when checked and unchecked
    // in both; only the tick changes, to kidsBackground in the kids variant.
    val checkBoxColors = if (!isBrisatiaKids) androidx.compose.material3.CheckboxDefaults.colors(
        checkedColor = Color.White,
        uncheckedColor = Color.White,
        checkmarkColor = Color.Black,
    ) else androidx.compose.material3.CheckboxDefaults.colors(
        checkedColor = Color.White,
        uncheckedColor = Color.White,
        checkmarkColor = colorResource(id = R.color.kidsBackground),
        )

    // onCheckedChange passes the new value, but onToggleAcceptance takes none, so the caller must
    // flip its own flag. Trace from acceptance = false: a tap gives it = true, onToggleAcceptance
    // runs, the caller sets true, then isSelected = true and the box redraws checked.
    androidx.compose.material3.Checkbox(
        checked = isSelected,
        onCheckedChange = {
            onToggleAcceptance()
            isSelected = it
                          },
        colors = checkBoxColors
    )
}

@Composable
private fun UseTerms(onClickUseTerms: () -> Unit) {
    // In the modifier chain, wrapContentWidth shrinks the text to its own width before padding and
    // clickable are applied. The tap target is therefore just the text, not the full row, and the
    // 8dp bottom gap is outside it.
    Text(
        stringResource(R.string.terms),
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentWidth(Alignment.CenterHorizontally)
            .padding(
                start = 0.dp,
                top = 0.dp,
                end = 0.dp,
                bottom = 8.dp)
            .clickable { onClickUseTerms() },
        color = colorResource(id = R.color.white),
        fontSize = 12.sp,
        fontStyle = FontStyle.Normal,
        letterSpacing = 0.1.sp,
        fontWeight = FontWeight.W700,
        textAlign = TextAlign.Center,
    )
}

@Composable
private fun PrivacyPolicy(onClickPrivacyPolicy: () -> Unit) {
    // Built the same way as UseTerms: the tappable area is only the text itself, and the 16dp
    // bottom padding sits outside the click region and separates the links from the confirm
    // button.
    Text(
        stringResource(R.string.privacy_policy),
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentWidth(Alignment.CenterHorizontally)
            .padding(start = 0.dp,
                top = 0.dp,
                end = 0.dp,
                bottom = 16.dp)
            .clickable { onClickPrivacyPolicy() },
        color = colorResource(id = R.color.white),
        fontSize = 12.sp,
        fontStyle = FontStyle.Normal,
        letterSpacing = 0.1.sp,
        fontWeight = FontWeight.W700,
        textAlign = TextAlign.Center,
    )
}

@Composable
private fun ConfirmButton(
    onConfirmButton: () -> Unit,
    isBrisatiaKids: Boolean,
    theme: BaseTheme)
{
    // The regular variant is a full-width filled button. RoundedCornerShape(50) means 50 percent
    // corners, giving pill-shaped ends at any height. The container color comes from a resource,
    // and the text color comes from the theme.
    if (!isBrisatiaKids) {
        Button(
            onClick = onConfirmButton,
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
            colors = androidx.compose.material3.ButtonDefaults.buttonColors(
                containerColor = colorResource(id = R.color.buttonPressedBackgroundColor)
            ),
            contentPadding = PaddingValues(start = 12.dp, top = 12.dp, end = 12.dp, bottom = 12.dp)
        ) {
            // The text color comes from the theme passed in, so each theme can pair its own label
            // color with the fixed buttonPressedBackgroundColor container.
            Text(
                stringResource(R.string.button_confirm),
                color = colorResource(id = theme.accountSignUpConfirmButtonTextColor),
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 0.1.sp
            )
        }
    } else {
        // The kids variant draws a two-stop vertical gradient from top to bottom. A Brush cannot
        // be a button container color, so the gradient is painted by a Box inside the button
        // instead.
        val brush = Brush.verticalGradient(colors = listOf(
            Color(0xFFFFD76C),
            Color(0xFFFBBD07)
        ))

        // Paired with the Box below: the container is transparent and content padding is zero, so
        // the gradient Box fills the interior up to the 2dp border. Without zero padding,
        // transparent bands would show around the gradient.
        androidx.compose.material3.OutlinedButton(
            onClick = onConfirmButton,
            modifier = Modifier
                .padding(
                    start = 0.dp,
                    top = 0.dp,
                    end = 0.dp,
                    bottom = 32.dp
                ),
            shape = RoundedCornerShape(50),
            colors = androidx.compose.material3.ButtonDefaults.buttonColors(
                containerColor = Color.Transparent
            ),
            border = BorderStroke(width = 2.dp, color = Color(0xFFDB9600)),
            contentPadding = PaddingValues(horizontal = 0.dp, vertical = 0.dp),
            elevation = androidx.compose.material3.ButtonDefaults.buttonElevation(
                defaultElevation = 4.dp,
                pressedElevation = 6.dp,
                disabledElevation = 0.dp
            )
        ) {
            // The Box's own 16dp by 10dp padding gives the label its spacing, taking over the role
            // of the contentPadding that was set to zero on the button.
            Box(modifier = Modifier.background(brush = brush).fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp), contentAlignment = Alignment.Center) {
                // The explicit fontSize and weight override headlineLarge, whose only other change
                // here is the copied shadow. The shadow is offset half a pixel right and down with
                // an 8-pixel blur, giving a soft glow around the label.
                Text(
                    stringResource(R.string.button_confirm),
                    color = colorResource(id = theme.accountSignUpConfirmButtonTextColor),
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

@Composable
private fun SocialLoginBlock(
    onClickFacebookLogin: () -> Unit,
    onClickGoogleLogin: () -> Unit,
    hasFacebookLogin: Boolean,
    hasGoogleLogin: Boolean)
{
    // This column always adds 32dp of bottom padding, even when both flags are false and nothing
    // visible is drawn inside it.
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
        horizontalAlignment = Alignment.CenterHorizontally) {
        // The heading appears when at least one provider is enabled. With both flags false, the
        // block renders only empty space.
        if (hasFacebookLogin || hasGoogleLogin) {
            Text(
                "ou cadastre com",
                modifier = Modifier
                    .padding(
                        start = 0.dp,
                        top = 0.dp,
                        end = 0.dp,
                        bottom = 14.dp
                    ),
                color = Color.White,
                letterSpacing = 0.1.sp,
            )
        }
        // spacedBy puts 18dp only between children that are actually emitted. With a single
        // provider there is no gap, and that icon is centered by the parent column.
        Row(
            horizontalArrangement = Arrangement.spacedBy(18.dp),
            verticalAlignment = Alignment.Top
        ) {
            if (hasFacebookLogin) {
                IconButton(onClick = { onClickFacebookLogin() }) {
                    // The Facebook vector is tinted one solid color over a white round background
                    // with 2dp padding. The Google image below has no colorFilter, so it keeps the
                    // colors in its drawable.
                    Image(
                        imageVector = ImageVector.vectorResource(id = R.drawable.facebook),
                        contentDescription = "",
                        modifier = Modifier
                            .background(
                                color = colorResource(id = R.color.white),
                                shape = RoundedCornerShape(50)
                            )
                            .padding(2.dp),
                        colorFilter = ColorFilter.tint(Color(0xFF262239))

                    )
                }
            }
            if (hasGoogleLogin) {
                IconButton(onClick = { onClickGoogleLogin() }) {
                    Image(
                        imageVector = ImageVector.vectorResource(id = R.drawable.google),
                        contentDescription = "",
                        modifier = Modifier
                            .background(
                                color = Color.White,
                                shape = RoundedCornerShape(50)
                            )
                            .padding(2.dp)
                    )
                }
            }
        }
    }
}

@Composable
private fun TelcelButton(isTelcel: Boolean, onClickTelcelButton: () -> Unit) {
    // Emitted only when isTelcel is true; otherwise nothing is composed and no space is taken.
    // When shown, it is a full-width outlined pill with a 2dp white border over a transparent
    // container.
    if (isTelcel) {
        androidx.compose.material3.OutlinedButton(
            onClick = onClickTelcelButton,
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = 0.dp, top = 0.dp,
                    end = 0.dp, bottom = 24.dp
                ),
            shape = RoundedCornerShape(50),
            colors = androidx.compose.material3.ButtonDefaults.buttonColors(
                containerColor = colorResource(id = R.color.transparent)
            ),
            border = BorderStroke(2.dp, color = Color.White),
            contentPadding = PaddingValues(start = 12.dp, top = 12.dp, end = 12.dp, bottom = 12.dp)
        ) {
        }
    }
}

@Composable
private fun AlreadyCustomerLogin(
    onClickAlreadyCustomerLogin: () -> Unit)
{
    // The string resource is parsed as HTML in compact mode into a styled Spanned, so markup
    // inside the resource becomes spans rather than literal tags.
    val alreadyCustomerFormatted = HtmlCompat.fromHtml(
        stringResource(R.string.button_already_customer),
        HtmlCompat.FROM_HTML_MODE_COMPACT)

    // Converted through the project's toComposableAnnotatedString extension so Compose Text can
    // draw the spans. The whole text still has one click handler, so any span inside it cannot be
    // tapped separately.
    val alreadyCustomer = alreadyCustomerFormatted.toComposableAnnotatedString()

    // Tapping anywhere on the centered text calls onClickAlreadyCustomerLogin. The padding sits
    // before clickable in the chain, so the 16dp and 4dp margins are outside the tap target.
    Text(
        text = alreadyCustomer,
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentWidth(Alignment.CenterHorizontally)
            .padding(
                start = 16.dp,
                top = 4.dp,
                end = 16.dp,
                bottom = 4.dp
            )
            .clickable { onClickAlreadyCustomerLogin() },
        color = colorResource(id = R.color.white),
        fontSize = 16.sp,
        fontWeight = FontWeight.W400,
        textAlign = TextAlign.Center,
    )
}


@Preview
@Composable
private fun Preview() {
    AppCompatTheme {
    }
}
