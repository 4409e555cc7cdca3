package com.appsamurai.storyly.util

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock

internal class TimerHandler(
    private val timer: CountdownTimer,
    looper: Looper
) : Handler(looper) {
    override fun handleMessage(msg: Message) {
        // Locked on the timer so it can't race pause, resume or cancel, which are synchronized on
        // the same object.
        synchronized(timer) {
            // While paused, messages are dropped; resume posts a fresh one.
            if (timer.paused) return

            val msLeft = timer.endTimeMillis - SystemClock.elapsedRealtime()
            if (msLeft <= 0) {
                // The finish callback fires once, and no further message is scheduled afterwards.
                timer.onFinish?.invoke()
            } else if (msLeft < timer.countDownInterval) {
                // If remaining millis in the interval is less recheck & set timer...
                sendMessageDelayed(obtainMessage(1), msLeft)
            } else {
                val lastTickStart = SystemClock.elapsedRealtime()
                // The tick reports elapsed time, not the time remaining.
                timer.onTick?.invoke(timer.millisInFuture - msLeft)
                // Take into account user's onTick taking time to execute
                var delay = lastTickStart - SystemClock.elapsedRealtime() + timer.countDownInterval
                // Special case: user's onTick took more than interval to complete,
                // skip to next interval
                while (delay < 0) delay += timer.countDownInterval

                if (!timer.cancelled) {
                    sendMessageDelayed(obtainMessage(1), delay)
                }
            }
        }
    }
}
