/*
 * Builds a two-step mobile login screen: step 1 takes an area code and phone number, and step 2
 * takes an SMS code and shows two timer texts. StartLoginMobilePage reads three state flows from
 * the view model, passes their current values down as strings, and sends each accepted keystroke
 * back through the view model's update methods. Both step containers are composed on every pass
 * and each hides its own content, so isStep1 decides which one appears. Button taps go back to the
 * caller as callbacks, and no network or validation work happens in these functions.
 */
package br.com.brisatia.ubookapp.ui.start.loginmobile.composables

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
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
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewParameter
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.ui.common.CheckOrientationCompose
import br.com.brisatia.ubookapp.ui.start.loginmobile.viewmodels.StartLoginMobileViewModel
import com.google.accompanist.themeadapter.appcompat.AppCompatTheme

/**
 * Entry composable for the screen. The caller owns step switching and timer text, supplying
 * isStep1, both time strings and showTime, while the view model owns the typed values. Changing
 * isStep1 swaps the containers without discarding their saved field text, because each container
 * creates its state before it checks visibility.
 */
@Composable
fun StartLoginMobilePage(
    viewModel: StartLoginMobileViewModel,
    isStep1: Boolean,
    onLoginClick: () -> Unit = {},
    onLoginSMSValidate: () -> Unit = {},
    onCancelClick: () -> Unit = {},
    fullTimeUntilSmsReach: String,
    timeUntilSmsReach: String,
    showTime: Boolean
) {
    Surface(
        color = colorResource(id = R.color.homeBackground),
    ) {
        val focusManager = LocalFocusManager.current
        CheckOrientationCompose()
        // Remembered so the same interaction source is reused across recompositions; with
        // indication set to null, tapping empty space shows no ripple.
        val noInteractionSource = remember { MutableInteractionSource() }
        Column(
            modifier = Modifier
                .clickable(indication = null, interactionSource = noInteractionSource) {
                    // Tapping anywhere outside a field takes focus away from whichever field holds
                    // it.
                    focusManager.clearFocus()
                }
                .padding(horizontal = 40.dp, vertical = 0.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            TextTitleLogin()
            // collectAsState subscribes to the flow and recomposes this page when it emits;
            // toString() turns each value into the text the fields expect.
            val loginPhoneDDD = viewModel.loginPhoneDDD.collectAsState()
            val loginPhoneNumber = viewModel.loginPhoneNumber.collectAsState()
            // Step 1 is shown when isStep1 is true, and its lambdas forward each accepted edit to
            // the view model so the view model always holds the latest accepted text.
            ContainerForStep1(isStep1, loginPhoneDDD.value.toString(), loginPhoneNumber.value.toString(),
                { viewModel.dddUpdate(it) }, { viewModel.cellPhoneUpdate(it) }, onLoginClick)
            val activationCode = viewModel.activationCode.collectAsState()
            // Receives the negation of isStep1, so step 2 appears exactly when step 1 is hidden.
            // Only its title sits in its own Column; its field, timers and buttons are emitted
            // straight into this outer Column.
            ContainerForStep2(!isStep1, activationCode.value.toString(), { viewModel.activationCodeUpdate(it) },
                fullTimeUntilSmsReach,
                timeUntilSmsReach, onLoginSMSValidate, onCancelClick, showTime)
        }
    }
}
//region Start Login Page


@Composable
private fun TextTitleLogin() {
    // The text first fills the whole width and is then wrapped and centred inside it, so the title
    // sits in the middle whatever its length.
    Text(
        text = stringResource(id = R.string.title_activity_home_login),
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentWidth(Alignment.CenterHorizontally)
            .padding(start = 0.dp, top = 20.dp, end = 0.dp, bottom = 38.dp),
        color = Color.White,
        fontWeight = FontWeight.Bold,
        fontSize = 26.sp,
        style = MaterialTheme.typography.headlineSmall
    )
}



/**
 * Area code and phone entry. The field text lives in local saveable state that is seeded from ddd
 * and cellPhone only when the state is first created. Later values of those parameters are not
 * copied in, so edits flow one way, from the fields to updateDDD and updateCellPhone.
 */
@Composable
private fun ContainerForStep1(isVisible: Boolean, ddd: String, cellPhone: String,
                              updateDDD: (String) -> Unit, updateCellPhone: (String) -> Unit, onLoginClick: () -> Unit) {
    // The same focus manager drives both the automatic jump from the area code field and the
    // clearing of focus on Done.
    val focusManager = LocalFocusManager.current
    val focusRequester = remember { FocusRequester() }
    // rememberSaveable keeps the text across configuration changes such as rotation. Because it
    // sits above the isVisible check, the text also survives while step 2 is showing.
    var text1 by rememberSaveable { mutableStateOf(ddd) }
    var text2 by rememberSaveable { mutableStateOf(cellPhone) }
    // When the container is hidden, nothing is emitted, but the state created above stays in the
    // composition.
    if (isVisible) {
        Column(
            modifier = Modifier.padding(start = 0.dp, top = 0.dp, end = 0.dp, bottom = 40.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            Text(
                text = stringResource(id = R.string.enterCellphone),
                color = Color.White,
                fontSize = 15.sp
            )

            Row(
                modifier = Modifier.padding(
                    start = 0.dp,
                    top = 10.dp,
                    end = 0.dp,
                    bottom = 50.dp
                ),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                //region TextField DDD
                TextField(
                    value = text1,
                    onValueChange = {
                        if (it.length <= 2) {
                            // Input longer than two characters is dropped and the field keeps its
                            // previous text. For example, typing a third digit into "11" leaves
                            // "11" and sends nothing to updateDDD.
                            text1 = it
                            updateDDD(it)
                            if (it.length == 2) { // Verifica se o número de dígitos é 2 para mover o foco
                                // Focus moves on the second character, so "1" stays in place while
                                // "11" jumps to the phone field, the next focusable item in the
                                // row.
                                focusManager.moveFocus(FocusDirection.Next)
                            }
                        }
                    },
                    modifier = Modifier
                        .wrapContentHeight()
                        .fillMaxWidth(0.25f)
                        .padding(start = 0.dp, top = 0.dp, end = 0.dp, bottom = 0.dp),
                    textStyle = TextStyle(
                        color = Color(0xFF373B55),
                        fontSize = 16.sp,
                        textAlign = TextAlign.Center,
                        fontWeight = FontWeight.Normal
                    ),
                    placeholder = { Text(text = "DDD") },
                    keyboardOptions = KeyboardOptions.Default.copy(
                        keyboardType = KeyboardType.Number,
                        imeAction = ImeAction.Next,
                    ),
                    keyboardActions = KeyboardActions(
                        onGo = {
                            focusManager.clearFocus()
                        },
                        onNext = { focusManager.moveFocus(FocusDirection.Next) }
                    ),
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
                //endregion

                //region TextField Celular
                TextField(
                    value = text2,
                    onValueChange = {
                        if (it.length <= 9) { // Limita o número a no máximo 9 dígitos
                            // Same rule as the area code but at nine characters, and without an
                            // automatic focus move; Done on the keyboard clears focus instead.
                            text2 = it
                            updateCellPhone(it)
                        }
                    },
                    modifier = Modifier
                        .wrapContentHeight()
                        .focusRequester(focusRequester)
                        .padding(start = 10.dp, top = 0.dp, end = 0.dp, bottom = 0.dp),
                    textStyle = TextStyle(
                        color = Color(0xFF373B55),
                        fontSize = 16.sp,
                        textAlign = TextAlign.Center,
                        fontWeight = FontWeight.Normal
                    ),
                    placeholder = { Text(text = "Celular") },
                    keyboardOptions = KeyboardOptions.Default.copy(
                        keyboardType = KeyboardType.Number,
                        imeAction = ImeAction.Done,
                    ),
                    keyboardActions = KeyboardActions(
                        onDone = {
                            focusManager.clearFocus()
                        }
                    ),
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
                //endregion

            }

            // Only calls onLoginClick and passes no number, since the number has already reached
            // the view model keystroke by keystroke.
            OutlinedButton(
                onClick = {
                    onLoginClick()
                },
                modifier = Modifier
                    .fillMaxWidth(),
                shape = RoundedCornerShape(50),
                colors = ButtonDefaults.buttonColors(colorResource(id = R.color.transparent)),
                border = BorderStroke(1.dp, Color.White),
                contentPadding = PaddingValues(start = 12.dp, top = 12.dp, end = 12.dp, bottom = 12.dp)
            ) { ComposableSingletonsStartLoginMobileComposable.loginButtonContent(this) }
        }
    }
}

/**
 * SMS code entry with timers. As in step 1, the code text is saveable local state seeded once from
 * code. Unlike step 1, the field has no length limit, so every edit is stored and forwarded to
 * updateCode.
 */
@Composable
private fun ContainerForStep2(isVisible: Boolean, code: String, updateCode: (String) -> Unit,
                              fullTimeUntilSmsReach: String,  timeUntilSmsReach: String, onLoginSMSValidate: () -> Unit,
                              onCancelClick: () -> Unit, showTime: Boolean) {
    val focusManager = LocalFocusManager.current
    // Declared before the visibility check, so a partly typed code is kept while the screen shows
    // step 1 and returns with step 2.
    var text by rememberSaveable { mutableStateOf(code) }
    if (isVisible) {
        Column(
            modifier = Modifier
        ) {
            Text(
                text = stringResource(id = R.string.type_code),
                modifier = Modifier.fillMaxWidth(),
                color = Color.White,
                fontSize = 15.sp,
                textAlign = TextAlign.Center
            )
        }

        //region TextField Phone's Code
        TextField(
            value = text,
            onValueChange = {
                text = it
                updateCode(it)
            },
            modifier = Modifier
                .wrapContentHeight()
                .padding(start = 20.dp, top = 10.dp, end = 20.dp, bottom = 12.dp),
            textStyle = TextStyle(
                color = Color(0xFF373B55),
                fontSize = 16.sp,
                textAlign = TextAlign.Center,
                fontWeight = FontWeight.Normal
            ),
            placeholder = { Text(text = "Código") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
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
        //endregion


        Row(
            modifier = Modifier
                .wrapContentHeight()
                .fillMaxWidth()
                .padding(start = 20.dp, top = 0.dp, end = 20.dp, bottom = 20.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            // SpaceBetween pushes the two texts to opposite ends of the row, and both follow the
            // same showTime flag.
            FullTimeUntilSmsReach(fullTimeUntilSmsReach, showTime)
            TimeUntilSmsReach(timeUntilSmsReach, showTime)
        }
        // Validate button
        OutlinedButton(
            onClick = {
                onLoginSMSValidate()
            },
            modifier = Modifier
                .fillMaxWidth(),
            shape = RoundedCornerShape(50),
            colors = ButtonDefaults.buttonColors(colorResource(id = R.color.transparent)),
            border = BorderStroke(1.dp, Color.White),
            contentPadding = PaddingValues(start = 12.dp, top = 12.dp, end = 12.dp, bottom = 12.dp)
        ) { ComposableSingletonsStartLoginMobileComposable.loginButtonContent(this) }
        // The callback runs first, and then the local text is emptied so the code field is blank
        // if step 2 is shown again.
        OutlinedButton(
            onClick = {
                onCancelClick()
                text = ""
            },
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 0.dp, top = 40.dp, end = 0.dp, bottom = 40.dp),
            shape = RoundedCornerShape(50),
            colors = ButtonDefaults.buttonColors(colorResource(id = R.color.transparent)),
            border = BorderStroke(1.dp, Color.White),
            contentPadding = PaddingValues(start = 12.dp, top = 12.dp, end = 12.dp, bottom = 12.dp)
        ) { ComposableSingletonsStartLoginMobileComposable.cancelButtonContent(this) }
    }
}



/**
 * Emits nothing when isVisible is false, leaving no empty slot in the timer row.
 */
@Composable
private fun FullTimeUntilSmsReach(fullTime: String, isVisible: Boolean) {
    if (isVisible) {
        Text(
            text = fullTime,
            color = Color.White,
            fontSize = 12.sp
        )
    }
}

/**
 * Laid out the same way as FullTimeUntilSmsReach and shows the countdown string exactly as the
 * caller formatted it, adding no formatting of its own.
 */
@Composable
private fun TimeUntilSmsReach(timeUntil: String, isVisible: Boolean) {
    if (isVisible) {
        Text(
            text = timeUntil,
            color = Color.White,
            fontSize = 12.sp
        )
    }
}

//endregion

@Preview(showBackground = false)
@Composable
private fun Preview(
    @PreviewParameter(FakeViewModel::class) viewModel: StartLoginMobileViewModel
) {
    // Renders step 1 with both timers visible, using a view model supplied by FakeViewModel as a
    // preview parameter.
    AppCompatTheme {
        StartLoginMobilePage(viewModel, true,
            onLoginClick = {}, onLoginSMSValidate = {}, onCancelClick = {},
            fullTimeUntilSmsReach = "1.0", timeUntilSmsReach = "1.0", showTime = true)
    }
}
