/*
 * A fun interface, so a Kotlin lambda can serve as the listener; all it learns comes from the one
 * event argument.
 */
package com.telnetro.readingsystem.listener

import com.telnetro.readingsystem.base.NavigationIntentEngineEventData

/**
 * Called when content asks to navigate, such as a followed link; the event says where to and
 * whether the target lies inside the publication.
 */
public fun interface OnNavigationIntentEventListener {
    public fun onNavigationIntent(event: NavigationIntentEngineEventData): Unit;
}
