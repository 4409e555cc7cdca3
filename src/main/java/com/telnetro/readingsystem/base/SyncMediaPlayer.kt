package com.telnetro.readingsystem.base

import com.telnetro.core.locator.SimpleLocatorData
import com.telnetro.readingsystem.listener.OnSyncMediaPlayerEventListener

/**
 * An interface for the synchronized media player.
 *
 * Plays media that is synchronized to the reading position, such as media overlays or
 * text-synchronized speech.
 */
public interface SyncMediaPlayer {
  /**
   * Null when there is no timeline to play.
   */
  public val timeline: SyncMediaTimeline?

  public var playbackRate: Double
  public var volume: Double
  public var muted: Boolean

  /**
   * Null means no managed reader view synchronization options are set.
   */
  public var managedReaderViewSynchronizationOptions: SyncMediaManagedReaderViewSynchronizationOptions?
  public var readerViewSynchronizationWaitBehavior: SyncMediaReaderViewSynchronizationWaitBehavior

  public val playing: Boolean

  public val paused: Boolean

  public val seeking: Boolean

  public val ready: Boolean

  public val waitingForMediaObjectRenderers: Boolean

  public val waitingForViewSynchronization: Boolean

  /**
   * Elapsed time in milliseconds, approximate like seekToApproximateTimeMs.
   */
  public val approximateElapsedTime: Int

  /**
   * Null when no position on the timeline is available.
   */
  public val timelinePosition: SyncMediaTimelinePositionData?

  public val atStart: Boolean

  public val atEnd: Boolean

  /**
   * Starts playback.
   */
  public fun play()

  /**
   * Pauses playback.
   */
  public fun pause()

  /**
   * Seeks to the specified timeline position.
   *
   * @param position - The timeline position to seek to.
   */
  public fun seekToTimelinePosition(position: SyncMediaTimelinePositionData)

  /**
   * Seeks to approximately the given time in milliseconds.
   *
   * @param timeInMs - The time in ms to seek to.
   */
  public fun seekToApproximateTimeMs(timeInMs: Int)

  /**
   * Seeks to the previous segment.
   */
  public fun seekToPreviousSegment()

  /**
   * Seeks to the next segment.
   */
  public fun seekToNextSegment()

  /**
   * The timeline position and locator are optional and default to null, leaving the method to
   * decide what to synchronize with.
   */
  public fun attemptReaderViewSynchronization(
    method: SyncMediaReaderViewSynchronizationMethod,
    timelinePosition: SyncMediaTimelinePositionData? = null,
    locator: SimpleLocatorData? = null,
  )

  /**
   * Listeners are added and removed per instance, so pass the same instance to remove one.
   */
  public fun addOnSyncMediaPlayerEventListener(listener: OnSyncMediaPlayerEventListener)

  public fun removeOnSyncMediaPlayerEventListener(listener: OnSyncMediaPlayerEventListener)
}
