/*
 * Builds the complete-registration screen in Jetpack Compose: a top bar with a close icon and a
 * logo, and a scrollable body with a title, an email field and a confirm button. The page entry
 * runs the orientation check and then hands everything to the scaffold. The scaffold passes its
 * inner padding down to the body, so the content starts below the bar. The email field reads the
 * view model's email flow to seed its own saveable text and then sends every edit back through
 * emailUpdate. Confirm and close are only forwarded callbacks, so the caller decides what happens
 * next.
 */
package br.com.brisatia.ubookapp.ui.start.completeregistration.composables

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewParameter
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.ui.common.CheckOrientationCompose
import br.com.brisatia.ubookapp.ui.start.completeregistration.viewmodels.StartCompleteRegistrationViewModel

@Composable
fun StartCompleteRegistrationPage(
    viewModel: StartCompleteRegistrationViewModel,
    onConfirmButton: () -> Unit = {},
    onClickClose: () -> Unit = {},
) {
    CheckOrientationCompose()

    // Both callbacks pass through unchanged, so this composable itself never navigates and never
    // submits anything.
    CompleteRegistrationScaffold(
        viewModel = viewModel,
        onConfirmButton = onConfirmButton,
        onClickClose = onClickClose,
    )
}

@Composable
fun CompleteRegistrationScaffold(
    viewModel: StartCompleteRegistrationViewModel,
    onConfirmButton: () -> Unit,
    onClickClose: () -> Unit,
) {
    Scaffold(
        topBar = {
            RegistrationBar(
                onClickClose = onClickClose,
            )
        },
        containerColor = colorResource(id = R.color.homeBackground),
    ) {
        // `it` is the scaffold's content padding. Applying it keeps the body from being drawn
        // under the top bar.
        CompleteRegistrationBody(
            viewModel = viewModel,
            onConfirmButton = onConfirmButton,
            modifier = Modifier.padding(it),
        )
    }
}

@Composable
fun RegistrationBar(
    onClickClose: () -> Unit,
) {
    // The Box stacks both icons in the same area. The close icon keeps its natural size at the
    // start edge, and the logo is drawn afterwards across the full width.
    Box(
        modifier =
            Modifier
                .padding(
                    start = 0.dp,
                    top = 18.dp,
                    end = 0.dp,
                    bottom = 18.dp,
                ),
    ) {
        // The 12dp padding comes before clickable, so the padding itself is not part of the tap
        // area for closing.
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = stringResource(id = R.string.accessibility_back_button),
            modifier =
                Modifier
                    .padding(
                        start = 12.dp,
                    ).clickable { onClickClose() },
            tint = Color.White,
        )
        // A White tint paints the whole drawable in one colour, whatever colours the logo resource
        // has.
        Icon(
            painter = painterResource(id = R.drawable.ic_logo_company),
            contentDescription = "Brisatia",
            modifier = Modifier.fillMaxWidth(),
            tint = Color.White,
        )
    }
}

