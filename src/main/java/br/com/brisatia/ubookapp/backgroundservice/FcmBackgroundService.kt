/*
 * Receives Firebase Cloud Messaging pushes and token refreshes for the app. onMessageReceived
 * turns the message data into a Bundle. processNotification then picks a MainActivity intent by
 * the push's mt type, and createIntentForPushNotificationAndShow wraps that intent in a
 * PendingIntent, with the raw data as extras and the deeplink as its URI. createPushNotification
 * loads an optional image on the IO dispatcher and switches to the main thread to build and post
 * the notification. onNewToken stores the new token, registers it with the customer token and
 * reports it to AppEvents.
 */
package br.com.brisatia.ubookapp.backgroundservice

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.DisplayMetrics

import androidx.core.app.NotificationCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.toBitmap

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.ChannelEnum
import br.com.brisatia.ubookapp.enums.NotificationEnum
import br.com.brisatia.ubookapp.model.PushNotification
import br.com.brisatia.ubookapp.ui.activity.MainActivity
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.PushNotificationUtils
import br.com.brisatia.ubookapp.utils.Utils

import coil3.ImageLoader
import coil3.asDrawable
import coil3.request.ImageRequest
import coil3.request.SuccessResult

import com.cioccarellia.kite.Kite
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.SharedDataHelper
import com.brisatia.systemservice.PushSystemService
import com.brisatia.util.Logger

