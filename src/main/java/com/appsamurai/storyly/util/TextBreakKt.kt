package com.appsamurai.storyly.util

import android.graphics.text.LineBreaker
import android.widget.TextView

/**
 * Apply the simple break strategy to the TextView.
 */
internal fun TextView.applySimpleBreakStrategy() {
    // The simple strategy fills each line greedily, without rebalancing line breaks across the
    // paragraph.
    breakStrategy = LineBreaker.BREAK_STRATEGY_SIMPLE
}
