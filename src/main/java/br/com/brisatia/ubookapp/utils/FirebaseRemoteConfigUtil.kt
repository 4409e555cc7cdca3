/*
 * Wraps Firebase Remote Config as a process-wide singleton. enable builds the shared instance with
 * bundled XML defaults and sets isEnabled, which every getter checks first, returning an empty
 * string or zero while it is false. reloadParams is the refresh entry point: when SharedDataHelper
 * reports no "remote-config" event within cacheTime, fetchAndActivate reconfigures the instance,
 * waits for settings and defaults, then fetches and activates remote values. Getters build
 * parameter keys from the marketplace id, a screen name or a layout id.
 */
package br.com.brisatia.ubookapp.utils

import android.content.Context
import android.os.SystemClock

import br.com.brisatia.ubookapp.R

import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.remoteConfig
import com.google.firebase.remoteconfig.remoteConfigSettings
import com.brisatia.core.ApplicationCore
import com.brisatia.helper.SharedDataHelper
import com.brisatia.util.Logger

import kotlinx.coroutines.tasks.await

import org.json.JSONObject

object FirebaseRemoteConfigUtil {
    /**
     * Reading this before enable assigns it throws; the getters avoid that because isEnabled only
     * turns true after the assignment in enable.
     */
    lateinit var remoteConfig: FirebaseRemoteConfig
    var isEnabled: Boolean = false
        private set
    /**
     * Passed to SharedDataHelper.getEventCheckExists in reloadParams as the freshness window for
     * the last fetch.
     */
    var cacheTime: Int = 43200 // 43200s like 12h

    fun enable(context: Context) {
        remoteConfig = Firebase.remoteConfig
        val configSettings = remoteConfigSettings {
            // With a zero interval Firebase never throttles fetches itself, so the cacheTime check
            // in reloadParams is the only throttle.
            minimumFetchIntervalInSeconds = 0
        }
        // These tasks are not awaited here, so isEnabled becomes true before settings and defaults
        // are applied; configure awaits them before each fetch.
        remoteConfig.setConfigSettingsAsync(configSettings)
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)

