/*
 * Builds the account profile screen in Jetpack Compose. It is a Scaffold whose app bar carries a
 * settings icon, above a scrolling column that shows the profile picture, nickname, email, a
 * subscription and credit box, optional subscribe and associate buttons, and a list of account
 * options. AccountProfileScreen works out the option list, the theme and the credit-type flag,
 * then passes them with its other arguments to TopAccountScreen, which calls the smaller
 * composables in a fixed top-to-bottom order. A tap on an option goes through OptionsList to the
 * view model's itemSelected first and then to the caller's onOptionClick. AppBarProfile is a
 * separate themed toolbar that takes its own back and settings callbacks.
 */
package br.com.brisatia.ubookapp.ui.account.profile.composables

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewParameter
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.model.AccountOptionItem
import br.com.brisatia.ubookapp.theme.BaseTheme
import br.com.brisatia.ubookapp.theme.DarkTheme
import br.com.brisatia.ubookapp.ui.account.profile.viewmodels.AccountProfileViewModel
import br.com.brisatia.ubookapp.ui.common.CheckOrientationCompose
import br.com.brisatia.ubookapp.ui.common.composables.views.AppBar
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.UIUtil

import coil3.compose.rememberAsyncImagePainter

/**
 * Entry composable for the screen. Apart from the list, theme and credit flag worked out below, it
 * makes no decisions and passes every value and callback through to TopAccountScreen, sometimes
 * under a new name, such as onOptionClick becoming onClickItem.
 */
@Composable
fun AccountProfileScreen(
    viewModel: AccountProfileViewModel,
    showBackButton: Boolean,
    onBackPressed: () -> Unit,
    onSettingsClick: () -> Unit,
    isBrisatiaKids: Boolean,
    hasToolbarLogo: Boolean,
    profilePictureUrl: String,
    textNick: String,
    email: String,
    subscriptionCaption: String,
    creditType: String,
    creditRenewalDate: String,
    isSubscribeVisible: Boolean,
    showAssociateButton: Boolean,
    hasPlanChange: Boolean,
    onSubscribeClick: () -> Unit,
    onAssociateAccountsClick: () -> Unit,
    onOptionClick: (AccountOptionItem) -> Unit,
) {
    val isInPreview = LocalInspectionMode.current

    // In preview the list holds one DEFAULT item titled "Test", with the settings drawable as both
    // icon and image. Otherwise collectAsState subscribes to listItemsData, so each new emission
    // recomposes the screen, and toList turns the current value into the List that
    // TopAccountScreen expects.
    val listItems = if (isInPreview)
        listOf(AccountOptionItem(AccountOptionItem.Type.DEFAULT, AccountOptionItem.Action.NONE,
            "Test", "Test", R.drawable.ic_settings, R.drawable.ic_settings))
    else viewModel.listItemsData.collectAsState().value.toList()

    // The theme supplies every colour resource used further down, including the Scaffold
    // background here and all of the text colours.
    val currentTheme = if (isInPreview)
        DarkTheme()
    else Application.instance.appData.currentTheme

    // In preview the credit-type block inside SubscriptionCaption is always shown. Otherwise
    // EnvironmentUtil.showCustomerCreditType decides.
    val showCreditType = isInPreview || EnvironmentUtil.showCustomerCreditType()

    CheckOrientationCompose()

    // The top bar is the shared AppBar, not AppBarProfile. Its settings image is tinted white
    // whatever the theme, while the content background comes from
    // currentTheme.accountBackgroundColor.
    Scaffold(
        topBar = {
            AppBar(
                hasBackButton = showBackButton,
                hasToolbarLogo = hasToolbarLogo,
                onBackPressed = onBackPressed,
                rightItems = {

                    val colorFilter = ColorFilter.tint(Color.White)

                    Image(
                        painter = painterResource(R.drawable.ic_settings),
                        contentDescription = stringResource(R.string.accessibility_toolbar_account_settings_button),
                        modifier = Modifier
                            .width(26.dp)
                            .height(26.dp)
                            .clickable {
                                // The 26dp image is the whole tap target for settings, because no
                                // padding is added around it.
                                onSettingsClick()
                            },
                        colorFilter = colorFilter
                    )
                }
            )
        },
        containerColor = colorResource(currentTheme.accountBackgroundColor)
        ) { padding ->
        Box(modifier = Modifier.padding(padding)) {
                // The Scaffold's inner padding is applied to the wrapping Box so that the
                // scrolling content starts below the app bar instead of under it.
                TopAccountScreen(
                    viewModel     = viewModel,
                    currentTheme  = currentTheme,
                    isBrisatiaKids   = isBrisatiaKids,
                    listItemsData = listItems,
                    profilePicture= profilePictureUrl,
                    textNick      = textNick,
                    email         = email,
                    subscriptionCaption = subscriptionCaption,
                    creditType = creditType,
                    creditRenewalDate = creditRenewalDate,
                    isSubscribeVisible = isSubscribeVisible,
                    showAssociateButton = showAssociateButton,
                    hasPlanChange = hasPlanChange,
                    showCustomerCreditType = showCreditType,
                    onSubscribeClick = onSubscribeClick,
                    onClickAssociateAccounts = onAssociateAccountsClick,
                    onClickItem   = onOptionClick
                )
            }
        }
    }

