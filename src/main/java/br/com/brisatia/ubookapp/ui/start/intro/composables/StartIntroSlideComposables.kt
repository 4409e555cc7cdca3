/*
 * Builds the intro slide of the start screen in Compose: a logo, a title with an HTML subtitle, a
 * sign-up/login button group and an optional marketplace selector. StartScreenContent places them
 * in one ConstraintLayout using two horizontal guidelines. It works out the landscape flag once
 * and passes it down, and each child uses it to pick smaller sizes, paddings and width fractions.
 * The caller's flags choose which button group renders and whether the sign-up button and
 * marketplace row appear. Every click goes straight to a lambda the caller supplies, and no state
 * is held here.
 */
package br.com.brisatia.ubookapp.ui.start.intro.composables

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeContentPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Devices
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.core.text.HtmlCompat
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.extensions.toComposableAnnotatedString
import br.com.brisatia.ubookapp.ui.common.CheckOrientationCompose
import com.google.accompanist.themeadapter.appcompat.AppCompatTheme

/**
 * Lays out the whole slide and chooses between the two button groups. It keeps no state, so
 * everything shown comes from the parameters. marketplaceTitleId must be a string resource id and
 * marketplaceIcon a drawable id, because MarketplaceSelector resolves them with stringResource and
 * painterResource.
 */
@Composable
internal fun StartScreenContent(
    title: String,
    subtitle: String,
    marketplaceTitleId: Int,
    marketplaceIcon: Int,
    signupButtonIsVisible: Boolean,
    marketplaceIsVisible: Boolean,
    isBrisatiaKids: Boolean,
    onClickSignup: () -> Unit,
    onClickLogin: () -> Unit,
    onClickMarketplace: () -> Unit,
) {

    // In inspection mode (Android Studio previews) the app-wide Application instance is not read,
    // and portrait is assumed. As a result, every preview below renders the portrait values,
    // including the foldable one.
    val isLandscape = if (LocalInspectionMode.current) {
        false
    } else {
        Application.instance.appData.isLandscapeOrientation
    }

    // safeContentPadding keeps children clear of system bars and cutouts. The guideline fractions
    // below are therefore fractions of the padded height, not of the full screen.
    ConstraintLayout(
        modifier = Modifier
            .fillMaxSize()
            .safeContentPadding(),
    ) {
        // The marketplace ref is created even when the selector is hidden. An unused ref places
        // nothing and constrains nothing else.
        val (logo, text, buttons, marketplace) = createRefs()
        // Fractions are measured from the top of the layout. For a 1000dp-tall layout in portrait,
        // the text block ends at 580dp and the buttons start at 600dp + 16dp margin = 616dp.
        val topGuideline = createGuidelineFromTop(if (isLandscape) 0.38f else 0.58f)
        // In landscape this line is at 42% and serves two roles: the text block's bottom and the
        // buttons' top (plus an 8dp margin). In landscape, topGuideline is created but nothing is
        // linked to it.
        val buttonsGuideline = createGuidelineFromTop(if (isLandscape) 0.42f else 0.60f)

        CheckOrientationCompose()

        AppLogo(
            modifier = Modifier
                .constrainAs(logo) {
                    // Linking both start and end to the parent centres the logo horizontally. Its
                    // width is 60% of the layout in portrait and 40% in landscape.
                    top.linkTo(parent.top, margin = if (isLandscape) 8.dp else 32.dp)
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                }
                .fillMaxWidth(if (isLandscape) 0.4f else 0.6f),
        )

        // The subtitle string is parsed as HTML in compact mode, so tags such as bold or line
        // breaks in the resource text keep their styling. It is then converted to the
        // AnnotatedString that TextBlock requires.
        TextBlock(
            title = title,
            subtitle = HtmlCompat.fromHtml(
                subtitle,
                HtmlCompat.FROM_HTML_MODE_COMPACT,
            ).toComposableAnnotatedString(),
            modifier = Modifier.constrainAs(text) {
                // Only the bottom is constrained, so the text block grows upward from the
                // guideline. A longer title or subtitle pushes its top edge up toward the logo
                // rather than down into the buttons.
                bottom.linkTo(if (isLandscape) buttonsGuideline else topGuideline)
                start.linkTo(parent.start)
                end.linkTo(parent.end)
            },
            isLandscape = isLandscape,
        )

        // Both branches get the same strings, callbacks and constraints; only the button styling
        // differs. Because the same buttons ref is used either way, the marketplace row anchors
        // the same way in both cases.
        if (isBrisatiaKids) {
            ButtonsSignupLoginForBrisatiaKids(
                buttonSignUp = stringResource(R.string.button_start),
                buttonLogin = stringResource(R.string.button_login),
                isSignupVisible = signupButtonIsVisible,
                onClickSignup = onClickSignup,
                onClickLogin = onClickLogin,
                modifier = Modifier
                    .constrainAs(buttons) {
                        top.linkTo(buttonsGuideline, margin = if (isLandscape) 8.dp else 16.dp)
                        start.linkTo(parent.start)
                        end.linkTo(parent.end)
                    },
                isLandscape = isLandscape,
            )
        } else {
            ButtonsSignupLogin(
                buttonSignUp = stringResource(R.string.button_start),
                buttonLogin = stringResource(R.string.button_login),
                isSignupVisible = signupButtonIsVisible,
                onClickSignup = onClickSignup,
                onClickLogin = onClickLogin,
                modifier = Modifier
                    .constrainAs(buttons) {
                        top.linkTo(buttonsGuideline, margin = if (isLandscape) 8.dp else 16.dp)
                        start.linkTo(parent.start)
                        end.linkTo(parent.end)
                    },
                isLandscape = isLandscape,
            )
        }

        // The selector hangs from the bottom of the button group, not from a guideline. If the
        // sign-up button is hidden, the group is shorter and the selector moves up with it.
        if (marketplaceIsVisible) {
            MarketplaceSelector(
                modifier = Modifier
                    .constrainAs(marketplace) {
                        top.linkTo(buttons.bottom, margin = if (isLandscape) 8.dp else 24.dp)
                        start.linkTo(parent.start)
                        end.linkTo(parent.end)
                    },
                marketplaceTitle = marketplaceTitleId,
                marketplaceIcon = marketplaceIcon,
                onClickMarketplace = onClickMarketplace,
            )
        }
    }
}

