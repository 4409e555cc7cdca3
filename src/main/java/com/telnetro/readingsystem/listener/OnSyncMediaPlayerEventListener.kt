/*
 * Declares the callbacks for a synchronized-media player. The lifecycle signals (ready, play,
 * paused, end reached) carry no data. Seeking, seeked, segment, waiting, error and
 * synchronization-state events each pass an event object. An implementer must override all twelve
 * methods because none has a default body.
 */
package com.telnetro.readingsystem.listener

import com.telnetro.readingsystem.base.SyncMediaEngineEventData
import com.telnetro.readingsystem.base.SyncMediaErrorEngineEventData
import com.telnetro.readingsystem.base.SyncMediaReaderViewSynchronizationStateData
import com.telnetro.readingsystem.base.SyncMediaSegmentActiveEngineEventData
import com.telnetro.readingsystem.base.SyncMediaSegmentDurationChangedEngineEventData
import com.telnetro.readingsystem.base.SyncMediaTimelinePositionData
import com.telnetro.readingsystem.base.SyncMediaWaitingEngineEventData

public interface OnSyncMediaPlayerEventListener {
    public fun onEndReached(): Unit;
    public fun onError(event: SyncMediaErrorEngineEventData): Unit;
    public fun onPaused(): Unit;
    public fun onPlay(): Unit;
    public fun onReaderViewSynchronizationStateChanged(state: SyncMediaReaderViewSynchronizationStateData): Unit;
    public fun onReady(): Unit;
    public fun onSeeked(event: SyncMediaEngineEventData): Unit;
    public fun onSeeking(event: SyncMediaEngineEventData): Unit;
    public fun onSegmentActive(event: SyncMediaSegmentActiveEngineEventData): Unit;
    public fun onSegmentDurationChanged(event: SyncMediaSegmentDurationChangedEngineEventData): Unit;
    /**
     * Besides the position data, this passes an approximate elapsed time in milliseconds as a
     * plain Int.
     */
    public fun onTimelinePositionChanged(timelinePositionData: SyncMediaTimelinePositionData, approximateElapsedTimeMs: Int): Unit;
    public fun onWaiting(event: SyncMediaWaitingEngineEventData): Unit;
}
