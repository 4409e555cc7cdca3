/*
 * Builds a scrollable settings screen whose rows come from the state flows of a SettingsViewModel.
 * Each flow is collected as Compose state, so a new value in any flow recomposes the screen. Flag
 * flows decide which optional sections appear. Navigation-style rows hand clicks to the callbacks
 * the caller passes in, while checkbox rows write straight back through the view model's setters.
 * One theme is picked at the top and passed to every private row helper for its colors, and a
 * preview-only factory and preview fill the flows with fixed sample values.
 */
package br.com.brisatia.ubookapp.ui.settings.composables

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewParameter
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.theme.BaseTheme
import br.com.brisatia.ubookapp.theme.DarkTheme
import br.com.brisatia.ubookapp.ui.common.CheckOrientationCompose
import br.com.brisatia.ubookapp.ui.common.composables.views.AppBar
import br.com.brisatia.ubookapp.ui.settings.viewmodels.SettingsViewModel

import com.google.accompanist.themeadapter.appcompat.AppCompatTheme

@Composable
fun SettingsScreen(
    viewModel: SettingsViewModel,
    showBackButton: Boolean,
    onBackPressed: () -> Unit,
    onSubscriptionDetailsClick: () -> Unit,
    onUseVoucherClick: () -> Unit,
    onRetrieveGooglePurchasesClick: () -> Unit,
    onManageGoogleSubscriptionsClick: () -> Unit,
    onHelpClick: () -> Unit,
    onStorageCleanClick: () -> Unit,
    onForwardTimeClick: () -> Unit,
    onRewindTimeClick: () -> Unit,
    onSpeedClick: () -> Unit
) {
    // In inspection mode (the IDE preview) a DarkTheme is built directly, so Application.instance
    // is never read there; at runtime the app's current theme is used, and this one value colors
    // every row below.
    val theme = if (LocalInspectionMode.current) DarkTheme() else Application.instance.appData.currentTheme
    // Each collectAsState subscribes for as long as this composable stays in composition and
    // recomposes the screen whenever that flow emits.
    val showSubscriptionDetails by viewModel.showSubscriptionDetails.collectAsState()
    val showVoucher by viewModel.showVoucher.collectAsState()
    val showIabSubscription by viewModel.showIabSubscription.collectAsState()
    val showKidsMode by viewModel.showKidsMode.collectAsState()
    val showDownloadSettings by viewModel.showDownloadSettings.collectAsState()
    val showVideoSettings by viewModel.showVideoSettings.collectAsState()
    val downloadOnlyOnWifi by viewModel.downloadOnlyOnWifi.collectAsState()
    val autoPlayOnlyOnWifi by viewModel.autoPlayOnlyOnWifi.collectAsState()
    val startOnKidsMode by viewModel.startOnKidsMode.collectAsState()
    val showPlayerSettings by viewModel.showPlayerSettings.collectAsState()
    val forwardTimeSeconds by viewModel.forwardTimeSeconds.collectAsState()
    val rewindTimeSeconds by viewModel.rewindTimeSeconds.collectAsState()
    val playbackSpeed by viewModel.playbackSpeed.collectAsState()
    val buildNumberSummary by viewModel.buildNumberSummary.collectAsState()
    val sdkVersionSummary by viewModel.sdkVersionSummary.collectAsState()
    val androidVersionSummary by viewModel.androidVersionSummary.collectAsState()

    CheckOrientationCompose()

    // The Scaffold's paddingValues keep the scrolling Column out from under the AppBar, and
    // verticalScroll lets long lists of sections scroll on small screens.
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            AppBar(
                hasBackButton = showBackButton,
                toolbarTitle = stringResource(R.string.title_settings),
                onBackPressed = onBackPressed
            )
        },
        containerColor = colorResource(theme.containerBackgroundColor)
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .padding(paddingValues)
                .fillMaxSize()
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The shared header appears if any one of the three subscription flags is true. With
            // only showVoucher true, the header shows with a single voucher row below it.
            if (showSubscriptionDetails || showVoucher || showIabSubscription) {
                SettingsSectionHeader(
                    title = stringResource(R.string.manage_subscriptions_title),
                    theme = theme
                )
                if (showSubscriptionDetails) {
                    SettingsClickableRow(
                        title = stringResource(R.string.manage_subscriptions_option_details),
                        theme = theme,
                        onClick = onSubscriptionDetailsClick
                    )
                }
                if (showVoucher) {
                    SettingsClickableRow(
                        title = stringResource(R.string.manage_subscriptions_option_voucher),
                        theme = theme,
                        onClick = onUseVoucherClick
                    )
                }
                // One IAB flag controls two rows, retrieving purchases and managing subscriptions,
                // so they always appear or vanish together.
                if (showIabSubscription) {
                    SettingsClickableRow(
                        title = stringResource(R.string.manage_subscriptions_option_retrieve_google),
                        theme = theme,
                        onClick = onRetrieveGooglePurchasesClick
                    )
                    SettingsClickableRow(
                        title = stringResource(R.string.manage_subscriptions_option_manage_google),
                        theme = theme,
                        onClick = onManageGoogleSubscriptionsClick
                    )
                }
            }

            // Forward, rewind and speed rows appear only when the player flag is true.
            if (showPlayerSettings){
                SettingsSectionHeader(
                    title = stringResource(R.string.settings_player_title),
                    theme = theme
                )
                // Whole-number speeds are shown without a decimal part
                val speedLabel = if (playbackSpeed == playbackSpeed.toInt().toFloat()) {
                    "${playbackSpeed.toInt()}x"
                } else {
                    "${playbackSpeed}x"
                }
                // The speed label computed above maps 1.0f to "1x", because 1.0f.toInt() is 1,
                // which converts back to 1.0f and compares equal. It maps 1.5f to "1.5x", because
                // 1.5f truncates to 1 and 1.0f differs from 1.5f.
                SettingsClickableValueRow(
                    title = stringResource(R.string.settings_pref_forward_time),
                    value = "$forwardTimeSeconds",
                    theme = theme,
                    onClick = onForwardTimeClick
                )
                SettingsClickableValueRow(
                    title = stringResource(R.string.settings_pref_rewind_time),
                    value = "$rewindTimeSeconds",
                    theme = theme,
                    onClick = onRewindTimeClick
                )
                SettingsClickableValueRow(
                    title = stringResource(R.string.settings_pref_speed),
                    value = speedLabel,
                    theme = theme,
                    onClick = onSpeedClick
                )
            }

            if (showKidsMode) {
                SettingsSectionHeader(
                    title = stringResource(R.string.settings_kids_title),
                    theme = theme
                )
                // The box shows whatever startOnKidsMode currently holds, so it only flips on
                // screen if setStartOnKidsMode changes that flow.
                SettingsCheckboxRow(
                    title = stringResource(R.string.settingsStartOnKidsModeText),
                    checked = startOnKidsMode,
                    theme = theme,
                    onCheckedChange = { viewModel.setStartOnKidsMode(it) }
                )
            }

            if (showDownloadSettings) {
                SettingsSectionHeader(
                    title = stringResource(R.string.settings_content_title),
                    theme = theme
                )
                // Same pattern as the kids row: the checked state comes from downloadOnlyOnWifi
                // and the new value goes back through setDownloadOnlyOnWifi.
                SettingsCheckboxRow(
                    title = stringResource(R.string.wifi_only),
                    checked = downloadOnlyOnWifi,
                    theme = theme,
                    onCheckedChange = { viewModel.setDownloadOnlyOnWifi(it) }
                )
            }

            if (showVideoSettings) {
                SettingsSectionHeader(
                    title = stringResource(R.string.settings_video_title),
                    theme = theme
                )
                // This row uses the auto_play title but binds to autoPlayOnlyOnWifi and its
                // setter.
                SettingsCheckboxRow(
                    title = stringResource(R.string.auto_play),
                    checked = autoPlayOnlyOnWifi,
                    theme = theme,
                    onCheckedChange = { viewModel.setAutoPlayOnlyOnWifi(it) }
                )
            }

            // Unlike the sections above, storage, help and build sections are not gated by any
            // flag and always render, in this order.
            SettingsSectionHeader(
                title = stringResource(R.string.settings_storage_title),
                theme = theme
            )
            SettingsClickableRow(
                title = stringResource(R.string.settings_storage_clean),
                theme = theme,
                onClick = onStorageCleanClick
            )

            SettingsSectionHeader(
                title = stringResource(R.string.settings_help_title),
                theme = theme
            )
            SettingsClickableRow(
                title = stringResource(R.string.send_an_issue),
                theme = theme,
                onClick = onHelpClick
            )

            SettingsSectionHeader(
                title = stringResource(R.string.settings_build_title),
                theme = theme
            )
            // The build, SDK and Android summaries are displayed as given by the view model, as
            // plain text rows with no click handling.
            SettingsInfoRow(
                label = buildNumberSummary,
                theme = theme
            )
            SettingsInfoRow(
                label = sdkVersionSummary,
                theme = theme
            )
            SettingsInfoRow(
                label = androidVersionSummary,
                theme = theme
            )
        }
    }
}