/**
 * Lays out the profile content in one vertically scrolling column. The call order below is the
 * on-screen order from top to bottom.
 */
@Composable
fun TopAccountScreen(
    viewModel: AccountProfileViewModel,
    currentTheme: BaseTheme,
    isBrisatiaKids: Boolean,
    listItemsData: List<AccountOptionItem>,
    profilePicture: String,
    textNick: String,
    email: String,
    subscriptionCaption: String,
    creditType: String,
    creditRenewalDate: String,
    isSubscribeVisible: Boolean,
    showAssociateButton: Boolean,
    hasPlanChange: Boolean,
    showCustomerCreditType: Boolean,
    onSubscribeClick: () -> Unit,
    onClickAssociateAccounts: () -> Unit,
    onClickItem: (AccountOptionItem) -> Unit
) {
    // rememberScrollState keeps the scroll offset across recompositions. Because the whole column
    // scrolls, OptionsList is a plain Column and not a lazy list, and it scrolls together with the
    // header.
    val scrollState = rememberScrollState()
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(scrollState),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        ProfilePicture(textNick, profilePicture)
        Nickname(textNick, currentTheme)
        AccountEmail(email, currentTheme)
        // The caption box always shows the subscription caption. The credit row and the renewal
        // line appear only when showCustomerCreditType is true.
        SubscriptionCaption(subscriptionCaption, creditType, creditRenewalDate, currentTheme, showCustomerCreditType)
        SubscribeButton(isSubscribeVisible, hasPlanChange, onSubscribeClick, currentTheme)
        AssociateAccountButton(onClickAssociateAccounts, currentTheme, isBrisatiaKids, showAssociateButton)
        // itemChoose wraps viewModel.itemSelected. Each tap in ItemOption and ItemApp calls it
        // before onClickItem, so the view model sees the selection before the caller reacts.
        OptionsList(
            itemChoose = { item -> viewModel.itemSelected(item) },
            currentTheme = currentTheme,
            listItemsData = listItemsData,
            onClickItem = onClickItem
        )
    }
}

/**
 * Draws a 50dp toolbar with the toolbar background colour. It has an optional back arrow at the
 * start, a logo or title, and a settings icon pinned to the end, all placed by Box alignment.
 */
