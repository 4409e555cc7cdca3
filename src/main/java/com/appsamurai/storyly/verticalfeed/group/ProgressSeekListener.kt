/*
 * Turns user drags on a seek bar into playback times for the current story through the FooterState
 * controller, and sets isSeeking to true while a drag is in progress.
 */
package com.appsamurai.storyly.verticalfeed.group

import android.widget.SeekBar

internal class ProgressSeekListener(
    private val controller: FooterState
) : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (seekBar == null || !fromUser) return
        val currentStory = controller.currentStory()
        // The time is scaled from the progress fraction: a 10000 duration at progress 50 of max
        // 100 gives 5000, and a missing story or duration gives 0.
        val seekTime = (currentStory?.duration?.times(progress * 1.0f / seekBar.max))?.toLong() ?: 0L
        controller.onSeekProgressChanged(seekTime)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        seekBar ?: return
        controller.onUserSeekStarted()
        controller.isSeeking = true
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        seekBar ?: return
        // If no story is current, the drag-end hooks and isSeeking reset are skipped.
        val storyItem = controller.currentStory() ?: return
        controller.onUserSeekEnded()
        controller.isSeeking = false
        // Releasing at the maximum completes the story instead of seeking to its final moment.
        if (seekBar.progress == seekBar.max) {
            controller.resetProgress()
            controller.onTimeCompleted()
        } else {
            controller.onUserSeek(
                storyItem.duration?.times(seekBar.progress * 1.0f / seekBar.max)?.toLong()
                    ?: 0
            )
        }
    }
}