/**
 * Draws a section title in the theme's preference title color. The 24dp top and 8dp bottom padding
 * set it apart from the previous section and keep it close to its own rows.
 */
@Composable
private fun SettingsSectionHeader(
    title: String,
    theme: BaseTheme
) {
    Text(
        text = title,
        modifier = Modifier.padding(start = 16.dp, top = 24.dp, end = 16.dp, bottom = 8.dp),
        color = colorResource(theme.preferenceTitleTextColor),
        fontSize = 14.sp
    )
}

/**
 * Draws a full-width row that runs onClick anywhere on its surface. The click ripple covers the
 * padded area because clickable comes before padding in the modifier chain. SpaceBetween pushes
 * the arrow icon to the right edge. The icon has a null contentDescription, so accessibility
 * services read only the title.
 */
@Composable
private fun SettingsClickableRow(
    title: String,
    theme: BaseTheme,
    onClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = title,
            color = colorResource(theme.preferenceTextColor),
            fontSize = 16.sp
        )
        Icon(
            imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = colorResource(theme.preferenceSummaryTextColor)
        )
    }
}

/**
 * Draws a checkbox row with two click paths that share one callback. Tapping the row calls
 * onCheckedChange with the inverse of checked, for example false becomes true. Tapping the
 * Checkbox itself passes its new value to the same callback. Checked and unchecked colors are both
 * the title color, so only the check mark shows the state.
 */