@Composable
fun AppBarProfile(showBackButton: Boolean, hasToolbarLogo: Boolean,
                  onBackPressed: () -> Unit, onClickSettings: () -> Unit, currentTheme: BaseTheme) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(50.dp)
            .background(colorResource(currentTheme.toolbarBackgroundColor))
    ) {
        // The back arrow's 12dp start padding comes after clickable in the modifier chain, so the
        // padding is part of the tap area.
        if (showBackButton) {
            Icon(
                imageVector = ImageVector.vectorResource(R.drawable.ic_arrow_back),
                contentDescription = stringResource(R.string.accessibility_back_button),
                modifier = Modifier
                    .clickable { onBackPressed() }
                    .align(Alignment.CenterStart)
                    .padding(start = 12.dp),
                tint = colorResource(currentTheme.toolbarIconColor)
            )
        }
        if (hasToolbarLogo) {
            // When paintToolbarLogo is true, the logo vector is tinted with toolbarTextColor. When
            // it is false, the vector keeps its own colours. Both branches draw it at 64dp in the
            // centre.
            if (currentTheme.paintToolbarLogo)
                Image(
                    imageVector = ImageVector.vectorResource(currentTheme.toolbarLogo),
                    contentDescription = stringResource(R.string.accessibility_toolbar_account_settings_button),
                    modifier = Modifier
                        .align(Alignment.Center)
                        .size(64.dp),
                    colorFilter = ColorFilter.tint(colorResource(currentTheme.toolbarTextColor))
                )
            else
                Image(
                    imageVector = ImageVector.vectorResource(currentTheme.toolbarLogo),
                    contentDescription = stringResource(R.string.accessibility_toolbar_account_settings_button),
                    modifier = Modifier
                        .align(Alignment.Center)
                        .size(64.dp)
                )
        } else {
            // This text is shown in place of the logo when hasToolbarLogo is false. Its colour is
            // the same toolbarTextColor that is used to tint a painted logo.
            Text(
                text = stringResource(R.string.title_account),
                color = colorResource(currentTheme.toolbarTextColor),
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 0.1.sp,
            )
        }
        // The settings icon is always shown, whatever the other flags are. Because clickable comes
        // before the 12dp end padding, that padding also responds to taps.
        Icon(
            imageVector = ImageVector.vectorResource(R.drawable.ic_settings),
            contentDescription = stringResource(R.string.accessibility_toolbar_account_settings_button),
            modifier = Modifier
                .clickable {
                    onClickSettings()
                }
                .padding(end = 12.dp)
                .align(Alignment.CenterEnd)
                .width(23.dp),
            tint = colorResource(currentTheme.toolbarIconColor)
        )
    }
}

/**
 * Shows the profile picture in an 80dp circle with a 2dp white border, 20dp below the previous
 * element.
 */
@Composable
fun ProfilePicture(customerName: String, profilePictureUrl: String) {
    Box(
        modifier = Modifier
            .padding(top = 20.dp)
    ) {
        Card(
            shape = CircleShape,
            border = BorderStroke(2.dp, Color.White),
            modifier = Modifier.size(80.dp)
        ) {
            // A blank URL, meaning empty or only whitespace such as " ", uses the bundled
            // placeholder drawable. Any other value is loaded asynchronously by Coil through
            // rememberAsyncImagePainter, which is kept across recompositions for the same model.
            val painter = if (profilePictureUrl.isBlank())
                painterResource(id = R.drawable.profile_placeholder)
            else
                rememberAsyncImagePainter(model = profilePictureUrl)
            // The accessibility text is built by calling String.format on the resource with
            // customerName, which here is the nickname. ContentScale.Crop fills the circle without
            // distortion by cutting off the overflow.
            Image(
                painter = painter,
                contentDescription = stringResource(R.string.accessibility_account_fragment_profile_picture)
                    .format(customerName),
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxSize()
            )
        }
    }
}

/**
 * Shows the nickname in 18sp bold theme text, 10dp below the picture.
 */
