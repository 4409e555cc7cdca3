package com.appsamurai.storyly.log

/**
 * Interface used for receiving the Storyly events.
 * Interface can be set for [StorylyLogger]'s [listener] variable.
 * When set, all of Storyly events are forwarded to this interface. Supported events are;
 * 1. STRLog.debug
 * 2. STRLog.warn
 * 3. STRLog.error
 */
public interface StorylyLogListener {

    /**
     * This method is called by [StorylyLogger] when [listener] variable is set.
     * When set, all of Storyly events are forwarded to this interface. Supported events are;
     * 1. STRLog.debug
     * 2. STRLog.warn
     * 3. STRLog.error
     *
     * @param log Formatted Storyly data which contains specified log type, time, storyly session id and event data
     */
    public fun onSTRLogReceived(log: String) {}
}
