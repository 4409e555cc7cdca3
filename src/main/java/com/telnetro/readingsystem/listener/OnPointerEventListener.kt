/*
 * A fun interface, so one lambda can handle all four pointer event types in one place.
 */
package com.telnetro.readingsystem.listener

import com.telnetro.readingsystem.base.PointerEngineEventData

/**
 * Receives pointer events on the content (down, move, up and cancel); the event's type tells which.
 */
public fun interface OnPointerEventListener {
    public fun onPointerEvent(event: PointerEngineEventData): Unit;
}