@Composable
fun Nickname(textNick: String, currentTheme: BaseTheme) {
    Text(
        text = textNick,
        color = colorResource(currentTheme.viewTextColor),
        fontSize = 18.sp,
        fontWeight = FontWeight.Bold,
        letterSpacing = 0.1.sp,
        modifier = Modifier.
        padding(top = 10.dp)
    )
}

/**
 * Shows the email in smaller 12sp text with the same view text colour and the same 10dp top gap.
 */
@Composable
fun AccountEmail(email: String, currentTheme: BaseTheme) {
    Text(
        text = email,
        color = colorResource(currentTheme.viewTextColor),
        fontSize = 12.sp,
        letterSpacing = 0.1.sp,
        modifier = Modifier.
        padding(top = 10.dp)
    )
}

/**
 * Draws a rounded box (12dp corners) in the theme's associate-button background colour. It holds
 * the subscription caption and, if enabled, a credit status row and a renewal line under it.
 */
@Composable
fun SubscriptionCaption(
    subscriptionCaption: String,
    creditType: String,
    creditRenewalDate: String,
    currentTheme: BaseTheme,
    showCustomerCreditType: Boolean
) {
    Surface(
        color = Color.Transparent,
        modifier = Modifier.padding(top = 12.dp)
    ) {
        Box(
            modifier = Modifier
                .background(
                    colorResource(currentTheme.accountButtonAssociateBackgroundColor),
                    shape = RoundedCornerShape(size = 12.dp)
                ),
        ) {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                modifier = Modifier
                    .padding(horizontal = 18.dp, vertical = 10.dp)
            ) {
                Text(
                    text = subscriptionCaption,
                    color = colorResource(currentTheme.accountSubscriptionCaptionTextColor),
                    fontSize = 14.sp,
                    modifier = Modifier
                        .padding(start = 18.dp, end = 18.dp)
                )
                // Everything in this block depends on showCustomerCreditType. When the flag is
                // false, only the caption is shown inside the box.
                if (showCustomerCreditType) {
                    // creditType is compared with the exact literal "yes". For example, "yes"
                    // gives the credit colour, while "no", "", "Yes" or any other value gives
                    // grey_800. The same check is repeated below for the icon tint and the label.
                    val borderColor = if (creditType == "yes")
                        colorResource(R.color.accountCreditSubscriptionColor)
                    else colorResource(R.color.grey_800)
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                        modifier = Modifier
                            .padding(start = 13.dp, top = 8.dp, end = 13.dp)
                            .background(Color.Transparent)
                            .border(width = 1.dp, color = borderColor,
                                shape = RoundedCornerShape(size = 8.dp))
                    ) {
                        // The icon tint follows the same "yes" rule as the border, so the border
                        // and icon always share a colour.
                        val creditIconColor = if (creditType == "yes")
                            colorResource(R.color.accountCreditSubscriptionColor)
                        else colorResource(R.color.grey_800)
                        Icon(
                            imageVector = ImageVector.vectorResource(id = R.drawable.ic_credit),
                            tint = creditIconColor,
                            contentDescription =
                                stringResource(R.string.accessibility_account_fragment_credit_icon),
                            modifier = Modifier
                                .padding(start = 12.dp, top = 8.dp, bottom = 8.dp)
                        )
                        // "yes" chooses the has-credit label, and any other value the used-credit
                        // label. The chosen string goes through
                        // UIUtil.getFormattedHTMLTextForCompose before it is displayed.
                        val hasCreditLabel =
                            if (creditType == "yes") stringResource(R.string.account_has_credit_label)
                            else stringResource(R.string.account_used_credit_label)

                        Text(
                            text = UIUtil.getFormattedHTMLTextForCompose(hasCreditLabel),
                            color = colorResource(currentTheme.accountSubscriptionCaptionTextColor),
                            fontSize = 14.sp,
                            modifier = Modifier
                                .padding(start = 6.dp, top = 2.dp, end = 18.dp, bottom = 2.dp)
                        )
                    }
                    // A non-empty renewal date is shown exactly as passed, with no formatting. An
                    // empty string shows the no-renewal-date resource instead. This test uses
                    // isNotEmpty, not isBlank, so a whitespace-only date is shown as blank text.
                    if (creditRenewalDate.isNotEmpty()) Text(
                        text = creditRenewalDate,
                        color = colorResource(currentTheme.accountSubscriptionCaptionTextColor),
                        fontSize = 12.sp,
                        modifier = Modifier
                            .padding(start = 12.dp, top = 8.dp, end = 12.dp)
                    ) else Text(
                        text = stringResource(R.string.profile_no_credit_renewal_date_label),
                        color = colorResource(currentTheme.accountSubscriptionCaptionTextColor),
                        fontSize = 12.sp,
                        modifier = Modifier
                            .padding(start = 12.dp, top = 8.dp, end = 12.dp)
                    )
                }
            }
        }
    }
}