/**
 * Shows a clickable row: a fixed label, the marketplace name, its 20dp icon and a white arrow.
 * Tapping anywhere in the row calls onClickMarketplace.
 */
@Composable
fun MarketplaceSelector(
    marketplaceTitle: Int,
    marketplaceIcon: Int,
    onClickMarketplace: () -> Unit,
    modifier: Modifier,
) {
    // clickable is appended to the caller's modifier, so the ConstraintLayout constraints passed
    // in still apply and the tap target covers the whole row, 4dp gaps included.
    Row(
        modifier = modifier.clickable(onClick = onClickMarketplace),
        horizontalArrangement = Arrangement.spacedBy(space = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = stringResource(R.string.home_marketplace_selector_label),
            color = colorResource(id = R.color.white),
            fontSize = 14.sp,
            fontWeight = FontWeight.W300,
            letterSpacing = 0.1.sp,
        )
        // marketplaceTitle is a resource id, not text. Passing an id that is not a string resource
        // fails when stringResource resolves it.
        Text(
            text = stringResource(marketplaceTitle),
            color = colorResource(id = R.color.white),
            fontSize = 14.sp,
            fontWeight = FontWeight.W600,
            letterSpacing = 0.1.sp,
        )
        // Crop scales the drawable to fill the 20dp square while keeping its aspect ratio, cutting
        // off any overflow rather than letterboxing.
        Image(
            painter = painterResource(id = marketplaceIcon),
            contentDescription = "",
            modifier = Modifier
                .height(20.dp)
                .width(20.dp),
            contentScale = ContentScale.Crop,
        )
        // SrcAtop paints white only over the arrow's non-transparent pixels, so the drawable's
        // shape and alpha are kept while its colours are replaced.
        Image(
            painter = painterResource(id = R.drawable.ic_arrow_up),
            contentDescription = "",
            modifier = Modifier
                .height(20.dp)
                .width(20.dp),
            contentScale = ContentScale.Crop,
            colorFilter = ColorFilter.tint(Color.White, blendMode = BlendMode.SrcAtop),
        )
    }
}

