/*
 * With two methods it cannot be a fun interface, so listeners implement both, each taking its own
 * event type.
 */
package com.telnetro.readingsystem.listener

import com.telnetro.readingsystem.base.NavigationEndedEngineEventData
import com.telnetro.readingsystem.base.NavigationStartedEngineEventData

/**
 * Receives the start and the end of each navigation of the reader view.
 */
public interface OnNavigationStateChangedListener {
    public fun onNavigationStarted(event: NavigationStartedEngineEventData): Unit;
    public fun onNavigationEnded(event: NavigationEndedEngineEventData): Unit;
}
