/*
 * Tracks the activity in front through the Application's activity callbacks. The create, start and
 * resume callbacks all overwrite the same field. Pause, stop and save-state leave it alone.
 * Destroy clears it only when the destroyed activity is still the one held.
 */
package br.com.brisatia.ubookapp.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Registered by the Application on start-up to keep track of the activity in front, so code that
 * runs outside any screen (web popups, event handlers) can show its dialogs on the current one.
 */
class AppActivityLifecycleCallbackListener : Application.ActivityLifecycleCallbacks {

    /**
     * The last activity created, started or resumed; cleared when that same activity is
     * destroyed, so a finished screen is not kept alive here.
     */
    var currentActivity: Activity? = null
        /**
         * Only the callbacks below can change it; other code can only read it.
         */
        private set

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // For example, when activity B opens over A, B is stored as soon as it is created, and A's
        // later pause and stop leave B in place.
        currentActivity = activity
    }

    override fun onActivityStarted(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Comparing by identity keeps a newer activity in place. For example, if A is destroyed
        // after B became current, currentActivity stays B; only B's own destroy sets it to null.
        if (currentActivity === activity) {
            currentActivity = null
        }
    }
}
