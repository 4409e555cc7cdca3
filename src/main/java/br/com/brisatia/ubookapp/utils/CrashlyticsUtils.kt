/*
 * Copies session, customer, marketplace and store details into Crashlytics custom keys so that
 * crash reports carry that context. enable must run first: it assigns the lateinit client and
 * turns collection on. onCustomerDataChanged returns quietly until then, while storeSDKData uses
 * the client directly and so throws if enable has not run.
 */
package br.com.brisatia.ubookapp.utils

import android.content.Context

import br.com.brisatia.ubookapp.app.Application

import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.brisatia.core.ApplicationCore
import com.brisatia.domain.DeviceData
import com.brisatia.domain.InitializationData
import com.brisatia.helper.CustomerHelper

object CrashlyticsUtils {
    private lateinit var firebaseCrashlytics: FirebaseCrashlytics
    /**
     * Set only by enable; onCustomerDataChanged uses it to skip all work before setup.
     */
    private var isEnabled = false

    fun enable(context: Context) {
        firebaseCrashlytics = FirebaseCrashlytics.getInstance()
        FirebaseApp.initializeApp(context)
        FirebaseCrashlytics.getInstance()
            .setCrashlyticsCollectionEnabled(true)
        isEnabled = true
    }

    /**
     * Throws on purpose so that a crash report can be produced on demand.
     */
    fun forceCrash() {
        throw java.lang.RuntimeException("This is a crash")
    }

    /**
     * Meant to be called whenever customer or login state changes; each call overwrites the keys
     * with current values.
     */
    fun onCustomerDataChanged() {
        if (!isEnabled) return
        // The check uses the application instance rather than a passed context, so it works from
        // any caller.
        val accessibilityEnabled =
            AppUtil.isAccessibilityEnabled(Application.Companion.getInstance())
        if (accessibilityEnabled) {
            firebaseCrashlytics.setCustomKey("session-accessibility-mode-enabled", "YES")
        } else {
            firebaseCrashlytics.setCustomKey("session-accessibility-mode-enabled", "NO")
        }
        // The customer keys are only written while logged in; logged out, only the login and
        // subscription flags are written as false.
        if (CustomerHelper.isLogged()) {
            firebaseCrashlytics.setUserId(CustomerHelper.getToken())
            firebaseCrashlytics.setCustomKey("session-token", CustomerHelper.getToken())
            firebaseCrashlytics.setCustomKey(
                "session-customer-name",
                ApplicationCore.shared().customer.name
            )
            firebaseCrashlytics.setCustomKey(
                "session-customer-email",
                ApplicationCore.shared().customer.email
            )
            firebaseCrashlytics.setCustomKey(
                "session-facebook-id",
                ApplicationCore.shared().customer.facebookId
            )
            firebaseCrashlytics.setCustomKey(
                "session-has-subscription",
                CustomerHelper.isAppSubscriptionActive()
            )
            // A customer id of zero or below is recorded as 0, so -5 becomes 0 and 42 stays 42.
            firebaseCrashlytics.setCustomKey(
                "session-customer-id",
                if (ApplicationCore.shared().customer.customerId > 0L) ApplicationCore.shared().customer.customerId else 0.toLong()
            )
            firebaseCrashlytics.setCustomKey(
                "session-subscription-plan-description",
                ApplicationCore.shared().customer.subscriptionCaption
            )
            firebaseCrashlytics.setCustomKey("session-logged-in", true)
        } else {
            firebaseCrashlytics.setCustomKey("session-logged-in", false)
            firebaseCrashlytics.setCustomKey("session-has-subscription", false)
        }
        // The marketplace and store keys are written in both login states.
        firebaseCrashlytics.setCustomKey(
            "session-marketplace",
            ApplicationCore.shared().marketplace.marketplaceId
        )
        firebaseCrashlytics.setCustomKey("session-store", EnvironmentUtil.getAppStoreName())
    }

    fun storeSDKData(
        initializationData: InitializationData,
        deviceData: DeviceData
    ) {
        // Each object is stored through its toString output under its own key.
        firebaseCrashlytics.setCustomKey("sdk-init-data", initializationData.toString())
        firebaseCrashlytics.setCustomKey("sdk-dev-data", deviceData.toString())
    }
}
