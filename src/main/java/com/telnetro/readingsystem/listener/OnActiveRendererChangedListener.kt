/*
 * A fun interface that takes a lambda; listeners must handle a null renderer as well as a real
 * one.
 */
package com.telnetro.readingsystem.listener

import com.telnetro.readingsystem.base.Renderer

/**
 * Called when the reader view switches renderer; null when no added renderer matches the view.
 */
public fun interface OnActiveRendererChangedListener {
    public fun onActiveRendererChanged(renderer: Renderer?): Unit;
}
