/*
 * Each connectivity broadcast becomes one EventNetworkStateChanged on the default EventBus,
 * carrying availability as Utils reports it and the active network's type as ConnectivityManager
 * reports it; both are logged first. The receiver keeps no state between calls.
 */
package br.com.brisatia.ubookapp.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager

import br.com.brisatia.ubookapp.event.EventNetworkStateChanged
import br.com.brisatia.ubookapp.utils.Utils

import com.brisatia.util.Logger

import org.greenrobot.eventbus.EventBus

/**
 * Turns the connectivity-change broadcast, which Application registers on the application context,
 * into an EventNetworkStateChanged on the EventBus, so screens such as the player can react to a
 * lost or regained connection.
 */
class ConnectivityChangeReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Only the connectivity action is handled; the filter names no other, but a receiver can
        // still be called directly.
        if (intent.action != CONNECTIVITY_CHANGE_ACTION) {
            return
        }

        val isConnected = Utils.isNetworkAvailable

        // The type of the active network (for example ConnectivityManager.TYPE_WIFI), or -1 when
        // there is none.
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        val type = connectivityManager?.activeNetworkInfo?.type ?: NO_NETWORK_TYPE

        Logger.d("[ConnectivityChangeReceiver : onReceive] Connected: $isConnected, type: $type")

        // Posted on every matching broadcast, connected or not; nothing is compared with the
        // previous broadcast, so subscribers can receive the same values twice in a row.
        EventBus.getDefault().post(EventNetworkStateChanged(isConnected, type))
    }

    companion object {
        private const val CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE"

        private const val NO_NETWORK_TYPE = -1
    }
}
