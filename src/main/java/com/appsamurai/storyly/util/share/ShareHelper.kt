/*
 * Starts Android share flows for a story's image or link using the held Context. ImageShare can
 * build a 125x125 blurred copy of the host app icon and passes it with the bitmap to overlay. It
 * saves the result into MediaStore and shares the returned content Uri, either through a system
 * chooser or straight to the Instagram story intent. LinkShare sends the link as plain text,
 * either through a chooser or to one package. Both chooser paths attach a broadcast PendingIntent
 * aimed back at this package, so the picked target is reported there.
 */
package com.appsamurai.storyly.util.share

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import com.appsamurai.storyly.util.ActivityUtils
import com.appsamurai.storyly.util.notification.PendingIntentFlags

/**
 * Holds only the Context; inner classes read it, so share objects are created from an instance, as
 * helper.ImageShare(bitmap).
 */
internal class ShareHelper(
    private val context: Context
) {
    /**
     * Share image file using ACTION_SEND intent to the corresponding app.
     * The image is inserted into the MediaStore and shared by Uri.
     * @param bitmap Bitmap to share
     */
    inner class ImageShare(private val bitmap: Bitmap?) {
        /**
         * storyId must parse as an Int because it becomes the broadcast request code; a
         * non-numeric id makes toInt throw before any chooser appears. Each call inserts a new
         * MediaStore image titled with the current time in milliseconds.
         */
        fun shareImage(storyId: String, withIcon: Boolean) {
            val icon =
                if (withIcon) {
                    val appIcon = context.packageManager.getApplicationIcon(context.packageName)
                    blur(
                        appIcon.toBitmap(width = 125, height = 125),
                        radius = 25
                    )
                } else null

            val newBitmap = overlay(bitmap, icon, 0.9f, 0.9f)
            val uri = Uri.parse(
                MediaStore.Images.Media.insertImage(
                    context.contentResolver,
                    newBitmap,
                    "IMG_${System.currentTimeMillis()}",
                    null
                )
            )

            val sendIntent = Intent(Intent.ACTION_SEND).apply {
                type = "image/*"
                putExtra(Intent.EXTRA_STREAM, uri)
            }

            // Result callback
            val receiverIntent =
                Intent().setPackage(context.packageName).apply { action = Intent.ACTION_SEND }

            // The same request code with FLAG_UPDATE_CURRENT makes repeated shares of one story
            // reuse and update a single PendingIntent instead of adding new ones.
            val pendingIntent: PendingIntent = PendingIntent.getBroadcast(
                context,
                storyId.toInt(),
                receiverIntent,
                PendingIntentFlags.flags(PendingIntent.FLAG_UPDATE_CURRENT)
            )

            // Implicit Intent to show chooser
            val shareIntent = Intent.createChooser(sendIntent, null, pendingIntent.intentSender)
            // Once the user picks a target, the chooser fires pendingIntent's sender, delivering
            // the package-local ACTION_SEND broadcast.
            ContextCompat.startActivity(context, shareIntent, null)
        }

        /**
         * Share the image to the Instagram story
         *
         * @param appID Id sent as the source application
         */
        fun shareImageToInstagram(appID: String, withIcon: Boolean) {
            // Builds the same icon and MediaStore entry as shareImage; no result callback is
            // registered, so no story id is needed.
            val icon = if (withIcon) {
                val appIcon = context.packageManager.getApplicationIcon(context.packageName)
                blur(
                    appIcon.toBitmap(width = 125, height = 125),
                    radius = 25
                )
            } else null
            val newBitmap = overlay(bitmap, icon, 0.9f, 0.9f)
            val uri = Uri.parse(
                MediaStore.Images.Media.insertImage(
                    context.contentResolver,
                    newBitmap,
                    "IMG_${System.currentTimeMillis()}",
                    null
                )
            )

            // Prepare intent for instagram
            val instagramStoryIntent = Intent("com.instagram.share.ADD_TO_STORY").apply {
                // Assignment replaces any existing flags, leaving only the read grant.
                flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                setDataAndType(uri, "image/jpeg")
                putExtra("source_application", appID)
            }

            // If no Activity is found for the context, both the URI grant and the launch are
            // skipped.
            val activity: Activity? = ActivityUtils.getActivity(context)
            activity?.grantUriPermission(
                "com.instagram.android",
                uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION
            )

            activity?.startActivity(instagramStoryIntent)
        }
    }

    /**
     * Share a link
     * @param link String to share
     */
    inner class LinkShare(private val link: String) {
        fun shareLink(storyId: String) {
            // Result callback
            val receiverIntent =
                Intent().setPackage(context.packageName).apply { action = Intent.ACTION_SEND }

            // Link and image shares of the same story build equal intents with the same request
            // code, so they share one PendingIntent.
            val pendingIntent: PendingIntent = PendingIntent.getBroadcast(
                context,
                storyId.toInt(),
                receiverIntent,
                PendingIntentFlags.flags(PendingIntent.FLAG_UPDATE_CURRENT)
            )

            // Implicit Intent
            val sendIntent = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_TEXT, link)
            }

            // Show chooser
            val shareIntent = Intent.createChooser(sendIntent, null, pendingIntent.intentSender)
            ContextCompat.startActivity(context, shareIntent, null)
        }

        /**
         * No chooser and no result callback: the link is added as EXTRA_TEXT to the intent built
         * for applicationPackage.
         */
        fun shareLinkToApp(applicationPackage: String) {
            val switchActIntent = ShareIntentFactory.create(applicationPackage)
            switchActIntent.putExtra(Intent.EXTRA_TEXT, link)
            ContextCompat.startActivity(context, switchActIntent, null)
        }
    }

}
