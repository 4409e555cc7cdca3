// Stand-in for Google Analytics v4 (com.google.android.gms:play-services-analytics), which no
// registry serves: only the members the app calls. Hits stay on the device; none is dispatched.
package com.google.android.gms.analytics;

import android.content.Context;

/** The analytics singleton: makes trackers and holds the dispatch period. */
public final class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private final Context context;
    private int localDispatchPeriod = 1800;

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    /**
     * Only stored here; in Google Analytics this sets how often, in seconds, queued hits are sent.
     */
    public void setLocalDispatchPeriod(int seconds) {
        this.localDispatchPeriod = seconds;
    }

    /** The tracker configured by an xml resource; the resource is only named here, not read. */
    public Tracker newTracker(int configResId) {
        return new Tracker(configResId);
    }
}
