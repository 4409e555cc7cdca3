/*
 * Wraps the standard media-button handling so that any exception it throws is logged, with
 * "unknown error" when it has no message, instead of escaping onReceive.
 */
package br.com.brisatia.ubookapp.receiver

import android.content.Context
import android.content.Intent

import androidx.media.session.MediaButtonReceiver

import com.brisatia.util.Logger

class CustomMediaButtonReceiver : MediaButtonReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        try {
            super.onReceive(context, intent)
        } catch (e: Exception) {
            Logger.e("[CustomMediaButtonReceiver : onReceive] Error: ${e.message ?: "unknown error"}")
        }
    }

}
