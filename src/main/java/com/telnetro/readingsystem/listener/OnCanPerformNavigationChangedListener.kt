/*
 * The method takes no arguments, so the listener only learns that something changed and must read
 * the values from the view.
 */
package com.telnetro.readingsystem.listener

/**
 * Called when goTo, next or previous becomes possible or impossible; the reader view's
 * canPerformGoTo, canPerformNext and canPerformPrevious hold the new values.
 */
public fun interface OnCanPerformNavigationChangedListener {
    public fun onCanPerformNavigationChanged(): Unit;
}
