/*
 * Builds the customer-support contact form in Compose: an email field, a category picker, a
 * subject capped at 60 characters and a message capped at 500, with a send button laid over the
 * bottom of the screen. All form values and the toolbar title live in the view model; each field
 * collects its value as Compose state and writes edits straight back to the view model's value.
 * CustomerSupportScreen supplies the scaffold, theme and send button, and MainScreen draws the
 * scrollable fields inside it. Back and send are plain callbacks, so the caller decides what
 * sending does and reads the entered data from the view model.
 */
package br.com.brisatia.ubookapp.ui.customersupport.composables

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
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
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Devices
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewParameter
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.PopupProperties
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.theme.BaseTheme
import br.com.brisatia.ubookapp.theme.DarkTheme
import br.com.brisatia.ubookapp.ui.common.CheckOrientationCompose
import br.com.brisatia.ubookapp.ui.common.composables.views.AppBar
import br.com.brisatia.ubookapp.ui.customersupport.viewmodels.CustomerSupportViewModel
import com.cioccarellia.kite.Kite
import com.google.accompanist.themeadapter.appcompat.AppCompatTheme

/**
 * Screen entry point that only wires layout and callbacks; onSendPressed receives no arguments, so
 * whoever handles it must read email, category, subject and message from the same view model
 * passed here.
 */
@Composable
fun CustomerSupportScreen(
    viewModel: CustomerSupportViewModel,
    showBackButton: Boolean,
    hasToolbarLogo: Boolean,
    onBackPressed: () -> Unit,
    onSendPressed: () -> Unit,
) {

    // Inside a preview LocalInspectionMode is true, so a DarkTheme is built directly and previews
    // do not depend on Application.instance; at runtime the app-wide current theme is used.
    val currentTheme = if (LocalInspectionMode.current) {
        DarkTheme()
    } else {
        (Application.instance.appData.currentTheme)
    }

    CheckOrientationCompose()

    // The toolbar title is collected inside the topBar slot, so a title change in the view model
    // updates the app bar without the caller passing a new value.
    Scaffold(
        topBar = {
            val toolbarTitle by viewModel.toolbarTitle.collectAsState()
            AppBar(
                hasBackButton = showBackButton,
                toolbarTitle = toolbarTitle,
                hasToolbarLogo = hasToolbarLogo,
                onBackPressed = { onBackPressed() },
            )
        },
        containerColor = colorResource(id = currentTheme.containerBackgroundColor)
    ) { paddingValues ->
        Box(
            modifier = Modifier
                .padding(paddingValues)
                .fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            // The form is drawn first and the button second, so in this Box the button sits on top
            // of the form's lower edge rather than in a separate row below it.
            MainScreen(viewModel, currentTheme)
            // The button takes 80% of the available width and is pinned to the bottom centre with
            // an 8.dp gap; on a 360.dp wide content area it is 288.dp wide. RoundedCornerShape(50)
            // means 50% corners, which gives fully rounded ends.
            Button(
                onClick = { onSendPressed() },
                modifier = Modifier
                    .wrapContentWidth(Alignment.CenterHorizontally)
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth(0.8F)
                    .padding(
                        start = 0.dp,
                        top = 0.dp,
                        end = 0.dp,
                        bottom = 8.dp,
                    ),
                shape = RoundedCornerShape(50),
                colors = ButtonDefaults.buttonColors(
                    containerColor = colorResource(id = currentTheme.buttonBackgroundColor)
                ),
                contentPadding = PaddingValues(12.dp, 12.dp, 12.dp, 12.dp)
            ) {
                Text(
                    text = stringResource(R.string.customer_support_send_button),
                    color = colorResource(id = currentTheme.buttonTextColor),
                    fontSize = 16.sp,
                    letterSpacing = 0.1.sp,
                )
            }
        }
    }
}

/**
 * Draws the scrollable form fields; everything a user types goes into the view model, and only
 * UI-only state (menu open flag, measured menu width, focus helpers) is kept locally with
 * remember.
 */
