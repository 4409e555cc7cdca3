package br.com.brisatia.ubookapp.utils

import android.os.Bundle

/**
 * Only Facebook receives push notification events; no session check here.
 */
internal fun onPushNotification(payload: Bundle, action: String) {
    FacebookUtils.onPushNotification(payload, action)
}