/**
 * Shows a pill-shaped button (RoundedCornerShape(50) gives fully rounded ends). When
 * isSubscribeVisible is false, it draws nothing and takes up no space.
 */
@Composable
fun SubscribeButton(isSubscribeVisible: Boolean, hasPlanChange: Boolean, onButtonClick: () -> Unit, currentTheme: BaseTheme) {
    if (isSubscribeVisible) {
        // fillMaxWidth(0.6f) makes the button 60 percent of the available width. For example, a
        // 360dp-wide column gives a 216dp button, which the column centres.
        Button(
            onClick = { onButtonClick() },
            shape = RoundedCornerShape(50),
            colors = ButtonDefaults.buttonColors(
                containerColor = colorResource(currentTheme.buttonBackgroundColor)
            ),
            contentPadding = PaddingValues(12.dp),
            modifier = Modifier
                .wrapContentWidth(Alignment.CenterHorizontally)
                .fillMaxWidth(0.6f)
                .padding(top = 18.dp)
        ) {
            // hasPlanChange only chooses the label: false gives the subscribe text and true gives
            // the change-plan text. Both labels lead to the same onButtonClick.
            val subscribeMessageId = if (!hasPlanChange)
                R.string.account_logged_in_subscribe_button
            else R.string.account_logged_in_subscribe_button_change_plan

            Text(
                text = stringResource(subscribeMessageId),
                color = colorResource(currentTheme.buttonTextColor),
                fontSize = 16.sp,
                letterSpacing = 0.1.sp
            )
        }
    }
}

/**
 * Shows a full-width tappable row, framed by dividers, that invites the user to associate parental
 * control. When showAssociateButton is false, it draws nothing.
 */
@Composable
fun AssociateAccountButton(
    onClickAssociateAccounts: () -> Unit,
    currentTheme: BaseTheme,
    isBrisatiaKids: Boolean,
    showAssociateButton: Boolean

) {
    if (showAssociateButton) {
        Column(
            horizontalAlignment = Alignment.Start,
            modifier = Modifier
                .padding(top = 32.dp)
                .clickable {
                    onClickAssociateAccounts()
                }
        ) {
            // Outside the kids variant the dividers use the lineDivider colour. In the kids
            // variant they use white at 30 percent alpha. The closing divider below follows the
            // same rule.
            if (!isBrisatiaKids) Divider(thickness = 1.dp, color = colorResource(R.color.lineDivider))
            else Divider(thickness = 1.dp, color = Color.White.copy(alpha = 0.3f))
            // The row background and text colour come from the theme's associate colours, not from
            // the caption box colours above.
            Surface(
                modifier = Modifier.fillMaxWidth(),
                color = colorResource(currentTheme.accountAssociateBackgroundColor)
            ){
                Column(
                    verticalArrangement = Arrangement.Center,
                    modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp)
                ) {
                    Text(
                        text = stringResource(R.string.profile_associate_parental_control),
                        color = colorResource(currentTheme.accountAssociateTextColor),
                        fontSize = 15.sp,
                        letterSpacing = 0.1.sp
                    )
                }
            }
            if (!isBrisatiaKids) Divider(thickness = 1.dp, color = colorResource(R.color.lineDivider))
            else Divider(thickness = 1.dp, color = Color.White.copy(alpha = 0.3f))
        }
    }
}

