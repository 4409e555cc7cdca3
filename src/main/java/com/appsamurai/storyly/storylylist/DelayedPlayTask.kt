/*
 * Bundles an ExoPlayer with the shared state that ProgressTickRunnable reads while it polls
 * playback progress.
 */
package com.appsamurai.storyly.storylylist

import android.os.Handler
import android.os.Looper
import androidx.media3.exoplayer.ExoPlayer

internal class DelayedPlayTask(
    val exoPlayer: ExoPlayer,
) {

    var progressListener: ((Long, Long) -> Unit)? = null

    /**
     * Created on first access; ticks posted here run, and call progressListener, on the main
     * thread.
     */
    private val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }
    private val tickTask by lazy { ProgressTickRunnable(this) }

    var paused: Boolean = false

    fun getHandler(): Handler = mainHandler

    fun getTickRunnable(): Runnable = tickTask
}
