/*
 * Handles Firebase push notifications: it passes the device's messaging token to PushSystemService
 * and flattens an incoming message into a PushNotification model. Registration is asynchronous,
 * because Firebase reports the token in a success callback and the rest of the work then runs in
 * an IO coroutine launched from this object's scope. createPushNotificationsObject merges the data
 * bundle with the message's notification payload and extra bundle keys, and fills each field from
 * the first usable source.
 */
package br.com.brisatia.ubookapp.utils

import android.app.Activity
import android.os.Bundle
import br.com.brisatia.ubookapp.model.PushNotification
import com.google.firebase.messaging.FirebaseMessaging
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

object PushNotificationUtils : CoroutineScope {

    /**
     * Main is the default for launch; registerInBackground switches to Dispatchers.IO for its
     * logging, storage and registration calls.
     */
    override val coroutineContext: MainCoroutineDispatcher = Dispatchers.Main

    fun registerInBackground(context: Activity?) {
        if (context == null) {
            return
        }
        FirebaseMessaging.getInstance().token.addOnSuccessListener { registrationToken ->

            // Take this token as a kotlin string
            val firebaseToken = registrationToken.toString()
            // Logs the token and stores it, then registers it together with the customer token,
            // which may be null when no customer is signed in.
            launch(Dispatchers.IO) {
                Logger.d(
                    String.format(
                        Locale.getDefault(),
                        "[PushNotificationUtils : registerInBackground] New push notification token: %s",
                        firebaseToken
                    )
                )

                SharedDataHelper.setFirebasePushNotificationToken(firebaseToken)

                PushSystemService.registerToken(firebaseToken, CustomerHelper.getToken())
            }
        }
    }

    /**
     * Fallback order: title uses "title", then the notification title, then "nt"; tt does the same
     * starting from "tt"; message and stt use "message" or "stt", then the notification body, then
     * "nm". A fallback replaces only a null or empty value, and an empty fallback is skipped
     * except in the cases noted below. remoteMessage may be null, in which case only bundle keys
     * are used.
     */
    fun createPushNotificationsObject(remoteMessage: RemoteMessage?, data: Bundle): PushNotification {
        var title: String?
        var message: String? = data.getString("message")
        val mt = data.getString("mt")
        title = data.getString("title")
        var image = data.getString("image")
        var linkUrl = data.getString("deeplink")
        val vibrate = data.getString("vibrate")
        val sound = data.getString("sound")
        val longDescription = data.getString("url")
        val catalogType = data.getString("catalog-type")
        val catalogId = data.getString("catalog-id")
        var tt = data.getString("tt")
        var stt = data.getString("stt")

        // Example: a bundle with no "title" and a notification titled "Sale" gives the title
        // "Sale", and a later "nt" is ignored because the title is no longer empty.
        remoteMessage?.notification?.title?.let { firebaseTitle ->
            if (title != null && title.isNotEmpty() || firebaseTitle.isEmpty()) {
            } else {
                title = firebaseTitle
            }
            if (tt != null && tt.isNotEmpty() || firebaseTitle.isEmpty()) {
            } else {
                tt = firebaseTitle
            }
        }

        remoteMessage?.notification?.body?.let { firebaseBody ->
            if (message != null && message.isNotEmpty() || firebaseBody.isEmpty()) {
            } else {
                message = firebaseBody
            }
            // Here a null stt takes the body even when the body is empty, so stt becomes ""
            // instead of staying null; the final ?: turns both into "" anyway.
            if (stt == null || stt.isEmpty() && firebaseBody.isNotEmpty()) {
                stt = firebaseBody
            }
        }

        val nt = data.getString("nt")
        if (nt != null) {
            if (title != null && title.isNotEmpty() || nt.isEmpty()) {
            } else {
                title = nt
            }
            if (tt != null && tt.isNotEmpty() || nt.isEmpty()) {
            } else {
                tt = nt
            }
        }

        val nm = data.getString("nm")
        if (nm != null) {
            if (message != null && message.isNotEmpty() || nm.isEmpty()) {
            } else {
                message = nm
            }
            if (stt != null && stt.isNotEmpty() || nm.isEmpty()) {
            } else {
                stt = nm
            }
        }

        val nicBp = data.getString("wzrk_bp")
        // The image and deeplink fallbacks work the same way: a null value takes the "wzrk_bp" or
        // "wzrk_dl" value even if it is empty, but an empty value is replaced only by a non-empty
        // one.
        if (nicBp != null && (image == null || image.isEmpty() && nicBp.isNotEmpty())) {
            image = nicBp
        }

        val wzrkDl = data.getString("wzrk_dl")
        if (wzrkDl != null && (linkUrl == null || linkUrl.isEmpty() && wzrkDl.isNotEmpty())) {
            linkUrl = wzrkDl
        }

        // Every field set here becomes "" when missing, except mt, which is stored as read and may
        // be null.
        val pushNotification = PushNotification()
        pushNotification.mt = mt
        pushNotification.title = title ?: ""
        pushNotification.image = image ?: ""
        pushNotification.deeplink = linkUrl ?: ""
        pushNotification.message = message ?: ""
        pushNotification.catalogId = catalogId ?: ""
        pushNotification.url = longDescription ?: ""
        pushNotification.tt = tt ?: ""
        pushNotification.stt = stt ?: ""
        pushNotification.vibrate = vibrate ?: ""
        pushNotification.sound = sound ?: ""

        return pushNotification
    }

}
