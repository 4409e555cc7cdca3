package com.appsamurai.storyly.util

import android.content.Context
import android.os.Handler
import android.os.SystemClock

/**
 * Countdown timer whose ticks are delivered by a handler on the context's main looper.
 * It can be paused and resumed.
 */
internal class CountdownTimer(
    private val context: Context,
    /**
     * The number of millis in the future from the call to {@link #start()}
     * until the countdown is done and {@link #onFinish()} is called.
     */
    internal val millisInFuture: Long,
    /**
     * The interval along the way to receive {@link #onTick(long)} callbacks.
     */
    internal val countDownInterval: Long
) {
    /**
     * Callback fired on regular interval.
     * @param elapsedMillis The amount of time elapsed since the countdown started.
     */
    internal var onTick: ((elapsedMillis: Long) -> Unit)? = null

    /**
     * Callback fired when the time is up.
     */
    internal var onFinish: (() -> Unit)? = null

    /**
     * This stores the remaining time captured at pause, which resume uses to rebuild
     * endTimeMillis.
     */
    private var millisUntilFinished: Long = 0

    /**
     * Boolean representing if the timer was cancelled
     */
    internal var cancelled = false
    internal var paused = false

    /**
     * Ticks and finish always run on the main looper, whatever thread calls start.
     */
    private val handler: Handler by lazy { TimerHandler(this, context.mainLooper) }

    /**
     * Cancel the countdown.
     */
    @Synchronized
    fun cancel() {
        // This removes only messages that are still pending; a tick already running still
        // completes.
        handler.removeMessages(1)
        cancelled = true
    }

    @Synchronized
    fun pause(): Long {
        if (paused) {
            // A repeated pause returns -1 and leaves the saved remaining time untouched.
            return -1
        }

        paused = true
        // This value can be zero or negative if the end was already reached; resume then finishes
        // at once.
        millisUntilFinished = endTimeMillis - SystemClock.elapsedRealtime()
        return millisUntilFinished
    }

    @Synchronized
    fun resume(): Long {
        if (!paused) {
            // Resuming a timer that is not paused returns -1 and schedules nothing.
            return -1
        }

        paused = false
        endTimeMillis = millisUntilFinished + SystemClock.elapsedRealtime()
        // A message is posted at once, so it finishes or reschedules immediately.
        handler.sendMessage(handler.obtainMessage(1))
        return millisUntilFinished
    }

    /**
     * Start the countdown.
     */
    @Synchronized
    fun start(): CountdownTimer {
        // A non-positive duration calls finish synchronously and never uses the handler.
        if (millisInFuture <= 0) {
            onFinish?.invoke()
            return this
        }

        // Times are based on elapsedRealtime, so wall-clock changes do not affect the countdown.
        endTimeMillis = SystemClock.elapsedRealtime() + millisInFuture
        handler.sendMessage(handler.obtainMessage(1))
        return this
    }

    /**
     * boot time the countdown should elapse.
     */
    internal var endTimeMillis: Long = 0
}
