/*
 * Polls the owner's player every 200 ms through its main handler, passing position and duration to
 * progressListener.
 */
package com.appsamurai.storyly.storylylist

internal class ProgressTickRunnable(
    private val owner: DelayedPlayTask
) : Runnable {

    override fun run() {
        if (owner.paused) {
            // No repost here, so pausing ends the polling loop.
            return
        }
        val currentPosition = owner.exoPlayer.currentPosition
        // Long.MIN_VALUE + 1 marks an unknown duration
        val duration = owner.exoPlayer.duration.takeIf { it != -9223372036854775807L }
        if (duration != null) {
            (duration.takeIf { currentPosition != 0L })?.let { storyDuration ->
                owner.progressListener?.invoke(currentPosition, storyDuration)
            }
        }
        owner.getHandler().postDelayed(owner.getTickRunnable(), 200L)
    }

}