/**
 * Standard button group: an optional filled sign-up button, then a question line and an outlined
 * login button that are always shown. Both buttons share the same width fraction, pill shape and
 * padding rules.
 */
@Composable
fun ButtonsSignupLogin(
    buttonSignUp: String,
    buttonLogin: String,
    isSignupVisible: Boolean,
    onClickSignup: () -> Unit,
    onClickLogin: () -> Unit,
    isLandscape: Boolean,
    modifier: Modifier,
) {
    // The 8dp (4dp in landscape) spacing applies only between the sign-up button and the inner
    // column. When sign-up is hidden, the inner column is the only child and no spacing appears.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(space = if (isLandscape) 4.dp else 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {

        // When isSignupVisible is false, the button is not composed at all, so it takes no space
        // in the layout.
        if (isSignupVisible) {
            Button(
                modifier = Modifier
                    .fillMaxWidth(if (isLandscape) 0.4f else 0.6f),
                onClick = onClickSignup,
                colors = ButtonDefaults.buttonColors(
                    containerColor = colorResource(R.color.buttonSignupBackground),
                ),
                shape = RoundedCornerShape(50),
                contentPadding = PaddingValues(
                    start = if (isLandscape) 8.dp else 12.dp,
                    top = if (isLandscape) 8.dp else 12.dp,
                    end = if (isLandscape) 8.dp else 12.dp,
                    bottom = if (isLandscape) 8.dp else 12.dp,
                ),
            ) {
                Text(
                    text = buttonSignUp,
                    color = Color.White,
                    fontSize = if (isLandscape) 14.sp else 16.sp,
                    letterSpacing = 0.1.sp,
                )
            }
        }

        // Inner column with top arrangement and no spacing, which keeps the question text tight
        // against the login button.
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = stringResource(R.string.home_question),
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentWidth(Alignment.CenterHorizontally)
                    .padding(
                        horizontal = 16.dp,
                        vertical = if (isLandscape) 2.dp else 4.dp,
                    ),
                color = colorResource(R.color.white),
                fontSize = if (isLandscape) 12.sp else 14.sp,
                fontWeight = FontWeight.W400,
                letterSpacing = 0.1.sp,
                textAlign = TextAlign.Center,
            )

            // A transparent container with a 1dp white border gives an outlined look. Its 60%/40%
            // width fraction matches the sign-up button, so both buttons line up.
            OutlinedButton(
                modifier = Modifier
                    .fillMaxWidth(if (isLandscape) 0.4f else 0.6f),
                onClick = onClickLogin,
                colors = ButtonDefaults.buttonColors(
                    containerColor = colorResource(R.color.transparent),
                ),
                shape = RoundedCornerShape(50),
                border = BorderStroke(
                    width = 1.dp,
                    color = Color.White,
                ),
                contentPadding = PaddingValues(
                    start = if (isLandscape) 8.dp else 12.dp,
                    top = if (isLandscape) 8.dp else 12.dp,
                    end = if (isLandscape) 8.dp else 12.dp,
                    bottom = if (isLandscape) 8.dp else 12.dp,
                ),
            ) {
                Text(
                    text = buttonLogin,
                    color = Color.White,
                    fontSize = if (isLandscape) 14.sp else 16.sp,
                    letterSpacing = 0.1.sp,
                )
            }
        }
    }
}

/**
 * Same structure and visibility rules as ButtonsSignupLogin. The differences: sign-up is an
 * outlined button with a 2dp white border, and login is drawn by GradientButton with the gradient
 * built here.
 */
