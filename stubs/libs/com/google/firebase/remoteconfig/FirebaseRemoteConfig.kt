// Stand-in for Firebase Remote Config's FirebaseRemoteConfig (com.google.firebase:firebase-config is not served).
package com.google.firebase.remoteconfig

import android.content.Context
import android.content.res.XmlResourceParser
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import org.xmlpull.v1.XmlPullParser

/**
 * Serves parameters from the in-app defaults only: there is no Remote Config backend to fetch
 * from, so a fetch never activates anything and every value is the default set through
 * [setDefaultsAsync] (an empty string or zero for a key without one, as an unset parameter reads).
 */
class FirebaseRemoteConfig private constructor(private val context: Context) {

    private val defaults = HashMap<String, String>()

    /** The last settings applied; kept so [setConfigSettingsAsync] behaves as a setter. */
    private var settings: FirebaseRemoteConfigSettings = FirebaseRemoteConfigSettings.Builder().build()

    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void> {
        this.settings = settings
        // The returned task is already complete when this returns, whereas the library applies the
        // settings in the background and completes its task later.
        return Tasks.forResult(null)
    }

    /**
     * Reads a defaults XML resource: a `defaultsMap` of `entry` elements, each with a `key` and a
     * `value`. Entries read replace the defaults held before.
     */
    fun setDefaultsAsync(resourceId: Int): Task<Void> {
        val read = readDefaults(context.resources.getXml(resourceId))
        synchronized(defaults) {
            defaults.clear()
            defaults.putAll(read)
        }
        return Tasks.forResult(null)
    }

    /**
     * Completes with false: nothing was fetched, so no new values were activated.
     */
    fun fetchAndActivate(): Task<Boolean> = Tasks.forResult(false)

    fun getString(key: String): String = synchronized(defaults) { defaults[key] } ?: ""

    fun getDouble(key: String): Double = getString(key).toDoubleOrNull() ?: 0.0

    private fun readDefaults(parser: XmlResourceParser): Map<String, String> {
        val read = HashMap<String, String>()
        var key: String? = null
        var value: String? = null
        var tag: String? = null
        parser.use {
            while (it.next() != XmlPullParser.END_DOCUMENT) {
                when (it.eventType) {
                    XmlPullParser.START_TAG -> {
                        tag = it.name
                        if (tag == "entry") {
                            key = null
                            value = null
                        }
                    }
                    XmlPullParser.TEXT -> when (tag) {
                        "key" -> key = it.text
                        "value" -> value = it.text
                    }
                    XmlPullParser.END_TAG -> {
                        if (it.name == "entry") key?.let { k -> read[k] = value ?: "" }
                        tag = null
                    }
                }
            }
        }
        return read
    }

    companion object {
        @Volatile
        private var instance: FirebaseRemoteConfig? = null

        /**
         * The instance of the default Firebase app, as the real library keys it; throws while
         * [FirebaseApp] is not initialized.
         */
        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = instance ?: synchronized(this) {
            instance ?: FirebaseRemoteConfig(FirebaseApp.getInstance().applicationContext).also { instance = it }
        }
    }
}