@Composable
fun CompleteRegistrationBody(
    viewModel: StartCompleteRegistrationViewModel,
    onConfirmButton: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val scrollState = rememberScrollState()

    val focusManager = LocalFocusManager.current
    // The interaction source is remembered, so the same instance is reused across recompositions
    // of the body's click handler.
    val interactionSource = remember { MutableInteractionSource() }

    // A tap anywhere on the body outside a focusable child clears focus, which takes focus away
    // from the email field and closes the keyboard.
    Surface(
        modifier =
            modifier
                .fillMaxSize()
                .clickable(
                    interactionSource = interactionSource,
                    indication = null, // Remove o efeito de ripple ao clicar
                    onClick = { focusManager.clearFocus() },
                ),
        color = Color.Transparent,
    ) {
        // verticalScroll comes before padding, so the 40dp side margins lie inside the scrolling
        // content and scroll with it.
        Column(
            modifier =
                Modifier
                    .fillMaxSize()
                    .verticalScroll(scrollState)
                    .padding(
                        horizontal = 40.dp,
                        vertical = 0.dp,
                    ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The title, field and button are laid out top to bottom in this order, and the
            // field's top and bottom padding sets the gaps between them.
            TextTitleMessage()

            EmailTextField(viewModel)

            ConfirmButton(onConfirmButton)
        }
    }
}

@Composable
fun TextTitleMessage() {
    // The explicit fontSize and fontWeight override those in headlineSmall, because Text's direct
    // parameters take precedence over the style.
    Text(
        text = stringResource(id = R.string.subtitle_activity_home_complete_register),
        modifier =
            Modifier
                .fillMaxWidth()
                .wrapContentWidth(Alignment.CenterHorizontally)
                .padding(
                    start = 0.dp,
                    top = 18.dp,
                    end = 0.dp,
                    bottom = 0.dp,
                ),
        color = Color.White,
        fontSize = 18.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.headlineSmall,
    )
}

@Composable
private fun EmailTextField(viewModel: StartCompleteRegistrationViewModel) {
    // A null email becomes empty text, so the field shows the placeholder rather than typed
    // content.
    val dataEmail = viewModel.email.collectAsState().value?.toString() ?: ""
    // The saveable initial value is used only on the first composition, and it survives
    // configuration changes. After that the field shows its own state, so later emissions of
    // viewModel.email do not replace what the user typed.
    var textFieldValue by rememberSaveable { mutableStateOf(value = dataEmail) }

    val focusManager = LocalFocusManager.current

    // Each keystroke updates the local state first and then the view model, so both hold the same
    // string after every change.
    TextField(
        value = textFieldValue,
        onValueChange = {
            textFieldValue = it
            viewModel.emailUpdate(it)
        },
        modifier =
            Modifier
                .wrapContentHeight()
                .fillMaxWidth()
                .padding(
                    top = 32.dp,
                    bottom = 18.dp,
                ),
        textStyle =
            TextStyle(
                color = Color(0xFF555555),
                fontSize = 16.sp,
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.Center,
            ),
        placeholder = { Text(text = "E-mail") },
        singleLine = true,
        maxLines = 1,
        shape = RoundedCornerShape(8.dp),
        keyboardOptions =
            KeyboardOptions(
                keyboardType = KeyboardType.Email,
            ),
        keyboardActions =
            KeyboardActions(
                onDone = { focusManager.clearFocus() },
            ),
        colors =
            TextFieldDefaults.colors(
                focusedContainerColor = Color.White,
                unfocusedContainerColor = Color.White,
                focusedIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent,
            ),
    )
}

@Composable
private fun ConfirmButton(onConfirmButton: () -> Unit) {
    // The theme is read from the application-wide instance and supplies only the colour resource
    // id for the button label.
    val currentTheme =
        Application.instance.appData.currentTheme

    // With an Int argument, RoundedCornerShape means a percentage. 50 percent of the height rounds
    // each end into a half circle, giving a pill shape.
    Button(
        onClick = { onConfirmButton() },
        modifier =
            Modifier
                .wrapContentWidth(Alignment.CenterHorizontally)
                .fillMaxWidth()
                .padding(
                    start = 0.dp,
                    top = 0.dp,
                    end = 0.dp,
                    bottom = 32.dp,
                ),
        shape = RoundedCornerShape(50),
        colors =
            ButtonDefaults.buttonColors(
                containerColor = colorResource(id = R.color.buttonPressedBackgroundColor),
            ),
        contentPadding = PaddingValues(12.dp),
    ) {
        // The container colour comes from a fixed resource, while the label colour follows the
        // current theme. Changing the theme alters only the text colour.
        Text(
            text = stringResource(id = R.string.button_confirm),
            color = colorResource(id = currentTheme.accountLoginConfirmButtonTextColor),
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 0.1.sp,
        )
    }
}

/**
 * The preview gets its view model from FakeViewModel and calls the scaffold directly, so the
 * orientation check in StartCompleteRegistrationPage does not run here.
 */
@Preview(showBackground = true)
@Composable
fun StartCompleteRegistrationPagePreview(
    @PreviewParameter(FakeViewModel::class) viewModel: StartCompleteRegistrationViewModel,
    onConfirmButton: () -> Unit = {},
    onClickClose: () -> Unit = {},
) {
    CompleteRegistrationScaffold(
        viewModel = viewModel,
        onConfirmButton = onConfirmButton,
        onClickClose = onClickClose,
    )
}
