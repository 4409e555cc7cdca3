/*
 * Logs each broadcast it gets. A missing or empty action is logged and ignored, and the
 * power-connected and power-disconnected actions get a USB-cable message of their own.
 */
package br.com.brisatia.ubookapp.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.brisatia.util.Logger

class UsbConnectionReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action

        if (action.isNullOrEmpty()) {
            Logger.d("[UsbConnectionReceiver : onReceive] Received action is empty")
            return
        } else {
            Logger.d("[UsbConnectionReceiver : onReceive] Received action: $action")
        }

        // Any other non-empty action is only logged above, and nothing else is done with it.
        if (action == Intent.ACTION_POWER_CONNECTED) {
            Logger.d("[UsbConnectionReceiver : onReceive] Connected by USB cable")
        } else if (action == Intent.ACTION_POWER_DISCONNECTED) {
            Logger.d("[UsbConnectionReceiver : onReceive] Disconnect from USB cable")
        }
    }

}
