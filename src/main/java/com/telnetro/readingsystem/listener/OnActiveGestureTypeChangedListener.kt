/*
 * A fun interface, so a Kotlin lambda can stand in for it; its single method takes the change
 * event and returns nothing.
 */
package com.telnetro.readingsystem.listener

import com.telnetro.readingsystem.base.ActiveGestureTypeChangedEngineEventData

/**
 * Called when the gesture the end user is making changes, with the old and the new gesture type.
 */
public fun interface OnActiveGestureTypeChangedListener {
    public fun onActiveGestureTypeChanged(event: ActiveGestureTypeChangedEngineEventData): Unit;
}
