/*
 * Draws a themed Material 3 top app bar in which the back button, title, logo and caller-supplied
 * slots are all laid out by hand inside the title slot. The colours come from the theme passed in,
 * else the app-wide theme, else a dark fallback. Three layers share one full-width Box: a start
 * row (back button, start-aligned title, left items), a centred box (logo, centred title or centre
 * items) and an end row (right items). The boolean flags decide which title placement appears, and
 * the logo wins over both titles. A preview renders the defaults inside an AppCompat theme.
 */
package br.com.brisatia.ubookapp.ui.common.composables.views

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.theme.BaseTheme
import br.com.brisatia.ubookapp.theme.DarkTheme
import com.google.accompanist.themeadapter.appcompat.AppCompatTheme

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppBar(
    hasBackButton: Boolean = true,
    hasToolbarTitle: Boolean = true,
    toolbarTitle: String = stringResource(R.string.app_name),
    centerTitle: Boolean = false,
    hasToolbarLogo: Boolean = false,
    onBackPressed: (() -> Unit)? = null,
    theme: BaseTheme? = null,
    centerItems: @Composable (() -> Unit)? = null,
    leftItems: @Composable (() -> Unit)? = null,
    rightItems: @Composable (() -> Unit)? = null,
) {

    // Keyed only on theme, so with a null theme the app-wide theme is read once and kept; a later
    // change to appData.currentTheme is not picked up until theme changes. Reading a lateinit
    // property before it is assigned throws UninitializedPropertyAccessException, which is caught
    // here to fall back to DarkTheme.
    val currentTheme = remember(theme) {
        theme ?: try {
            val nAppData = Application.instance.appData
            nAppData.currentTheme
        } catch (e: UninitializedPropertyAccessException) {
            DarkTheme()
        }
    }

    // The theme holds colour resource IDs, which are resolved to Color values here for the current
    // configuration.
    val toolBarBackgroundColor = colorResource(
        id = currentTheme.toolbarBackgroundColor
    )
    val iconColor = colorResource(
        id = currentTheme.toolbarIconColor
    )
    val textColor = colorResource(
        id = currentTheme.toolbarTextColor
    )

    // navigationIcon is left empty below, so the back button does not take
    // navigationIconContentColor and is tinted explicitly instead.
    val colors = TopAppBarDefaults.topAppBarColors(
        containerColor = toolBarBackgroundColor,
        navigationIconContentColor = iconColor,
        titleContentColor = textColor
    )

    TopAppBar(
        title = {
            Box(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.TopStart
            ) {
                // The offset is applied before the padding. Without a back button, the 16dp start
                // padding cancels the -16dp shift, so the title starts where the slot begins. With
                // a back button the padding is 0dp, so the button sits 16dp further left.
                Row(
                    modifier = Modifier
                        .fillMaxSize()
                        .offset(x = (-16).dp)
                        .padding(
                            horizontal = if(hasBackButton) 0.dp else 16.dp,
                            vertical = 0.dp
                        ),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ){

                    // The button is drawn whenever hasBackButton is true; if onBackPressed is
                    // null, a tap does nothing.
                    if(hasBackButton){
                        IconButton(
                            onClick = {
                                onBackPressed?.invoke()
                            },
                        ) {
                            Icon(
                                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                                contentDescription = stringResource(R.string.accessibility_back_button),
                                tint = iconColor
                            )
                        }
                    }

                    // The start-aligned title shows only when there is no logo and no centring.
                    // With hasToolbarLogo true, the title text appears nowhere.
                    if(hasToolbarTitle && !hasToolbarLogo && !centerTitle){
                        Text(
                            text = toolbarTitle,
                            color = textColor,
                            fontSize = 22.sp,
                            fontWeight = FontWeight.Bold,
                            letterSpacing = 1.sp,
                            textAlign = TextAlign.Start,
                        )
                    }

                    // Left items follow the title in the same row, wrapped so they keep their own
                    // size.
                    if(leftItems != null){
                        Box(modifier = Modifier.wrapContentSize()) {
                            leftItems()
                        }
                    }

                }

                // The box fills the whole slot and overlaps the start row. Its content is centred
                // on the full width, shifted 8dp left.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .offset(x = (-8).dp),
                    contentAlignment = Alignment.Center,
                ) {
                    // The logo takes priority: when it is shown, neither the centred title nor
                    // centerItems is drawn.
                    if(hasToolbarLogo){
                        // When paintToolbarLogo is true, the vector is recoloured with the toolbar
                        // text colour. Otherwise it keeps its own colours.
                        if(currentTheme.paintToolbarLogo){
                            Image(
                                imageVector = ImageVector.vectorResource(
                                    id = currentTheme.toolbarLogo
                                ),
                                contentDescription = null,
                                modifier = Modifier.fillMaxHeight(),
                                colorFilter = ColorFilter.tint(textColor)
                            )
                        } else {
                            Image(
                                imageVector = ImageVector.vectorResource(
                                    id = currentTheme.toolbarLogo
                                ),
                                contentDescription = null,
                                modifier = Modifier.fillMaxHeight(),
                            )
                        }
                    } else {

                        // centerItems is reached only when there is no logo and no centred title.
                        // When hasToolbarTitle and centerTitle are both true, any centre items
                        // passed in are ignored.
                        if(hasToolbarTitle && centerTitle){
                            Text(
                                text = toolbarTitle,
                                color = textColor,
                                fontSize = 22.sp,
                                fontWeight = FontWeight.Bold,
                                letterSpacing = 1.sp,
                                textAlign = TextAlign.Center,
                            )
                        } else {
                            centerItems?.invoke()
                        }

                    }
                }

                // This row is declared last, so it draws above the other two layers, pinned to the
                // end edge with 8dp inset.
                Row(
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .padding(end = 8.dp),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.CenterVertically
                ){
                    rightItems?.invoke()
                }

            }
        },
        modifier = Modifier.height(56.dp),
        navigationIcon = {},
        colors = colors,
    )
}

/**
 * With every default, the preview shows a back button with no action and the app name as a
 * start-aligned title.
 */
@Preview
@Composable
private fun Preview(){
    AppCompatTheme {
        AppBar()
    }
}