import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FcmBackgroundService : FirebaseMessagingService(), CoroutineScope {

    /**
     * Coroutines started with launch on this service run on the main thread unless given another
     * dispatcher, as createPushNotification does for the image load.
     */
    override val coroutineContext: MainCoroutineDispatcher = Dispatchers.Main

    /**
     * These are the values of PushNotification.mt that processNotification dispatches on; any
     * other non-null value matches no branch, so no notification is shown.
     */
    companion object {
        const val NOTIFICATION_TYPE_EXTERNAL_URL = "external-url"
        const val NOTIFICATION_TYPE_INTERNAL_URL = "internal-url"
        const val NOTIFICATION_TYPE_POPUP_URL = "popup-url"
        const val NOTIFICATION_TYPE_PRODUCT = "product"
        const val NOTIFICATION_TYPE_SIMPLE = "simple"
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Logger.i(
            String.format(
                "[FcmBackgroundService : onMessageReceived] New push notification (from: %s)",
                remoteMessage.from ?: ""
            )
        )

        val data = Utils.convertMapToBundle(remoteMessage.data)

        Logger.i(
            String.format(
                "[FcmBackgroundService : onMessageReceived] New push notification data: %s",
                remoteMessage.data
            )
        )

        processNotification(remoteMessage, data)

        // createPushNotification only launches a coroutine and returns, so AppEvents can be told
        // about the push before the notification is actually posted.
        AppEvents.onPushMessageReceived(remoteMessage, data)
    }

    override fun onNewToken(newToken: String) {
        super.onNewToken(newToken)

        Logger.i(
            String.format(
                Locale.getDefault(),
                "[FcmBackgroundService : onNewToken] New push notification token: %s",
                newToken
            )
        )

        SharedDataHelper.setFirebasePushNotificationToken(newToken)

        // The refreshed token is sent with the signed-in customer's token, after it has been saved
        // locally.
        PushSystemService.registerToken(
            newToken,
            CustomerHelper.getToken()
        )

        AppEvents.onPushNewTokenReceived(newToken)
    }

    private fun processNotification(remoteMessage: RemoteMessage, data: Bundle?) {
        // A null Bundle from the conversion means there is nothing to show.
        if (data == null) {
            return
        }

        val pushNotification = PushNotificationUtils.createPushNotificationsObject(remoteMessage, data)

        // A push with no mt type still shows a notification, but it opens MainActivity through its
        // plain intent instead of the push-specific one.
        if(pushNotification.mt == null) {
            sendMessageEmpty(pushNotification, data, remoteMessage)
            return
        }

        when (pushNotification.mt) {
            NOTIFICATION_TYPE_EXTERNAL_URL -> sendMessageExternalUrl(pushNotification, data, remoteMessage)
            NOTIFICATION_TYPE_INTERNAL_URL -> sendMessageInternalUrl(pushNotification, data, remoteMessage)
            NOTIFICATION_TYPE_POPUP_URL -> sendMessagePopupUrl(pushNotification, data, remoteMessage)
            NOTIFICATION_TYPE_PRODUCT -> sendMessageProduct(pushNotification, data, remoteMessage)
            NOTIFICATION_TYPE_SIMPLE -> sendMessageSimple(pushNotification, data, remoteMessage)
        }
    }

    /**
     * Each typed handler here and below passes the parsed push to
     * MainActivity.newIntentForPushNotification and shows the result.
     */
    private fun sendMessageExternalUrl(push: PushNotification, data: Bundle, remoteMessage: RemoteMessage) {
        createIntentForPushNotificationAndShow(MainActivity.newIntentForPushNotification(this, 0, push), push, data, remoteMessage)
    }

    private fun sendMessageInternalUrl(push: PushNotification, data: Bundle, remoteMessage: RemoteMessage) {
        createIntentForPushNotificationAndShow(MainActivity.newIntentForPushNotification(this, 0, push), push, data, remoteMessage)
    }

    private fun sendMessagePopupUrl(push: PushNotification, data: Bundle, remoteMessage: RemoteMessage) {
        createIntentForPushNotificationAndShow(MainActivity.newIntentForPushNotification(this, 0, push), push, data, remoteMessage)
    }

    private fun sendMessageProduct(push: PushNotification, data: Bundle, remoteMessage: RemoteMessage) {
        createIntentForPushNotificationAndShow(MainActivity.newIntentForPushNotification(this, 0, push), push, data, remoteMessage)
    }

    private fun sendMessageSimple(push: PushNotification, data: Bundle, remoteMessage: RemoteMessage) {
        createIntentForPushNotificationAndShow(MainActivity.newIntentForPushNotification(this, 0, push), push, data, remoteMessage)
    }

    private fun sendMessageEmpty(push: PushNotification, data: Bundle, remoteMessage: RemoteMessage) {
        createIntentForPushNotificationAndShow(MainActivity.newIntent(this), push, data, remoteMessage)
    }

    private fun setNotificationIntentTags(notificationIntent: Intent?) {
        notificationIntent?.apply {
            // NEW_TASK is needed to start an activity from a service context; CLEAR_TASK drops any
            // existing task so MainActivity starts fresh with the push extras.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
    }

    private fun createIntentForPushNotificationAndShow(
        notificationIntent: Intent?,
        push: PushNotification,
        data: Bundle,
        remoteMessage: RemoteMessage
    ) {
        // If MainActivity gives back no intent, no notification is shown.
        if (notificationIntent == null) {
            return
        }

        // The raw push data goes along as extras, so the opened activity can read every field and
        // not only those parsed into PushNotification.
        notificationIntent.putExtras(data)

        notificationIntent.data = Uri.parse(push.deeplink ?: "")

        setNotificationIntentTags(notificationIntent)

        // The current time truncated to an Int gives each notification its own request code,
        // because the system matches PendingIntents by request code and intent fields but not by
        // extras; two pushes posted in different milliseconds therefore keep their own extras.
        val pendingIntent = PendingIntent.getActivity(
            this,
            System.currentTimeMillis().toInt(),
            notificationIntent,
            Utils.getPendingIntentFlag()
        )

        createPushNotification(push, pendingIntent!!, remoteMessage)
    }

    @Suppress("unused")
    private fun bundleEntryToText(bundle: Bundle, key: String?): CharSequence {
        return "$key=${bundle.getString(key)}"
    }

    private fun createPushNotification(
        push: PushNotification,
        intent: PendingIntent,
        remoteMessage: RemoteMessage
    ) {
        // Every push is posted on the GENERAL channel.
        val builder = NotificationCompat.Builder(baseContext, ChannelEnum.GENERAL.toString())

        // The coroutine below writes these locals: the title may be replaced on the main thread,
        // and messageImage is set only by a successful load.
        var messageTitle = push.title ?: ""
        var messageSubTitle = push.message ?: ""
        var messageImage : Bitmap? = null

        // load the image off the main thread, then build and show the notification on the main thread
        launch(Dispatchers.IO) {
            if (!push.image.isNullOrBlank()) {
                val imageLoader = ImageLoader(applicationContext)

                val request = ImageRequest
                    .Builder(applicationContext)
                    .data(push.image)
                    .build()

                val result = imageLoader.execute(request)
                // If the load fails or the image is not a BitmapDrawable, messageImage stays null
                // and the notification is still built.
                if (result is SuccessResult) {
                    messageImage = (result.image.asDrawable(applicationContext.resources) as? BitmapDrawable)?.bitmap
                }
            }


            withContext(Dispatchers.Main) {
                if (TextUtils.isEmpty(messageTitle)) {
                    // An empty title falls back to the app's default notification title string.
                    messageTitle = Kite.string.get(R.string.simple_notification_default_title)
                }
                if (TextUtils.isEmpty(messageSubTitle)) {
                    messageSubTitle = ""
                }

                builder.setContentTitle(messageTitle)
                builder.setContentText(messageSubTitle)
                builder.color = Kite.color.get(Application.instance.appData.currentTheme.notificationBackgroundColor)
                builder.setSmallIcon(R.drawable.ic_stat_name)
                builder.setContentIntent(intent)

                // Sound and lights are always requested; vibration is added only when the push
                // enables it.
                if (push.isVibrationEnabled()) {
                    builder.setDefaults(Notification.DEFAULT_SOUND or Notification.DEFAULT_VIBRATE or Notification.DEFAULT_LIGHTS)
                } else {
                    builder.setDefaults(Notification.DEFAULT_LIGHTS or Notification.DEFAULT_SOUND)
                }
                builder.setAutoCancel(true)

                if (!push.image.isNullOrEmpty()) {
                    builder.setLargeIcon(messageImage)
                    // The null Bitmap cast picks the Bitmap overload, so the large icon is hidden
                    // while the notification is expanded and only the big picture shows.
                    builder.setStyle(NotificationCompat.BigPictureStyle().bigPicture(messageImage).bigLargeIcon(null as Bitmap?))
                } else {
                    // With no image URL, the launcher icon is drawn at low density and sized to
                    // its minimum dimensions to serve as the large icon, and the text is shown
                    // expanded instead of a picture.
                    builder.setLargeIcon(ResourcesCompat
                        .getDrawableForDensity(
                            applicationContext.resources,
                            R.mipmap.ic_launcher,
                            DisplayMetrics.DENSITY_LOW,
                            applicationContext.theme
                        )?.let { it.toBitmap(it.minimumWidth, it.minimumHeight) })

                    builder.setStyle(NotificationCompat.BigTextStyle().bigText(messageSubTitle))
                }

                val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // The fixed id means each new push replaces the one already shown instead of
                // stacking.
                notificationManager.notify(NotificationEnum.PUSH_NOTIFICATION.id, builder.build())
            }
        }
    }
}