/**
 * Chooses a row composable for each item by its type, keeping the list order. An item whose type
 * is not DEFAULT, TITLE_APPS or ITEM_APPS is skipped and draws nothing.
 */
@Composable
fun OptionsList(
    itemChoose: (AccountOptionItem) -> Unit,
    currentTheme: BaseTheme,
    listItemsData: List<AccountOptionItem>,
    onClickItem: (AccountOptionItem) -> Unit
) {
    Column(
        horizontalAlignment = Alignment.Start,
        modifier = Modifier
            .fillMaxHeight()
            .padding(bottom = 20.dp)
    ) {
        // An empty list draws only the Column's 20dp bottom padding.
        for (item in listItemsData) {
            if (item.type == AccountOptionItem.Type.DEFAULT)
                ItemOption(currentTheme, item, itemChoose, onClickItem)
            else
                if (item.type == AccountOptionItem.Type.TITLE_APPS) ItemTitle(currentTheme, item)
                else if (item.type == AccountOptionItem.Type.ITEM_APPS)
                    ItemApp(currentTheme, item, itemChoose, onClickItem)
        }
    }
}

/**
 * Shows one settings-style option as a 22dp icon followed by its title. Tapping it calls
 * itemChoose and then onClickItem with the same item.
 */
@Composable
fun ItemOption(
    currentTheme: BaseTheme,
    accountOptionItem: AccountOptionItem,
    itemChoose: (AccountOptionItem) -> Unit,
    onClickItem: (AccountOptionItem) -> Unit
) {
    Surface(
        color = Color.Transparent,
        modifier = Modifier.fillMaxWidth()
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier
                .padding(start = 14.dp, top = 20.dp, end = 12.dp, bottom = 8.dp)
                .clickable {
                    itemChoose(accountOptionItem)
                    onClickItem(accountOptionItem)
                }
        ) {
            // The go-to-kids icon is drawn in its own colours. Every other icon is tinted with
            // accountOptionItemIconColor, so single-colour vectors follow the theme.
            when (accountOptionItem.icon) {
                R.drawable.ic_account_option_go_to_kids ->
                    Image(
                        painter = painterResource(accountOptionItem.icon),
                        contentDescription = accountOptionItem.title,
                        modifier = Modifier.size(22.dp)
                    )
                else -> Image(
                    painter = painterResource(accountOptionItem.icon),
                    contentDescription = accountOptionItem.title,
                    modifier = Modifier.size(22.dp),
                    colorFilter = ColorFilter.tint(
                        colorResource(
                            currentTheme.accountOptionItemIconColor
                        )
                    )
                )
            }
            // The title doubles as the icon's accessibility description above, so a screen reader
            // would read it for both.
            Text(
                text = accountOptionItem.title,
                color = colorResource(currentTheme.accountOptionItemTextColor),
                fontSize = 15.sp,
                letterSpacing = 0.1.sp,
                modifier = Modifier.padding(start = 12.dp)
            )
        }
    }
}

/**
 * Shows a large bold section header for TITLE_APPS items. It has no click handling, so it cannot
 * be selected. The Material3 Surface passes its full-width minimum size to the Text, which is what
 * lets TextAlign.Center centre the title across the row.
 */
@Composable
fun ItemTitle(currentTheme: BaseTheme, accountOptionItem: AccountOptionItem) {
    Surface(
        color = Color.Transparent,
        modifier = Modifier.fillMaxWidth(),
    ) {
        Text(
            text = accountOptionItem.title,
            color = colorResource(currentTheme.accountOptionItemTextColor),
            textAlign = TextAlign.Center,
            fontSize = 24.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 0.1.sp,
            modifier = Modifier.padding(24.dp)
        )
    }
}

