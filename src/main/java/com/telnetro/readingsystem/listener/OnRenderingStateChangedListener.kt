/*
 * The method takes no arguments; the listener reads both rendering flags from the reader view
 * after each call.
 */
package com.telnetro.readingsystem.listener

/**
 * Called when visible or off-screen content starts or stops rendering; the reader view's
 * visibleContentRendering and offScreenContentRendering say which, and both false means idle.
 */
public fun interface OnRenderingStateChangedListener {
    public fun onRenderingStateChanged(): Unit;
}
