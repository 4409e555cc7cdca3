package com.appsamurai.storyly.storylypresenter.storylylayer

/**
 * PlaybackTickRunnable is a Runnable class that handles the playback tick updates.
 *
 * @param layerView The VideoLayerView instance associated with the playback tick updates.
 */
internal class PlaybackTickRunnable(
    private val layerView: VideoLayerView
) : Runnable {

    /**
     * The run method is called to update the playback time at regular intervals,
     * and notify the observer of the session time update.
     */
    override fun run() {
        // Time only advances while the player reports playing, in fixed steps of 200 ms per tick.
        if (layerView.player?.isPlaying == true) {
            layerView.playbackTimeMs += 200L
            layerView.onSessionTimeUpdated(layerView.playbackTimeMs)
        }
        // Reposts itself every 200 ms whether or not playback is running, so the loop lasts until
        // it is removed from tickHandler.
        layerView.tickHandler.postDelayed(
            this,
            200L
        )
    }
}
