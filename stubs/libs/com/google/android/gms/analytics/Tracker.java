// Stand-in for Google Analytics v4's tracker (com.google.android.gms.analytics), which no registry
// serves: only the members the app calls. Sent hits are kept in memory.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Holds the fields set on it and adds them to each hit it is given. */
public final class Tracker {
    private final int configResId;
    private final Map<String, String> fields = new HashMap<>();
    private final List<Map<String, String>> sentHits = new ArrayList<>();
    private boolean exceptionReporting;
    private boolean advertisingIdCollection;
    private boolean autoActivityTracking;

    Tracker(int configResId) {
        this.configResId = configResId;
    }

    public synchronized void set(String key, String value) {
        fields.put(key, value);
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    public synchronized void send(Map<String, String> hit) {
        Map<String, String> full = new HashMap<>(fields);
        full.putAll(hit);
        sentHits.add(full);
    }

    /**
     * Only stores the flag; in Google Analytics this call turns on automatic reporting of uncaught
     * exceptions, which nothing here does.
     */
    public void enableExceptionReporting(boolean enable) {
        this.exceptionReporting = enable;
    }

    public void enableAdvertisingIdCollection(boolean enable) {
        this.advertisingIdCollection = enable;
    }

    public void enableAutoActivityTracking(boolean enable) {
        this.autoActivityTracking = enable;
    }
}