@Composable
private fun SettingsCheckboxRow(
    title: String,
    checked: Boolean,
    theme: BaseTheme,
    onCheckedChange: (Boolean) -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onCheckedChange(!checked) }
            .padding(horizontal = 16.dp, vertical = 14.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = title,
            color = colorResource(theme.preferenceTextColor),
            fontSize = 16.sp
        )
        Checkbox(
            checked = checked,
            onCheckedChange = onCheckedChange,
            colors = CheckboxDefaults.colors(
                checkedColor = colorResource(theme.preferenceTitleTextColor),
                uncheckedColor = colorResource(theme.preferenceTitleTextColor)
            )
        )
    }
}

/**
 * Lays out a clickable row with the title on the left and its current value on the right, in the
 * summary color, the way the player settings display seconds and speed.
 */
@Composable
private fun SettingsClickableValueRow(
    title: String,
    value: String,
    theme: BaseTheme,
    onClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = title,
            color = colorResource(theme.preferenceTextColor),
            fontSize = 16.sp
        )
        Text(
            text = value,
            color = colorResource(theme.preferenceSummaryTextColor),
            fontSize = 16.sp
        )
    }
}

/**
 * Draws a plain, non-clickable text line at a smaller 14sp size, with less vertical padding than
 * the clickable rows.
 */
@Composable
private fun SettingsInfoRow(
    label: String,
    theme: BaseTheme
) {
    Text(
        text = label,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 10.dp),
        color = colorResource(theme.preferenceTextColor),
        fontSize = 14.sp,
    )
}

/**
 * Builds a view model with the no-argument constructor and sets fixed sample values on its flows,
 * so the screen can render without real app data. With showKidsMode false the kids section is
 * hidden, and playbackSpeed 1.0f renders as "1x".
 */
fun createPreviewSettingsViewModel(): SettingsViewModel {
    val viewModel = SettingsViewModel()
    viewModel.showBackButton.value = true
    viewModel.showSubscriptionDetails.value = true
    viewModel.showVoucher.value = true
    viewModel.showIabSubscription.value = true
    viewModel.showPlayerSettings.value = true
    viewModel.showDownloadSettings.value = true
    viewModel.showVideoSettings.value = true
    viewModel.showKidsMode.value = false
    viewModel.downloadOnlyOnWifi.value = true
    viewModel.autoPlayOnlyOnWifi.value = false
    viewModel.startOnKidsMode.value = false
    viewModel.forwardTimeSeconds.value = 30
    viewModel.rewindTimeSeconds.value = 30
    viewModel.playbackSpeed.value = 1.0f
    viewModel.buildNumberSummary.value = "APP 1.0.0 (100)"
    viewModel.sdkVersionSummary.value = "SDK 2.0.0"
    viewModel.androidVersionSummary.value = "ANDROID 14 API 34"
    return viewModel
}

/**
 * Takes its view model from the FakeViewModelForSettings parameter provider, then forces
 * subscription details and player settings on and kids mode off before rendering. showBackButton
 * is collected here and passed in separately, because SettingsScreen takes it as a parameter
 * instead of reading it from the view model. Every callback is a no-op.
 */
@Preview
@Composable
private fun Preview(
    @PreviewParameter(FakeViewModelForSettings::class) viewModel: SettingsViewModel
) {
    viewModel.showSubscriptionDetails.value = true
    viewModel.showPlayerSettings.value = true
    viewModel.showKidsMode.value = false

    AppCompatTheme {
        val showBackButton by viewModel.showBackButton.collectAsState()

        SettingsScreen(
            viewModel = viewModel,
            showBackButton = showBackButton,
            onBackPressed = { },
            onSubscriptionDetailsClick = { },
            onUseVoucherClick = { },
            onRetrieveGooglePurchasesClick = { },
            onManageGoogleSubscriptionsClick = { },
            onHelpClick = { },
            onStorageCleanClick = { },
            onForwardTimeClick = { },
            onRewindTimeClick = { },
            onSpeedClick = { }
        )
    }
}
