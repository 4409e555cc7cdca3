package br.com.brisatia.ubookapp.backgroundservice

import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.AudioManager
import androidx.core.app.NotificationCompat
import androidx.media.app.NotificationCompat.MediaStyle
import androidx.media3.common.Player
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.ActionPlaySourceEnum
import br.com.brisatia.ubookapp.enums.ChannelEnum
import br.com.brisatia.ubookapp.enums.NotificationEnum
import br.com.brisatia.ubookapp.ui.activity.PlayerActivity
import br.com.brisatia.ubookapp.utils.Utils
import com.cioccarellia.kite.Kite
import com.brisatia.domain.Event
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.EventHelper
import com.brisatia.repository.EventRepository
import com.brisatia.time.DateTime
import com.brisatia.util.Logger
import java.util.UUID
import kotlinx.coroutines.CoroutineScope

class PlayerBackgroundService : Service(), CoroutineScope, Player.Listener, AudioManager.OnAudioFocusChangeListener{

    private fun showPlayerNotification() {
        // Bail out when the data for the active media kind is missing or there is no media
        // session. The title and text steps below dereference those values with !!, and the media
        // style needs the session token, so this guard is what keeps them from throwing.
        if (
            (if (Application.instance.playerData.isCatalogItem) Application.instance.playerData.product == null
            else if (Application.instance.playerData.isNewsItem) Application.instance.playerData.newsItem == null
            else if (Application.instance.playerData.isRadio) Application.instance.playerData.radioChannel == null
            else Application.instance.playerData.isAiChatMessage && Application.instance.playerData.aiChatMessage == null) ||
            Application.instance.playerData.mediaSession == null
        ) return

        val icStatName: Int = R.drawable.ic_stat_name
        val currentTime = System.currentTimeMillis()
        var buttonIcon: Int = 0

        // A new builder is made on every call, so actions added below never pile up across
        // updates; the whole notification is rebuilt each time.
        Application.instance.playerData.notification = NotificationCompat.Builder(this, ChannelEnum.PLAYER_SERVICE.toString())

        Application.instance.playerData.notification?.apply {
            setOnlyAlertOnce(true)

            setSmallIcon(icStatName)

            if (Application.instance.playerData.isCatalogItem)
                setTicker(Application.instance.playerData.product!!.title)
            else if (Application.instance.playerData.isNewsItem)
                setTicker(Application.instance.playerData.newsItem!!.title)
            else if (Application.instance.playerData.isRadio)
                setTicker(Application.instance.playerData.radioChannel!!.title)
            else if (Application.instance.playerData.isAiChatMessage)
                setTicker("assistant.example")

            setWhen(currentTime)
            setShowWhen(false)

            setAutoCancel(false)

            setColor(Kite.color[Application.instance.appData.currentTheme.notificationBackgroundColor])

            // Ongoing only while playing, so the user can swipe the notification away once
            // playback is paused.
            if (playerIsPlaying()) {
                setOngoing(true)
            } else {
                setOngoing(false)
            }

            if (Application.instance.playerData.isCatalogItem)
                setContentTitle(Application.instance.playerData.product!!.title)
            else if (Application.instance.playerData.isNewsItem)
                setContentTitle(Application.instance.playerData.newsItem!!.title)
            else if (Application.instance.playerData.isRadio) {
                if (Application.instance.appData.hasRadioNowPlaying)
                    setContentTitle(Application.instance.playerData.radioSongTitle)
                else
                    setContentTitle(Application.instance.playerData.radioChannel!!.categoryTitle)
            } else if (Application.instance.playerData.isAiChatMessage)
                setContentTitle("assistant.example")

            setVisibility(NotificationCompat.VISIBILITY_PUBLIC)

            val bitmapOptions = BitmapFactory.Options()

            // With inJustDecodeBounds set, decodeResource reads only the size and returns null, so
            // this call sets no real placeholder image; only the cover bitmap set further down
            // gives a visible large icon.
            bitmapOptions.inJustDecodeBounds = true

            setLargeIcon(
                BitmapFactory.decodeResource(
                    resources,
                    R.drawable.ic_product_placeholder,
                    bitmapOptions
                )
            )

            if (Application.instance.playerData.isCatalogItem) {
                if (Application.instance.playerData.isPreviewMode)
                    setContentText(Kite.string[R.string.preview])
                else if (Application.instance.playerData.currentChapter != null)
                    setContentText(Application.instance.playerData.currentChapter!!.title)
                else
                    setContentText("")
            } else if (Application.instance.playerData.isNewsItem)
                setContentText(Application.instance.playerData.newsItem!!.title)
            else if (Application.instance.playerData.isRadio) {
                if (Application.instance.appData.hasRadioNowPlaying)
                    setContentText(Application.instance.playerData.radioSongArtist)
                else
                    setContentText(Application.instance.playerData.radioChannel!!.title)
            }
            else if (Application.instance.playerData.isAiChatMessage)
                setContentText("assistant.example")

            //rewind action
            val pendingIntentForRewindAction: PendingIntent
            val actionIntentRewind = newIntentToRewind(applicationContext, 30)

            // Radio streams cannot seek or skip, so icon 0 leaves the rewind slot without an icon
            // while keeping the action, which holds the compact view indexes in place.
            buttonIcon = if (Application.instance.playerData.isRadio)
                0
            else
                R.drawable.ic_player_notification_rewind

            actionIntentRewind.action = PlayerBackgroundService.Action.REWIND.toString()

            // Every action uses request code 1 and differs only by Intent action string.
            // PendingIntent matching counts the action, so each button gets its own PendingIntent;
            // giving two buttons the same action string would make them share one.
            pendingIntentForRewindAction =
                PendingIntent.getService(applicationContext, 1, actionIntentRewind, Utils.pendingIntentFlag)

            val rewindAction =
                NotificationCompat.Action.Builder(
                    buttonIcon,
                    Kite.string[R.string.accessibility_player_button_jump_back],
                    pendingIntentForRewindAction
                ).build()

            addAction(rewindAction)

            //previous action
            val pendingIntentForPreviousAction: PendingIntent
            val actionIntentPrevious = newIntentToPrevious(applicationContext)

            buttonIcon = if (Application.instance.playerData.isRadio)
                0
            else
                R.drawable.ic_player_notification_previous

            actionIntentPrevious.action = PlayerBackgroundService.Action.PREVIOUS.toString()

            pendingIntentForPreviousAction =
                PendingIntent.getService(applicationContext, 1, actionIntentPrevious, Utils.pendingIntentFlag)

            val previousAction =
                NotificationCompat.Action.Builder(
                    buttonIcon,
                    Kite.string[R.string.accessibility_player_button_skip_previous],
                    pendingIntentForPreviousAction
                ).build()

            addAction(previousAction)

            //play/pause action
            val pendingIntentForPlayPauseAction: PendingIntent
            val playPauseActionIcon: Int
            val playPauseActionName: String
            val actionIntentPlayPause: Intent

            if (playerIsPlaying()) {
                actionIntentPlayPause = newIntentToPause(applicationContext, true)
                actionIntentPlayPause.action = PlayerBackgroundService.Action.PAUSE.toString()

                playPauseActionIcon = R.drawable.ic_player_notification_pause
                playPauseActionName = Kite.string[R.string.player_notification_action_pause]
            } else {
                actionIntentPlayPause = newIntentToPlay(applicationContext, ActionPlaySourceEnum.PLAYER_FRAGMENT)
                actionIntentPlayPause.action = PlayerBackgroundService.Action.PLAY.toString()

                playPauseActionIcon = R.drawable.ic_player_notification_play
                playPauseActionName = Kite.string[R.string.player_notification_action_play]
            }

            pendingIntentForPlayPauseAction =
                PendingIntent.getService(applicationContext, 1, actionIntentPlayPause, Utils.pendingIntentFlag)

            val playPauseAction =
                NotificationCompat.Action.Builder(
                    playPauseActionIcon,
                    playPauseActionName,
                    pendingIntentForPlayPauseAction
                ).build()

            addAction(playPauseAction)


            //next action
            val pendingIntentForNextAction: PendingIntent
            val actionIntentNext = newIntentToNext(applicationContext)

            buttonIcon = if (Application.instance.playerData.isRadio)
                0
            else
                R.drawable.ic_player_notification_next

            actionIntentNext.action = PlayerBackgroundService.Action.NEXT.toString()

            pendingIntentForNextAction =
                PendingIntent.getService(applicationContext, 1, actionIntentNext, Utils.pendingIntentFlag)

            val nextAction =
                NotificationCompat.Action.Builder(
                    buttonIcon,
                    Kite.string[R.string.accessibility_player_button_skip_next],
                    pendingIntentForNextAction
                ).build()

            addAction(nextAction)

            //terminate action
            val pendingIntentForTerminateAction: PendingIntent
            val actionIntentTerminate = newIntentToTerminate(applicationContext)

            actionIntentTerminate.action = PlayerBackgroundService.Action.TERMINATE.toString()

            pendingIntentForTerminateAction =
                PendingIntent.getService(applicationContext, 1, actionIntentTerminate, Utils.pendingIntentFlag)

            val terminateAction =
                NotificationCompat.Action.Builder(
                    R.drawable.ic_player_notification_close,
                    Kite.string[R.string.player_notification_action_stop],
                    pendingIntentForTerminateAction
                ).build()

            addAction(terminateAction)

            if (Application.instance.playerData.coverImageBitmap != null)
                setLargeIcon(Application.instance.playerData.coverImageBitmap)

            val mediaStyle: MediaStyle = MediaStyle()

            mediaStyle.setMediaSession(Application.instance.playerData.mediaSession!!.sessionToken)

            // Indexes refer to the order of addAction calls: 0 rewind, 1 previous, 2 play/pause, 3
            // next, 4 terminate. Adding, removing or reordering an action shifts these, so the
            // compact view would show the wrong buttons.
            mediaStyle.setShowActionsInCompactView(0, 2, 4) // rewind, pause/play, stop

            setStyle(mediaStyle)

            val nIntent = PlayerActivity.newIntent(Application.instance, Application.instance.playerData.listId)
            // The fixed request code keeps this content intent apart from the service actions,
            // which use request code 1, so tapping the notification opens the player for the
            // current list.
            setContentIntent(PendingIntent.getActivity(Application.instance, 51789, nIntent, Utils.pendingIntentFlag))

            Application.instance.playerData.playerNotification = build()
        }

        // startForeground can throw, for example when the app is not allowed to start a foreground
        // service at that moment. The error is logged and swallowed so a notification refresh
        // never crashes the player.
        try {
            startForeground(NotificationEnum.PLAYER_MEDIA_CONTROLS.id, Application.instance.playerData.playerNotification)
        } catch (ex: Exception) {
            Logger.e("[PlayerBackgroundService : showPlayerNotification] Failed to start service (startForeground)")

            ex.printStackTrace()
        }
    }

