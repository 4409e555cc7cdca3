/*
 * Changes every setting on the settings screen and checks it in SharedDataHelper, where the app
 * reads it, then opens the screen again to see the saved values. The two Wi-Fi switches are read
 * before tapping and are expected to flip, so the test holds whatever their defaults are. The
 * storage test writes a file into the download directory for catalog id 1001 and expects the clean
 * action, once confirmed, to delete it.
 */
package br.com.brisatia.ubookapp.ui.subscription

import br.com.brisatia.ubookapp.ProgramRunner
import br.com.brisatia.ubookapp.ProgramStart
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.Screen
import br.com.brisatia.ubookapp.ServerTest
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.ui.start.AccountSteps
import com.brisatia.helper.SharedDataHelper
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/**
 * Settings (the account screen's settings button): each setting the screen offers is saved when tapped and read back where the app uses
 * it (and by the screen when it opens again); cleaning the storage removes the downloaded files.
 */
@RunWith(ProgramRunner::class)
class SettingsTest : ServerTest() {
    @Test
    fun eachSettingIsSavedAndReadBack() {
        val account = AccountSteps.openAccount(logInFromStart(newAccount()))
        val settings = AccountSteps.openSettings(account)
        val wifiOnly = SharedDataHelper.getDownloadOnlyOnWifi()
        val autoPlayOnlyOnWifi = SharedDataHelper.getAutoPlayOnlyOnWifi()

        Screen.tap(settings, settings.getString(R.string.wifi_only))
        Screen.tap(settings, settings.getString(R.string.auto_play))
        Screen.tap(settings, settings.getString(R.string.settings_pref_forward_time))
        // Each picker opens a dialog, and its option is chosen by the option's label.
        AccountSteps.tapInDialog("45")
        Screen.tap(settings, settings.getString(R.string.settings_pref_rewind_time))
        AccountSteps.tapInDialog("10")
        Screen.tap(settings, settings.getString(R.string.settings_pref_speed))
        AccountSteps.tapInDialog("1.5x")

        assertEquals(!wifiOnly, SharedDataHelper.getDownloadOnlyOnWifi())
        // The download choice must also reach the app's data object, not only the stored
        // preference.
        assertEquals(!wifiOnly, Application.instance.appData.isCurrentNetworkChoiceAsWifi)
        assertEquals(!autoPlayOnlyOnWifi, SharedDataHelper.getAutoPlayOnlyOnWifi())
        assertEquals(45, SharedDataHelper.getPlayerFowardTime())
        assertEquals(10, SharedDataHelper.getPlayerRewindTime())
        // A delta of zero: the stored speed must be exactly 1.5.
        assertEquals(1.5f, SharedDataHelper.getPlayerSpeedValue(), 0f)

        // A second opening of the settings must show the saved values, read back from storage.
        val shown = ProgramStart.texts(AccountSteps.openSettings(account))
        assertTrue(shown.toString(), shown.containsAll(listOf("45", "10", "1.5x")))
    }

    @Test
    fun cleaningTheStorageRemovesTheDownloadedFiles() {
        val account = AccountSteps.openAccount(logInFromStart(newAccount()))
        val downloaded = File(com.brisatia.helper.EnvironmentHelper.getProductDownloadDir(1001, false), "capitulo-1.mp3")
        // The directory need not exist on a new account, so it is created before the file is
        // written.
        downloaded.parentFile!!.mkdirs()
        downloaded.writeText("audio")
        val settings = AccountSteps.openSettings(account)

        Screen.tap(settings, settings.getString(R.string.settings_storage_clean))
        AccountSteps.tapInDialog(settings.getString(R.string.dialog_yes_button))

        // The confirmation dialog marks the end of the clean, so the file is checked only after it
        // shows.
        Subscriber.waitForDialog(settings.getString(R.string.settings_storage_clean_confirm))
        assertFalse(downloaded.exists())
    }
}