/**
 * Shows an app card: the item's image (not its icon) at 68dp, the title and subtitle, and an
 * "open" pill. Tapping anywhere on the card reports the item to itemChoose and then to
 * onClickItem.
 */
@Composable
fun ItemApp(currentTheme: BaseTheme, accountOptionItem: AccountOptionItem,
            itemChoose: (AccountOptionItem) -> Unit, onClickItem: (AccountOptionItem) -> Unit
) {
    // The background colour is read once and used as the card colour. The rounded 8dp shape also
    // clips that colour.
    val backgroundColor = colorResource(currentTheme.accountAppCardBackgroundColor)

    // Because padding comes before clickable, the 8dp and 4dp outer margins do not respond to
    // taps; only the visible card does.
    Surface(
        shape = RoundedCornerShape(8.dp),
        color = backgroundColor,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp, vertical = 4.dp)
            .clickable {
                itemChoose(accountOptionItem)
                onClickItem(accountOptionItem)
            },
    ) {
        Row(
            verticalAlignment   = Alignment.CenterVertically,
            modifier            = Modifier.padding(horizontal = 15.dp, vertical = 10.dp)
        ) {
            val imageSize = 68.dp
            Image(
                painter = painterResource(accountOptionItem.image),
                contentDescription = accountOptionItem.title,
                modifier = Modifier.size(imageSize)
            )

            // weight(1f) gives the text column whatever width is left after the image and the
            // pill, so a long subtitle wraps instead of pushing the pill off the card.
            Column(
                horizontalAlignment = Alignment.Start,
                modifier = Modifier.weight(1f)
            ) {
                Text(
                    text = accountOptionItem.title,
                    color = colorResource(currentTheme.accountOptionItemTextColor),
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = 0.1.sp,
                    modifier = Modifier.padding(start = 12.dp)
                )
                Text(
                    text = accountOptionItem.subTitle,
                    color = colorResource(currentTheme.accountOptionItemTextColor),
                    fontSize = 14.sp,
                    letterSpacing = 0.1.sp,
                    modifier = Modifier.padding(start = 12.dp, end = 12.dp)
                )
            }
            // The open pill has no click handler of its own. Its taps reach the card's clickable,
            // so it behaves like the rest of the card.
            Surface(
                shape = RoundedCornerShape(16.dp),
                color = colorResource(currentTheme.accountAppCardOpenButtonColor),
                modifier = Modifier
                    .wrapContentSize()
                    .padding(start = 10.dp)
            ) {
                Text(
                    text = stringResource(R.string.accounts_app_list_open_button),
                    color = colorResource(currentTheme.accountOptionItemTextColor),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(horizontal = 18.dp, vertical = 6.dp)
                )
            }
        }
    }
}

/**
 * Preview that renders the full screen in inspection mode with fixed sample arguments. The empty
 * picture URL shows the placeholder. creditType "yes" shows the has-credit colours and label, and
 * the empty renewal date shows the fallback text.
 */
@Preview
@Composable
fun PreviewAccountProfile(
    @PreviewParameter(FakeViewModel::class) viewModel: AccountProfileViewModel
) {

    AccountProfileScreen(
        viewModel = viewModel,
        showBackButton = true,
        onBackPressed = {  },
        onSettingsClick = {  },
        isBrisatiaKids = false,
        hasToolbarLogo = true,
        profilePictureUrl = "",
        textNick= "Nickname",
        email = "user@mail.example",
        subscriptionCaption = "premium",
        creditType = "yes",
        creditRenewalDate = "",
        isSubscribeVisible = true,
        showAssociateButton = true,
        hasPlanChange = false,
        onSubscribeClick = {  },
        onAssociateAccountsClick = {  },
        onOptionClick = {  },
    )
}
