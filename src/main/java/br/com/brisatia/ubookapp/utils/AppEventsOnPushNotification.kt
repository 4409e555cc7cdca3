/*
 * Forwards a push payload and its action to Facebook only, with no session check.
 */
package br.com.brisatia.ubookapp.utils

import android.os.Bundle

internal fun sendPushNotification(payload: Bundle, action: String?) {
    FacebookUtils.onPushNotification(payload, action)
}
