/*
 * Three methods, so listeners implement it with an object. Progress arrives as a Double, while the
 * two later callbacks hand over the PageProgressionTimeline itself.
 */
package com.telnetro.readingsystem.listener

import com.telnetro.readingsystem.base.PageProgressionTimeline

/**
 * Receives the page progression timeline's events: progress while it is recalculated (from 0 to
 * 1), the timeline once it is, and the timeline again whenever its visible range moves.
 */
public interface OnPageProgressionTimelineEventListener {
    public fun onPageProgressionTimelineRecalculating(progress: Double): Unit;
    public fun onPageProgressionTimelineRecalculated(pageProgressionTimeline: PageProgressionTimeline): Unit;
    public fun onPageProgressionTimelineVisibleRangeChanged(pageProgressionTimeline: PageProgressionTimeline): Unit;
}