@Composable
fun MainScreen(
    viewModel: CustomerSupportViewModel,
    currentTheme: BaseTheme,
) {


    val focusManager = LocalFocusManager.current
    val focusRequester = remember { FocusRequester() }
    // Holds the measured width of the category Box in dp; it starts at 0.dp and is filled in by
    // onSizeChanged after the Box is first laid out.
    var dropdownWidth by remember { mutableStateOf(0.dp) }
    val density = LocalDensity.current
    // Remembered only across recompositions, so an open menu is not restored after the composable
    // leaves the composition.
    var showMenu by remember { mutableStateOf(false) }

    // Resource ids of the category choices; the list order is the order shown in the dropdown.
    val menuOptions = listOf(
        R.string.customer_support_category_list_signature,
        R.string.customer_support_category_list_catalog,
        R.string.customer_support_category_list_technical_problems,
        R.string.customer_support_category_list_suggestions_for_improvements,
        R.string.customer_support_category_list_others,
    )
    // The scroll state lets the whole column scroll when the fields plus the 200.dp message box
    // are taller than the screen.
    val scrollState = rememberScrollState()


    Column(
        modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(scrollState),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        // Section labels use a fixed white colour, while the fields take their background, border
        // and placeholder colours from the current theme.
        Text(
            text = stringResource(R.string.customer_support_email_title),
            modifier = Modifier
                .padding(
                    start = 14.dp,
                    top = 28.dp,
                    end = 14.dp,
                )
                .fillMaxWidth(),
            color = Color.White,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
        )

        // The email field accepts any text without length limit or format check; each keystroke
        // replaces viewModel.email.value with the full new string.
        val value by viewModel.email.collectAsState()
        OutlinedTextField(
            value = value,
            onValueChange = { value ->
                viewModel.email.value = value
            },
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .padding(
                    start = 16.dp,
                    top = 20.dp,
                    end = 16.dp,
                )
                .onKeyEvent { keyEvent ->
                    val isEnterKey =
                        keyEvent.key == Key.Enter || keyEvent.key == Key.NumPadEnter
                    // Only the release of Enter or NumPadEnter is reported as consumed, so it is
                    // not passed further up; key-down events and every other key return false and
                    // keep their normal handling.
                    if (isEnterKey && keyEvent.type == KeyEventType.KeyUp) {
                        return@onKeyEvent true
                    }
                    return@onKeyEvent false
                }
                .focusRequester(focusRequester),
            placeholder = {
                Text(
                    modifier = Modifier.padding(0.dp),
                    text = stringResource(id = R.string.customer_support_email_placeholder),
                    color = colorResource(id = currentTheme.placeholderTextColor),
                    fontSize = 16.sp,
                )
            },
            singleLine = true,
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(
                onDone = { focusManager.clearFocus() }
            ),
            shape = RoundedCornerShape(12.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = Color.White,
                unfocusedTextColor = Color.White,
                focusedContainerColor = colorResource(id = currentTheme.textFieldBackgroundColor),
                unfocusedContainerColor = colorResource(id = currentTheme.textFieldBackgroundColor),
                cursorColor = Color.White,
                focusedBorderColor = colorResource(id = currentTheme.textFieldBorderColor),
                unfocusedBorderColor = colorResource(id = currentTheme.textFieldBorderColor),
            )
        )


        Text(
            text = stringResource(R.string.customer_support_category_title),
            modifier = Modifier
                .padding(
                    start = 14.dp,
                    top = 16.dp,
                    end = 14.dp,
                )
                .fillMaxWidth(),
            color = Color.White,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
        )


        // onSizeChanged reports pixels, so the width is converted through LocalDensity; on a 2.0
        // density screen a 720 px wide Box becomes 360.dp.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(colorResource(id = currentTheme.containerBackgroundColor))
                .onSizeChanged { size ->
                    dropdownWidth = with(density) { size.width.toDp() }
                },
            contentAlignment = Alignment.TopStart
        ) {
            // Tapping the button flips showMenu, so a second tap on the button closes an open menu
            // as well as outside taps do.
            OutlinedButton(
                onClick = { showMenu = !showMenu },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = 16.dp,
                        top = 16.dp,
                        end = 16.dp,
                    ),
                shape = RoundedCornerShape(8.dp),
                colors = ButtonDefaults.outlinedButtonColors(
                    containerColor = colorResource(id = currentTheme.textFieldBackgroundColor),
                    contentColor = Color.White
                ),
                border = BorderStroke(1.dp, colorResource(id = currentTheme.textFieldBorderColor)),
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 16.dp)
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The chosen category is stored as display text, and an empty string is
                    // treated as nothing chosen, which shows the choose-category prompt instead.
                    val selectedCategory by viewModel.selectedCategory.collectAsState()
                    Text(
                        text = if (selectedCategory.isEmpty())
                            stringResource(id = R.string.customer_support_category_list_choose_category)
                        else
                            selectedCategory,
                        color = Color.White,
                        fontSize = 16.sp,
                    )
                    // The arrow follows showMenu, pointing up while the menu is open and down
                    // while it is closed.
                    Icon(
                        modifier = Modifier.size(12.dp),
                        imageVector = if (showMenu) ImageVector.vectorResource(R.drawable.ic_customer_support_up_arrow) else ImageVector.vectorResource(
                            R.drawable.ic_customer_support_down_arrow
                        ),
                        contentDescription = null,
                        tint = Color.White
                    )
                }
            }

            // With a 360.dp Box the menu is 328.dp wide and shifted 16.dp right, so its left edge
            // lines up with the button's; outside taps call onDismissRequest, which closes it.
            DropdownMenu(
                expanded = showMenu,
                onDismissRequest = { showMenu = false },
                // Same width as the button, without its 16.dp side paddings
                modifier = Modifier
                    .width(dropdownWidth - 32.dp)
                    .background(colorResource(id = currentTheme.textFieldBackgroundColor)),
                offset = DpOffset(16.dp, 0.dp),
                properties = PopupProperties(
                    focusable = true,
                )
            ) {
                // Kite.string resolves the resource id to text in the click handler, where the
                // composable stringResource cannot be called; the text is saved in the view model
                // and the menu is closed in the same click.
                menuOptions.forEach { menuOption ->
                    DropdownMenuItem(
                        modifier = Modifier.wrapContentHeight(),
                        text = {
                            Text(
                                modifier = Modifier.fillMaxWidth(),
                                text = stringResource(id = menuOption),
                                color = Color.White,
                                fontSize = 16.sp,
                            )
                        },
                        onClick = {
                            viewModel.selectedCategory.value = Kite.string[menuOption]
                            showMenu = false
                        },
                    )
                }
            }
        }

        val subjectText by viewModel.subject.collectAsState()
        Text(
            text = stringResource(R.string.customer_support_subject_title),
            modifier = Modifier
                .padding(
                    start = 14.dp,
                    top = 28.dp,
                    end = 14.dp,
                )
                .fillMaxWidth(),
            color = Color.White,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
        )
        // Subject edits are accepted only while the result is at most 60 characters; a change that
        // would exceed it is dropped as a whole, so pasting 70 characters into an empty field
        // leaves it empty rather than trimming to 60.
        OutlinedTextField(
            value = subjectText,
            onValueChange = { newValue ->
                if (newValue.length <= 60) {
                    viewModel.subject.value = newValue
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = 16.dp,
                    top = 16.dp,
                    end = 16.dp,
                )
                .onKeyEvent { keyEvent ->
                    val isEnterKey =
                        keyEvent.key == Key.Enter || keyEvent.key == Key.NumPadEnter
                    if (isEnterKey && keyEvent.type == KeyEventType.KeyUp) {
                        return@onKeyEvent true
                    }
                    return@onKeyEvent false
                }
                .focusRequester(focusRequester),
            placeholder = {
                Text(
                    modifier = Modifier.padding(0.dp),
                    text = stringResource(id = R.string.customer_support_subject_placeholder),
                    color = colorResource(id = currentTheme.placeholderTextColor),
                    fontSize = 16.sp,
                )
            },
            singleLine = true,
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(
                onDone = { focusManager.clearFocus() }
            ),
            shape = RoundedCornerShape(12.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = Color.White,
                unfocusedTextColor = Color.White,
                focusedContainerColor = colorResource(id = currentTheme.textFieldBackgroundColor),
                unfocusedContainerColor = colorResource(id = currentTheme.textFieldBackgroundColor),
                cursorColor = Color.White,
                focusedBorderColor = colorResource(id = currentTheme.textFieldBorderColor),
                unfocusedBorderColor = colorResource(id = currentTheme.textFieldBorderColor),
            )
        )
        // The counter uses String.length, which counts UTF-16 units, so a character outside the
        // basic plane such as many emoji counts as 2 towards the 60 limit.
        Text(
            text = "${subjectText.length}/60",
            modifier = Modifier
                .padding(
                    start = 12.dp,
                    top = 8.dp,
                    end = 12.dp,
                )
                .fillMaxWidth(),
            color = Color.White,
            fontSize = 12.sp,
            textAlign = TextAlign.End,
        )


        val messageText by viewModel.message.collectAsState()
        // The message field is not single-line, so text wraps over several lines inside a box at
        // least 200.dp tall; like the subject, any edit that would pass 500 characters is ignored
        // entirely.
        OutlinedTextField(
            value = messageText,
            onValueChange = { newValue ->
                if (newValue.length <= 500) {
                    viewModel.message.value = newValue
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .defaultMinSize(minHeight = 200.dp)
                .padding(
                    start = 16.dp,
                    top = 16.dp,
                    end = 16.dp,
                )
                .onKeyEvent { keyEvent ->
                    val isEnterKey =
                        keyEvent.key == Key.Enter || keyEvent.key == Key.NumPadEnter
                    if (isEnterKey && keyEvent.type == KeyEventType.KeyUp) {
                        return@onKeyEvent true
                    }
                    return@onKeyEvent false
                }
                .focusRequester(focusRequester),
            placeholder = {
                Text(
                    modifier = Modifier.padding(0.dp),
                    text = stringResource(id = R.string.customer_support_message_placeholder),
                    color = colorResource(id = currentTheme.placeholderTextColor),
                    fontSize = 16.sp,
                )
            },
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(
                onDone = { focusManager.clearFocus() }
            ),
            shape = RoundedCornerShape(12.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = Color.White,
                unfocusedTextColor = Color.White,
                focusedContainerColor = colorResource(id = currentTheme.textFieldBackgroundColor),
                unfocusedContainerColor = colorResource(id = currentTheme.textFieldBackgroundColor),
                cursorColor = Color.White,
                focusedBorderColor = colorResource(id = currentTheme.textFieldBorderColor),
                unfocusedBorderColor = colorResource(id = currentTheme.textFieldBorderColor),
            )
        )
        // Shows the current message length against the 500 cap, for example 120/500, right-aligned
        // below the field.
        Text(
            text = "${messageText.length}/500",
            modifier = Modifier
                .padding(
                    start = 12.dp,
                    top = 8.dp,
                    end = 12.dp,
                )
                .fillMaxWidth(),
            color = Color.White,
            fontSize = 12.sp,
            textAlign = TextAlign.End,
        )


    }
}

// region Previews
@Preview(showBackground = true, device = Devices.PIXEL_2)
@Composable
fun PreviewCustomerSupport(
    @PreviewParameter(FakeViewModel::class) viewModel: CustomerSupportViewModel,
) {
    // The preview wraps the screen in AppCompatTheme and takes its view model from the preview
    // parameter provider, while the screen itself picks DarkTheme because it runs in inspection
    // mode.
    AppCompatTheme {
        CustomerSupportScreen(
            viewModel = viewModel,
            showBackButton = true,
            hasToolbarLogo = true,
            onBackPressed = { },
            onSendPressed = { },
        )
    }
}
// endregion
