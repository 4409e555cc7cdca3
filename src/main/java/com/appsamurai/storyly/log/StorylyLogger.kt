package com.appsamurai.storyly.log

import android.util.Log
import com.appsamurai.storyly.util.getCurrentTimestamp
import java.util.Locale
import java.util.UUID

/**
 * [StorylyLogger] is a singleton class to track Storyly events.
 */
internal object StorylyLogger {

    private const val LOG_TAG = "[Storyly]"

    /**
     * Created once per process on first use, so every log line shares the same session id.
     */
    val sessionId: String by lazy {
        UUID.randomUUID().toString().uppercase(Locale.ENGLISH)
    }

    /**
     * Storyly log [listener] field if used for forwarding all storyly debug data to client.
     * [StorylyLogListener.onSTRLogReceived] is run while printing the logs to Logcat, when [level] is set.
     * @see [StorylyLogLevel]
     */
    var listener: StorylyLogListener? = null

    var level: StorylyLogLevel = StorylyLogLevel.OFF

    fun error(message: String) {
        // A message is logged only when the set level's ordinal is at most this one's, so the
        // order of StorylyLogLevel constants decides which levels are on.
        if (this.level.ordinal <= StorylyLogLevel.ERROR.ordinal) {
            // Format is "timestamp|sessionId|message". The listener also gets a leading "ERROR|"
            // prefix.
            val formattedMessage = "${getCurrentTimestamp()}|$sessionId|$message"
            Log.e(LOG_TAG, formattedMessage)
            listener?.onSTRLogReceived("ERROR|$formattedMessage")
        }
    }

    fun warn(message: String) {
        if (this.level.ordinal <= StorylyLogLevel.WARNING.ordinal) {
            val formattedMessage = "${getCurrentTimestamp()}|$sessionId|$message"
            Log.w(LOG_TAG, formattedMessage)
            listener?.onSTRLogReceived("WARN|$formattedMessage")
        }
    }

    fun debug(message: String) {
        if (this.level.ordinal <= StorylyLogLevel.DEBUG.ordinal) {
            val formattedMessage = "${getCurrentTimestamp()}|$sessionId|$message"
            Log.d(LOG_TAG, formattedMessage)
            listener?.onSTRLogReceived("DEBUG|$formattedMessage")
        }
    }
}
