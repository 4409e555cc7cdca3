/*
 * Declares a single-method callback that receives selection-change event data; because it is a fun
 * interface, a Kotlin lambda can implement it.
 */
package com.telnetro.readingsystem.listener

import com.telnetro.readingsystem.base.SelectionChangedEngineEventData

/**
 * Called when the content selection changes, with the selected text and its locator.
 */
public fun interface OnSelectionChangedListener {
    public fun onSelectionChanged(event: SelectionChangedEngineEventData): Unit;
}
