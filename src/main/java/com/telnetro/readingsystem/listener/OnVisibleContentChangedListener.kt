/*
 * Declares a single-method callback with no arguments, so a Kotlin lambda can implement it; the
 * call itself carries no data.
 */
package com.telnetro.readingsystem.listener

/**
 * Called when the content on screen changes by scrolling or navigating; the reader view's
 * visiblePages and visibleRange describe what is shown.
 */
public fun interface OnVisibleContentChangedListener {
    public fun onVisibleContentChanged(): Unit;
}
