/*
 * Holds the settings screen's state as one MutableStateFlow per section flag, toggle, player value
 * and version label. Each flow keeps its declared default until refreshState runs. refreshState
 * fills the flows from EnvironmentUtil, EnvironmentHelper, ApplicationCore,
 * Application.instance.appData and SharedDataHelper, and onFragmentVisible calls it, so the values
 * are read again each time the screen becomes visible. Each setter first writes the new value to
 * its stores and only then updates its flow, so collectors see a value that has already been
 * written to those stores.
 */
package br.com.brisatia.ubookapp.ui.settings.viewmodels

import android.os.Build

import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.ui.common.viewmodels.BaseViewModel
import br.com.brisatia.ubookapp.utils.EnvironmentUtil

import com.brisatia.core.ApplicationCore
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.helper.SharedDataHelper

import kotlinx.coroutines.flow.MutableStateFlow

class SettingsViewModel : BaseViewModel() {

    /**
     * refreshState never assigns this flag, so it stays true unless code outside this class
     * changes it.
     */
    val showBackButton = MutableStateFlow(true)
    val showSubscriptionDetails = MutableStateFlow(true)
    val showVoucher = MutableStateFlow(true)
    val showIabSubscription = MutableStateFlow(true)
    val showPlayerSettings = MutableStateFlow(true)
    val showDownloadSettings = MutableStateFlow(true)
    val showVideoSettings = MutableStateFlow(true)
    val showKidsMode = MutableStateFlow(false)
    val downloadOnlyOnWifi = MutableStateFlow(false)
    val autoPlayOnlyOnWifi = MutableStateFlow(false)
    val startOnKidsMode = MutableStateFlow(false)
    val forwardTimeSeconds = MutableStateFlow(0)
    val rewindTimeSeconds = MutableStateFlow(0)
    val playbackSpeed = MutableStateFlow(0F)
    val buildNumberSummary = MutableStateFlow("")
    val sdkVersionSummary = MutableStateFlow("")
    val androidVersionSummary = MutableStateFlow("")

    override fun canReloadData(): Boolean = false
    override fun needLoadNewData(): Boolean = false

    override fun onFragmentVisible() {
        super.onFragmentVisible()
        refreshState()
    }

    fun refreshState() {
        showSubscriptionDetails.value = EnvironmentUtil.showSettingsOptionsSubscriptionDetails()
        showVoucher.value = EnvironmentUtil.showSettingsOptionsVoucherSubscription()
        showIabSubscription.value = EnvironmentUtil.showSettingsOptionsIabSubscription()
        showPlayerSettings.value = EnvironmentUtil.showSettingsOptionsPlayerSettings()
        showDownloadSettings.value = EnvironmentUtil.showSettingsOptionsDownloadSettings()
        showVideoSettings.value = EnvironmentUtil.showSettingsOptionsVideoSettings()
        // The option appears only when the marketplace offers kids mode and both EnvironmentHelper
        // checks are false; for example, hasKidsMode true with isPequenosLeitores true gives
        // false.
        showKidsMode.value =
            ApplicationCore.shared().marketplace.hasKidsMode
                    && !EnvironmentHelper.isBrisatiaKids()
                    && !EnvironmentHelper.isPequenosLeitores()
        downloadOnlyOnWifi.value = Application.instance.appData.isCurrentNetworkChoiceAsWifi
        autoPlayOnlyOnWifi.value = Application.instance.appData.isCurrentAutoPlayOnlyOnWifi
        startOnKidsMode.value = SharedDataHelper.getStartOnKidsMode()
        forwardTimeSeconds.value = SharedDataHelper.getPlayerFowardTime()
        rewindTimeSeconds.value = SharedDataHelper.getPlayerRewindTime()
        playbackSpeed.value = SharedDataHelper.getPlayerSpeedValue()
        // With a short version of 3.2 and a version of 320, this produces "APP 3.2 (320)".
        buildNumberSummary.value =
            "APP ${ApplicationCore.shared().deviceData.appShortVersion} (${ApplicationCore.shared().deviceData.appVersion})"
        sdkVersionSummary.value = "SDK ${ApplicationCore.shared().version}"
        // On a device reporting release 14 and SDK level 34, this produces "ANDROID 14 API 34".
        androidVersionSummary.value = "ANDROID ${Build.VERSION.RELEASE} API ${Build.VERSION.SDK_INT}"
    }

    /**
     * Sets both appData and SharedDataHelper because refreshState reads this flag back from
     * appData, so skipping the appData write would revert the toggle on the next refresh.
     */
    fun setDownloadOnlyOnWifi(enabled: Boolean) {
        Application.instance.appData.isCurrentNetworkChoiceAsWifi = enabled
        SharedDataHelper.setDownloadOnlyOnWifi(enabled)
        downloadOnlyOnWifi.value = enabled
    }

    /**
     * Follows the same pattern as setDownloadOnlyOnWifi, because refreshState also reads this flag
     * from appData.
     */
    fun setAutoPlayOnlyOnWifi(enabled: Boolean) {
        Application.instance.appData.isCurrentAutoPlayOnlyOnWifi = enabled
        SharedDataHelper.setAutoPlayOnlyOnWifi(enabled)
        autoPlayOnlyOnWifi.value = enabled
    }

    /**
     * This value lives only in SharedDataHelper, which is where refreshState reads it back.
     */
    fun setStartOnKidsMode(enabled: Boolean) {
        SharedDataHelper.setStartOnKidsMode(enabled)
        startOnKidsMode.value = enabled
    }

    /**
     * The seconds are stored as passed, and refreshState returns them through getPlayerFowardTime.
     */
    fun setForwardTimeSeconds(seconds: Int) {
        SharedDataHelper.setPlayerFowardTime(seconds)
        forwardTimeSeconds.value = seconds
    }

    fun setRewindTimeSeconds(seconds: Int) {
        SharedDataHelper.setPlayerRewindTime(seconds)
        rewindTimeSeconds.value = seconds
    }

    /**
     * The speed is stored in SharedDataHelper, and the next refreshState reads it back into
     * playbackSpeed.
     */
    fun setPlaybackSpeed(speed: Float) {
        SharedDataHelper.setPlayerSpeedValue(speed)
        playbackSpeed.value = speed
    }
}
