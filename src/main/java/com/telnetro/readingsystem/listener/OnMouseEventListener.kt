/*
 * Not a fun interface, so Kotlin callers implement it with an object rather than a lambda.
 */
package com.telnetro.readingsystem.listener

import com.telnetro.readingsystem.base.MouseEngineEventData

/**
 * Receives clicks on the content, with where they happened and what they hit.
 */
public interface OnMouseEventListener {
    public fun onClick(event: MouseEngineEventData): Unit;
}