    /**
     * Refreshes only if a notification was already built. This keeps state changes from promoting
     * the service to the foreground before playback has shown it the first time.
     */
    fun updatePlayerNotification() {
        if (Application.instance.playerData.playerNotification != null)
            showPlayerNotification()
    }

    private fun removePlayerNotification() {
        Logger.d("[PlayerBackgroundService : removePlayerNotification]")

        // STOP_FOREGROUND_REMOVE also takes the notification down, not just the foreground state.
        stopForeground(STOP_FOREGROUND_REMOVE)
    }

    /**
     * Turns the tracked listening span into queued events, then clears it. Every path, including
     * the early returns, ends in resetElapsedTime, so an invalid or skipped span is dropped and
     * never counted again on the next save.
     */
    private fun savePlayerElapsedTime() {
        if (Application.instance.playerData.isCatalogItem) {
            if (!hasValidProductData()) {
                Logger.e("[PlayerBackgroundService : savePlayerElapsedTime] Product informations is invalid.")

                resetElapsedTime()

                return
            }
            if (!CustomerHelper.isLogged()) {
                Logger.e("[PlayerBackgroundService : savePlayerElapsedTime] Customer informations is invalid.")

                resetElapsedTime()

                return
            }
            // Preview listening is never recorded. Because of this check, the "is-preview" values
            // below are always "no" when they are reached.
            if (Application.instance.playerData.isPreviewMode) {
                Logger.e("[PlayerBackgroundService : savePlayerElapsedTime] Cannot save consumption on preview mode.")

                resetElapsedTime()

                return
            }

            // The "elapsed" event is queued whenever the checks pass, even when the consumption
            // event below is skipped for a zero end position.
            val elapsedParams = HashMap<String, String>()
            var event: Event?

            elapsedParams["catalog-id"] = Application.instance.playerData.product!!.catalogId.toString()
            elapsedParams["chapter-id"] = Application.instance.playerData.chapterId.toString()
            // "elapsed" is stamped in seconds, while "consumption" uses milliseconds.
            elapsedParams["event-at"] = DateTime.getCurrentTimestampInSecondsAsString()
            elapsedParams["progress"] = Application.instance.playerData.playerMediaCurrentProgress.toString()
            elapsedParams["token"] = CustomerHelper.getToken()
            elapsedParams["source"] = "android"
            elapsedParams["duration"] = Application.instance.playerData.elapsedTime.toString()

            event = EventHelper.createWithData("elapsed", elapsedParams)

            EventRepository.insert(event)

            val startPosition = Application.instance.playerData.playerElapsedTimeStartPosition
            val endPosition = Application.instance.playerData.playerElapsedTimeEndPosition

            // An end position of 0 means no span was captured, so only the consumption event is
            // skipped. For example, start 0 and end 0 sends nothing, while start 120 and end 300
            // reports that range against the full media duration in seconds.
            if (endPosition > 0) {
                val consumptionParams = HashMap<String, String>()

                consumptionParams["token"] = CustomerHelper.getToken()
                consumptionParams["active-subscription-id"] = CustomerHelper.getSubscriptionId().toString()
                consumptionParams["content-consumption-source-id"] = (::contentConsumptionSourceId).get().toString()
                consumptionParams["source-id"] = Application.instance.playerData.product!!.catalogId.toString()
                consumptionParams["source-chapter-id"] = Application.instance.playerData.chapterId.toString()
                // A fresh UUID per event, so each queued consumption record can be told apart from
                // every other one, even when two records carry the same positions.
                consumptionParams["unique-id"] = UUID.randomUUID().toString()
                consumptionParams["event-at"] = DateTime.getCurrentTimestampInMillisecondsAsString()
                consumptionParams["start-position"] = startPosition.toString()
                consumptionParams["end-position"] = endPosition.toString()
                consumptionParams["total-size"] = Application.instance.playerData.playerMediaDurationInSeconds.toString()
                consumptionParams["chapter-file"] = ""
                // With no current chapter this becomes the text "null", not an empty value.
                consumptionParams["chapter-revision"] = Application.instance.playerData.currentChapter?.revision.toString()

                if (Application.instance.playerData.isPreviewMode)
                    consumptionParams["is-preview"] = "yes"
                else
                    consumptionParams["is-preview"] = "no"

                event = EventHelper.createWithData("consumption", consumptionParams)

                EventRepository.insert(event)

                Logger.i("[PlayerBackgroundService : savePlayerElapsedTime] Consumption event: $event")
            } else {
                Logger.w("[PlayerBackgroundService : savePlayerElapsedTime] Consumption event ignored because consumption end is zero")
            }

            resetElapsedTime()
        } else if (Application.instance.playerData.isNewsItem) {
            if (!hasValidNewsItemData()) {
                Logger.e("[PlayerBackgroundService : savePlayerElapsedTime] News informations is invalid.")

                resetElapsedTime()

                return
            }
            if (!CustomerHelper.isLogged()) {
                Logger.e("[PlayerBackgroundService : savePlayerElapsedTime] Customer informations is invalid.")

                resetElapsedTime()

                return
            }
            if (Application.instance.playerData.isPreviewMode) {
                Logger.e("[PlayerBackgroundService : savePlayerElapsedTime] Cannot save consumption on preview mode.")

                resetElapsedTime()

                return
            }

            val startPosition = Application.instance.playerData.playerElapsedTimeStartPosition
            val endPosition = Application.instance.playerData.playerElapsedTimeEndPosition

            if (endPosition > 0) {
                val consumptionParams = HashMap<String, String>()

                consumptionParams["token"] = CustomerHelper.getToken()
                consumptionParams["active-subscription-id"] = CustomerHelper.getSubscriptionId().toString()
                consumptionParams["content-consumption-source-id"] = (::newsContentConsumptionSourceId).get().toString()
                consumptionParams["source-id"] = Application.instance.playerData.newsItemId.toString()
                consumptionParams["source-chapter-id"] = "0"
                consumptionParams["unique-id"] = UUID.randomUUID().toString()
                consumptionParams["event-at"] = DateTime.getCurrentTimestampInMillisecondsAsString()
                consumptionParams["start-position"] = startPosition.toString()
                consumptionParams["end-position"] = endPosition.toString()
                consumptionParams["total-size"] = Application.instance.playerData.playerMediaDurationInSeconds.toString()
                consumptionParams["chapter-file"] = ""
                consumptionParams["chapter-revision"] = "0"

                if (Application.instance.playerData.isPreviewMode)
                    consumptionParams["is-preview"] = "yes"
                else
                    consumptionParams["is-preview"] = "no"

                val event = EventHelper.createWithData("consumption", consumptionParams)

                EventRepository.insert(event)

                Logger.i("[PlayerBackgroundService : savePlayerElapsedTime] Consumption event: $event")
            } else {
                Logger.w("[PlayerBackgroundService : savePlayerElapsedTime] Consumption event ignored because consumption end is zero")
            }

            resetElapsedTime()
        }
    }
}