        this.isEnabled = true
        Logger.d("[FirebaseRemoteConfig : enable] Enabled")
    }

    private suspend fun configure() {
        val totalStart = SystemClock.elapsedRealtime()
        Logger.d("[FirebaseRemoteConfig : configure] Start")
        // Awaits both tasks so the XML defaults are in place before the fetch that
        // fetchAndActivate runs next.
        remoteConfig = Firebase.remoteConfig
        val configSettings = remoteConfigSettings {
            minimumFetchIntervalInSeconds = 0
        }
        Utils.elapsedTimeLog("FirebaseRemoteConfigUtil", "setConfigSettingsAsync") {
            remoteConfig.setConfigSettingsAsync(configSettings).await()
        }
        Utils.elapsedTimeLog("FirebaseRemoteConfigUtil", "setDefaultsAsync") {
            remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults).await()
        }
        Logger.d("[FirebaseRemoteConfig : configure] TOTAL took " + (SystemClock.elapsedRealtime() - totalStart) + "ms")
    }

    fun getCurrentRemoteConfigForScreen(screenName: String): String {
        val marketplaceId = ApplicationCore.shared().marketplace?.marketplaceId ?: ""
        // Example: marketplace "br" and screen "home" give "featured_data_br_home"; with no
        // marketplace the key becomes "featured_data__home".
        val jsonName = "featured_data_${marketplaceId}_${screenName}"

        if (!isEnabled) {
            return ""
        }

        // getString yields an empty string for an unknown key, which falls through to the final
        // empty return.
        val remoteConfigJsonString = remoteConfig.getString(jsonName)
        if (remoteConfigJsonString.isNotEmpty()) {
            return remoteConfigJsonString
        }

        return ""
    }

    fun getCurrentRemoteConfigForLayout(layoutId: String): String {
        val jsonName = "page_layout_${layoutId}"
        if (!isEnabled) return ""
        val json = remoteConfig.getString(jsonName)
        if (json.isNotEmpty()) return json
        return ""
    }

    private suspend fun fetchAndActivate() {
        // Without a prior enable call no fetch happens, so reloadParams only logs and times an
        // empty run.
        if (!isEnabled) {
            Logger.d("[FirebaseRemoteConfig : fetchAndActivate] Skipped (disabled)")
            return
        }
        val totalStart = SystemClock.elapsedRealtime()
        Utils.elapsedTimeLog("FirebaseRemoteConfigUtil", "configure") {
            configure()
        }
        try {
            Utils.elapsedTimeLog("FirebaseRemoteConfigUtil", "fetchAndActivate await") {
                // The listener only logs; await rethrows a failed or cancelled fetch, and the
                // catch keeps the earlier activated or default values in use.
                remoteConfig.fetchAndActivate()
                    .addOnCompleteListener { task ->
                        if (task.isSuccessful) {
                            val updated = task.result
                            Logger.d("[FirebaseRemoteConfig : fetchAndActivate] Params updated: $updated (S: ${task.isSuccessful} | CA: ${task.isCanceled} | CO: ${task.isComplete})")
                        } else {
                            Logger.d("[FirebaseRemoteConfig : fetchAndActivate] Fetch failed")
                        }
                    }.await()
            }
        } catch (e: Exception) {
            Logger.e("[FirebaseRemoteConfig : fetchAndActivate] Error when fetch: " + e.message)
        }
        Logger.d("[FirebaseRemoteConfig : fetchAndActivate] TOTAL took " + (SystemClock.elapsedRealtime() - totalStart) + "ms")
    }

    suspend fun reloadParams() {
        val totalStart = SystemClock.elapsedRealtime()
        val alreadyLoaded = Utils.elapsedTimeLog("FirebaseRemoteConfigUtil", "getEventCheckExists") {
            SharedDataHelper.getEventCheckExists("remote-config", cacheTime, true, true, false)
        }
        Logger.d("[FirebaseRemoteConfig : reloadParams] alreadyLoaded=$alreadyLoaded")
        // A recent "remote-config" event skips the network fetch and leaves the active values
        // unchanged.
        if (alreadyLoaded) {
            Logger.d("[FirebaseRemoteConfig : reloadParams] Skipped fetch (cache valid)")
        } else {
            Logger.i("[FirebaseRemoteConfig : reloadParams] Firebase remote config params reloaded")
            Utils.elapsedTimeLog("FirebaseRemoteConfigUtil", "fetchAndActivate") {
                fetchAndActivate()
            }
        }
        Logger.d("[FirebaseRemoteConfig : reloadParams] TOTAL took " + (SystemClock.elapsedRealtime() - totalStart) + "ms")
    }

    fun getRemoteConfigValueForEventValues(key: String): Double {
        val jsonName = "event_values".replace("-", "_", false).lowercase()

        val remoteConfigJsonString = if (isEnabled) {
            remoteConfig.getString(jsonName)
        } else {
            ""
        }

        return try {
            // A disabled state passes an empty string, which JSONObject rejects, so the catch logs
            // and returns 0.0.
            val json = JSONObject(remoteConfigJsonString)
            // Example: {"purchase": 9.9} with key "purchase" returns 9.9; an absent key returns
            // 0.0.
            if (json.has(key)) {
                json.getDouble(key)
            } else {
                0.0
            }
        } catch (e: Exception) {
            Logger.e("[FirebaseRemoteConfig : getRemoteConfigValueForEventValues] Error parsing JSON: ${e.message}")
            return 0.0
        }
    }

    fun getSubscribeLtvMultiplier(): Float {
        val jsonName = "subscribe_ltv_multiplier".replace("-", "_", false).lowercase()

        return if (isEnabled) {
            // getDouble returns 0.0 for a missing or non-numeric parameter, the same result as the
            // disabled branch.
            remoteConfig.getDouble(jsonName).toFloat()
        } else {
            0.0f
        }
    }
}
