/*
 * Shows the app's settings screen from R.xml.preferences and links each entry to stored player,
 * network and kids-mode settings. PreferenceFragmentCompat's onCreate calls onCreatePreferences to
 * inflate the XML. Only after that can onCreate look preferences up by key, fill in their shown
 * values from SharedDataHelper and Application.instance.appData, and attach listeners that write
 * changes back. Storage cleaning removes files on the IO dispatcher through this fragment's
 * Main-based coroutine scope, then returns to Main to update dialogs. onCreateView paints the list
 * background with the current theme's container color.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.preference.CheckBoxPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceScreen
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.PlayerUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import br.com.brisatia.ubookapp.utils.Utils
import com.cioccarellia.kite.Kite
import com.brisatia.core.ApplicationCore
import com.brisatia.helper.SharedDataHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SettingsFragment : PreferenceFragmentCompat(), CoroutineScope {

    /**
     * The context has no Job, so coroutines started with launch are not tied to this fragment's
     * lifecycle, and the storage-clean block checks for detachment itself.
     */
    override val coroutineContext: MainCoroutineDispatcher = Dispatchers.Main

    companion object {
        @JvmStatic
        fun newInstance() = SettingsFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?){
        super.onCreate(savedInstanceState)

        val categoryBuildNumber = this.findPreference<Preference>("prefCategoryBuildNumber")
        val categorySDKVersion = this.findPreference<Preference>("prefCategorySDKVersion")
        val categoryAndroidVersion = this.findPreference<Preference>("prefCategoryAndroidVersion")
        // These three keys must exist in the XML or onCreate throws a NullPointerException; the
        // other lookups are nullable and are skipped when missing.
        val checkboxDownload = this.findPreference<CheckBoxPreference>("prefChoiceOfDownloadNetwork")!!
        val checkBoxAutoPlay = this.findPreference<CheckBoxPreference>("prefChoiceOfAutoPlay")!!
        val checkBoxKids = this.findPreference<CheckBoxPreference>("prefChoiceOfKidsModeOnly")!!
        val categoryHelp = this.findPreference<Preference>("prefCategoryHelp")
        val categoryStorage = this.findPreference<Preference>("storageClean")
        val prefForwardTime = this.findPreference<ListPreference>("forwardPref")
        // List entry values arrive as strings, so a non-numeric entry value would throw
        // NumberFormatException here; returning true lets the ListPreference keep the new value.
        prefForwardTime?.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { preference, newValue ->
            val forwardValue = (newValue as String).toInt()
            SharedDataHelper.setPlayerFowardTime(forwardValue)
            true
        }
        // Runs after the listener is attached, but setValueIndex does not call the change
        // listener, so the initial selection does not write back to SharedDataHelper.
        prefForwardTime?.setValueIndex(Utils.getForwardRewindIndex(SharedDataHelper.getPlayerFowardTime().toFloat()))

        val prefRewindTime = this.findPreference<ListPreference>("rewindPref")
        prefRewindTime?.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { preference, newValue ->
            val rewindValue = (newValue as String).toInt()
            SharedDataHelper.setPlayerRewindTime(rewindValue)
            true
        }
        prefRewindTime?.setValueIndex(Utils.getForwardRewindIndex(SharedDataHelper.getPlayerRewindTime().toFloat()))

        val prefSpeed = this.findPreference<ListPreference>("speedPref")
        prefSpeed?.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { preference, newValue ->
            val playerSpeed = (newValue as String).toFloat()
            // The speed is saved and then applied to playback right away through PlayerUtil, so a
            // playing book changes speed without a restart.
            SharedDataHelper.setPlayerSpeedValue(newValue.toFloat())
            PlayerUtil.changePlaybackSpeed(playerSpeed)
            true
        }
        prefSpeed?.setValueIndex(Utils.getSpeedIndex(SharedDataHelper.getPlayerSpeedValue()))

        // The text file is written before the issue email is started, in that order, both with the
        // host activity.
        categoryHelp?.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            Utils.writeTxtFile(requireActivity())
            Utils.sendEmailWithIssue(requireActivity())
            true
        }

        categoryStorage?.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            // Nothing is removed until the user confirms; choosing no does nothing.
            UIUtil.showDoubleChoiceAlert(
                requireActivity(),
                Kite.string.get(R.string.settings_storage_clean_dialog),
                Kite.string.get(R.string.settings_storage_title),
                Kite.string.get(R.string.dialog_yes_button),
                Kite.string.get(R.string.dialog_no_button),
                selectedOk =  {
                    UIUtil.showProgressDialog(requireActivity(),
                        Kite.string.get(R.string.dialog_progress_processing))
                    launch(Dispatchers.IO) {
                        AppUtil.removeAllFiles()
                        // Dialog calls must run on the main thread, so control returns there after
                        // the IO work.
                        withContext(Dispatchers.Main) {
                            UIUtil.hideProgressDialog()
                            // The success dialog is skipped if the fragment was detached while
                            // files were being removed.
                            val hostActivity = activity ?: return@withContext
                            UIUtil.showSuccessDialog(hostActivity,
                                Kite.string.get(R.string.settings_storage_title),
                                Kite.string.get(R.string.settings_storage_clean_confirm)) {

                            }
                        }
                    }
                },

                selectedNo = {

                }
            )
            true
        }

        // The checkbox is only ever forced on; when the flag is false it keeps whatever state the
        // preference framework loaded.
        if (Application.instance.appData.isCurrentNetworkChoiceAsWifi)
            checkboxDownload.isChecked = true

        if (Application.instance.appData.isCurrentAutoPlayOnlyOnWifi)
            checkBoxAutoPlay.isChecked = true

        // Each change updates both the in-memory appData flag and the persisted value, so the two
        // stay in step.
        checkboxDownload.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { preference: Preference, newValue: Any ->
            val isChecked = (newValue as Boolean)
            Application.instance.appData.isCurrentNetworkChoiceAsWifi = isChecked
            SharedDataHelper.setDownloadOnlyOnWifi(isChecked)
            true
        }

        checkBoxAutoPlay.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { preference: Preference, newValue: Any ->
            val isChecked = (newValue as Boolean)
            Application.instance.appData.isCurrentAutoPlayOnlyOnWifi = isChecked
            SharedDataHelper.setAutoPlayOnlyOnWifi(isChecked)
            true
        }

        val core = ApplicationCore.shared()
        // The kids checkbox was already looked up with !!, so its key must exist in the XML even
        // for marketplaces where the category is then removed.
        if (!core.marketplace.hasKidsMode) {

            val categoryKids = this.findPreference<PreferenceCategory>("prefCategoryKids")
            val screen = this.findPreference<PreferenceScreen>("prefScreen")
            categoryKids?.let { screen?.removePreference(it) }
        } else {
            checkBoxKids.isChecked = SharedDataHelper.getStartOnKidsMode()
            checkBoxKids.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { preference, newValue ->
                if (newValue as Boolean)
                    SharedDataHelper.setStartOnKidsMode(true)
                else
                    SharedDataHelper.setStartOnKidsMode(false)
                true
            }
        }

        categoryBuildNumber?.let {
            // Shows the short version followed by the full version in parentheses, for example
            // "APP 2.1 (210)".
            it.summary = "APP ${ApplicationCore.shared().deviceData.appShortVersion} (${ApplicationCore.shared().deviceData.appVersion})"
        }

        categorySDKVersion?.let {
            it.summary = "SDK ${ApplicationCore.shared().version}"
        }

        categoryAndroidVersion?.let {
            // For example, a device on Android 13 shows "ANDROID 13 API 33".
            it.summary = "ANDROID ${android.os.Build.VERSION.RELEASE} API ${android.os.Build.VERSION.SDK_INT}"
        }
    }

    override fun onCreateView(
                        inflater: LayoutInflater,
                        container: ViewGroup?,
                        savedInstanceState: Bundle?): View {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        if (view != null)
            // The theme holds a color resource id, which Kite resolves to the actual color before
            // it is applied.
            view.setBackgroundColor(Kite.color.get(Application.instance.appData.currentTheme.containerBackgroundColor))
        return view
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Called from super.onCreate, which is why the findPreference lookups in onCreate come
        // after that call.
        addPreferencesFromResource(R.xml.preferences)
    }
}