@Composable
fun ButtonsSignupLoginForBrisatiaKids(
    buttonSignUp: String,
    buttonLogin: String,
    isSignupVisible: Boolean,
    onClickSignup: () -> Unit,
    onClickLogin: () -> Unit,
    isLandscape: Boolean,
    modifier: Modifier,
) {
    // A vertical gradient runs between two fixed colours from top to bottom. It is passed as the
    // background brush of the login button's inner Box.
    val gradientText = Brush.verticalGradient(
        colors = listOf(Color(0xFFFFD76C), Color(0xFFFBBD07)),
    )

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(space = if (isLandscape) 4.dp else 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        if (isSignupVisible) {
            // Transparent container with a thicker 2dp border, so this sign-up button reads as
            // outlined, not filled as in the standard group.
            OutlinedButton(
                modifier = Modifier
                    .fillMaxWidth(if (isLandscape) 0.4f else 0.6f),
                onClick = onClickSignup,
                colors = ButtonDefaults.buttonColors(
                    containerColor = colorResource(R.color.transparent),
                ),
                shape = RoundedCornerShape(50),
                border = BorderStroke(
                    width = 2.dp,
                    color = Color.White,
                ),
                contentPadding = PaddingValues(
                    start = if (isLandscape) 8.dp else 12.dp,
                    top = if (isLandscape) 8.dp else 12.dp,
                    end = if (isLandscape) 8.dp else 12.dp,
                    bottom = if (isLandscape) 8.dp else 12.dp,
                ),
            ) {
                Text(
                    text = buttonSignUp,
                    color = Color.White,
                    fontSize = if (isLandscape) 14.sp else 16.sp,
                    letterSpacing = 0.1.sp,
                )
            }
        }

        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = stringResource(R.string.home_question),
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentWidth(Alignment.CenterHorizontally)
                    .padding(
                        horizontal = 16.dp,
                        vertical = if (isLandscape) 2.dp else 4.dp,
                    ),
                color = colorResource(R.color.white),
                fontSize = if (isLandscape) 12.sp else 14.sp,
                fontWeight = FontWeight.W400,
                letterSpacing = 0.1.sp,
                textAlign = TextAlign.Center,
            )

            // GradientButton takes no modifier, so its width comes only from its own inner Box
            // fraction and not from this column.
            GradientButton(
                text = buttonLogin,
                textColor = Color.White,
                gradient = gradientText,
                onClick = onClickLogin,
                isLandscape = isLandscape,
            )
        }
    }
}

/**
 * Outlined pill button whose whole face is painted by the given brush, with a 2dp border, a raised
 * elevation and a shadowed label. Pressing it calls onClick; the button holds no state.
 */
@Composable
fun GradientButton(
    text: String,
    textColor: Color,
    gradient: Brush,
    isLandscape: Boolean,
    onClick: () -> Unit,
) {
    // Content padding is zero so the gradient Box reaches the border on every side. With default
    // padding, a transparent ring would show between the border and the gradient.
    OutlinedButton(
        onClick = onClick,
        colors = ButtonDefaults.buttonColors(
            containerColor = Color.Transparent,
        ),
        elevation = ButtonDefaults.buttonElevation(
            defaultElevation = 4.dp,
            pressedElevation = 6.dp,
            disabledElevation = 0.dp,
        ),
        shape = RoundedCornerShape(50),
        border = BorderStroke(2.dp, color = Color(0xFFDB9600)),
        contentPadding = PaddingValues(0.dp, 0.dp),
    ) {
        // The width fraction is set on this inner Box, not on the button, so the painted area
        // decides the button's width. The padding inside it sets the height: for portrait, 10dp
        // above and below the 16sp text.
        Box(
            modifier = Modifier
                .background(brush = gradient)
                .fillMaxWidth(if (isLandscape) 0.4f else 0.6f)
                .padding(
                    horizontal = if (isLandscape) 12.dp else 16.dp,
                    vertical = if (isLandscape) 6.dp else 10.dp,
                ),
            contentAlignment = Alignment.Center,
        ) {
            // The typography style is copied only to add a shadow offset by half a pixel on each
            // axis with an 8px blur. The explicit size, weight, colour and spacing arguments take
            // precedence over the style's own values.
            Text(
                text = text,
                fontWeight = FontWeight.W700,
                color = textColor,
                fontSize = if (isLandscape) 14.sp else 16.sp,
                letterSpacing = 0.05.sp,
                style = MaterialTheme.typography.headlineLarge.copy(
                    shadow = Shadow(
                        color = Color(0xFFDB9600),
                        offset = Offset(0.5f, 0.5f),
                        blurRadius = 8f,
                    ),
                ),
            )
        }
    }
}

