/*
 * Saves the reader settings held in the application's shared data as JSON text through
 * SharedDataHelper, and loads them back into that shared data. storeLocal encodes the current
 * settings, or writes an empty string when there are none. restoreFromLocal reverses this and
 * falls back to fresh ReaderSettings.newInstance() defaults when the stored text is empty or fails
 * to decode. clearLocal empties the stored text, so the next restore yields defaults.
 */
package br.com.brisatia.ubookapp.utils

import android.text.TextUtils
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.model.ReaderSettings
import com.brisatia.helper.SharedDataHelper
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

object ReaderSettingsUtil {

    /**
     * ignoreUnknownKeys lets stored text with keys ReaderSettings lacks still decode, and
     * encodeDefaults writes every field, even when it equals its default.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
    }

    fun storeLocal() {
        val settings = Application.getInstance().appData.readerSettings
        if (settings == null) {
            SharedDataHelper.setReaderSettings("")
            return
        }
        SharedDataHelper.setReaderSettings(json.encodeToString(settings))
    }

    fun restoreFromLocal() {
        val settings = SharedDataHelper.getReaderSettings()
        if (TextUtils.isEmpty(settings)) {
            val newReaderSettings = ReaderSettings.newInstance()
            Application.getInstance().appData.readerSettings = newReaderSettings
            return
        }
        try {
            val settingsObject = json.decodeFromString<ReaderSettings>(settings!!)
            // A decoded font size of 0 becomes 10 before the settings are published.
            if (settingsObject.epubFontSize == 0)
                settingsObject.epubFontSize = 10
            Application.getInstance().appData.readerSettings = settingsObject
        } catch (ex: Exception) {
            val newReaderSettings = ReaderSettings.newInstance()
            Application.getInstance().appData.readerSettings = newReaderSettings
        }
    }

    @JvmStatic
    fun clearLocal() {
        SharedDataHelper.setReaderSettings("")
    }
}
