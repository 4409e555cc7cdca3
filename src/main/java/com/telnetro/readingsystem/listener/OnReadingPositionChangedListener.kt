/*
 * Though it has one method, it is not a fun interface, so Kotlin callers cannot pass a lambda.
 */
package com.telnetro.readingsystem.listener

import com.telnetro.core.locator.SimpleLocatorData

/**
 * Called when the reading position changes; null while the view has none, such as before the
 * first document is shown.
 */
public interface OnReadingPositionChangedListener {
    public fun onReadingPositionChanged(readingPosition: SimpleLocatorData?): Unit;
}