/**
 * Draws a drawable resource with Crop scaling and an empty content description. It takes no
 * modifier, so the caller's layout decides where it sits.
 */
@Composable
fun ScreenBackgroundImages(image: Int) {
    Image(
        painter = painterResource(id = image),
        contentDescription = "",
        contentScale = ContentScale.Crop,
    )
}

/**
 * The logo keeps no size of its own; StartScreenContent sets its width through the modifier. The
 * content description comes from a string resource so screen readers announce it.
 */
@Composable
fun AppLogo(modifier: Modifier) {
    Image(
        painter = painterResource(id = R.drawable.logo_home),
        contentDescription = stringResource(id = R.string.accessibility_app_name),
        modifier = modifier,
    )
}

/**
 * Centred two-line text block: a bold title and the styled subtitle. Each size and vertical
 * padding has a portrait and a landscape value chosen by isLandscape.
 */
@Composable
fun TextBlock(title: String, isLandscape: Boolean, subtitle: AnnotatedString, modifier: Modifier) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // fillMaxWidth followed by wrapContentWidth centres the measured text inside the full
        // width. The 32dp horizontal padding then keeps long titles away from the screen edges
        // before they wrap.
        Text(
            text = title,
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentWidth(Alignment.CenterHorizontally)
                .padding(
                    horizontal = 32.dp,
                    vertical = if (isLandscape) 4.dp else 8.dp,
                ),
            color = colorResource(R.color.white),
            fontSize = if (isLandscape) 18.sp else 26.sp,
            fontStyle = FontStyle.Normal,
            fontWeight = FontWeight.W700,
            textAlign = TextAlign.Center,
        )

        // The colour given here applies only where the AnnotatedString's spans set no colour of
        // their own, so colours coming from the HTML are kept.
        Text(
            text = subtitle,
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentWidth(Alignment.CenterHorizontally)
                .padding(
                    horizontal = 16.dp,
                    vertical = if (isLandscape) 2.dp else 4.dp,
                ),
            color = colorResource(R.color.white),
            fontSize = if (isLandscape) 12.sp else 16.sp,
            fontWeight = FontWeight.W400,
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * Two previews of the same composable: one on a custom 411×891dp, 420dpi device and one on a
 * foldable device spec with the system UI shown.
 */
@Preview(
    device = "spec:width=411dp,height=891dp, dpi=420",
)
@Preview(
    name = "Fold - Landscape",
    group = "Fold",
    showSystemUi = true,
    device = Devices.FOLDABLE,
)
@Composable
fun PreviewTop() {
    // Fixed resource ids give the preview a real background, marketplace icon and marketplace
    // title to render.
    val imageBackground = R.drawable.home_slide_page_image_1
    val icMarketplace = R.drawable.ic_marketplace_br
    val imageBackgroundTitleId = R.string.marketplace_title_br

    AppCompatTheme {
        // The background is emitted before the content, so the start screen is drawn on top of the
        // image.
        ScreenBackgroundImages(image = imageBackground)
        StartScreenContent(
            title = "Titulo",
            subtitle = "Um texto qualquer etc e etc!",
            marketplaceTitleId = imageBackgroundTitleId,
            marketplaceIcon = icMarketplace,
            signupButtonIsVisible = true,
            marketplaceIsVisible = true,
            isBrisatiaKids = false,
            onClickSignup = {},
            onClickLogin = {},
            onClickMarketplace = {},
        )
    }
}
