/*
 * Keeps media playback running as a service, bound by clients and started with media intents. A
 * start with a non-null intent promotes the service to the foreground with a player notification,
 * then hands the intent to PlayerUtil's media session handling. Binding returns a binder that
 * exposes the service instance. Unbinding drops the foreground state and stops the service.
 */
package br.com.brisatia.ubookapp.backgroundservice

import android.app.Notification
import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.Build
import android.os.IBinder

import androidx.core.app.NotificationCompat

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.ChannelEnum
import br.com.brisatia.ubookapp.enums.NotificationEnum
import br.com.brisatia.ubookapp.utils.PlayerUtil

import com.cioccarellia.kite.Kite
import com.brisatia.util.Logger

class MediaPlaybackService : Service() {
    /**
     * Created once per service; bound clients cast it to MediaPlaybackServiceBinder and call
     * getService to reach this instance.
     */
    private val binder: Binder = MediaPlaybackServiceBinder()

    inner class MediaPlaybackServiceBinder : Binder() {
        fun getService(): MediaPlaybackService = this@MediaPlaybackService
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A sticky restart by the system delivers a null intent, and in that case neither the
        // notification nor the media session is touched.
        if (intent != null) {
            createNotificationAndStartForeground()
            PlayerUtil.mediaSessionHandleIntent(intent)
        }

        return START_STICKY
    }

    override fun onBind(intent: Intent): IBinder = binder

    /**
     * Removes the notification and stops the service. Returning false means onRebind is not called
     * when a client binds again.
     */
    override fun onUnbind(intent: Intent): Boolean {
        stopForeground(true)
        stopSelf()
        return false
    }

    private fun createNotificationAndStartForeground() {
        // Below API 26 no foreground notification is posted, so the service runs only as a plain
        // started service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notification = createNotification(Kite.string.get(R.string.notification_message_player_media_playback))
            try {
                startForeground(NotificationEnum.PLAYER_SERVICE.id, notification)
            } catch (e: Exception) {
                Logger.e("[MediaPlaybackService : createNotificationAndStartForeground] Failed to start service (startForeground)")
                e.printStackTrace()
            }
        }
    }

    /**
     * Uses the PLAYER_SERVICE channel, whose id is the enum's toString value, and colours the
     * notification from the current theme.
     */
    private fun createNotification(message: String): Notification {
        return NotificationCompat.Builder(
            this,
            ChannelEnum.PLAYER_SERVICE.toString()
        )

            .setContentTitle(Kite.string.get(R.string.app_name))
            .setAutoCancel(true)
            .setContentText(message)
            .setColor(Kite.color.get(Application.instance.appData.currentTheme.notificationBackgroundColor))
            .setSmallIcon(R.drawable.ic_notification)
            .build()
    }
}
