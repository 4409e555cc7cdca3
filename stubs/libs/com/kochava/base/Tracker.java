// Stand-in for the Kochava attribution SDK (com.kochava.base.Tracker), which no registry serves:
// only the members the app calls. Nothing leaves the device; events are kept in memory.
package com.kochava.base;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Attribution tracker: configured once with an app GUID, then given events and an identity link.
 * This replacement keeps what it is given so the calling code runs the same way.
 */
public final class Tracker {
    private static final String TAG = "KochavaTracker";

    private static Configuration configuration;
    private static final List<Event> sentEvents = Collections.synchronizedList(new ArrayList<Event>());
    private static final Map<String, String> identityLink = new HashMap<>();

    private Tracker() {
    }

    public static synchronized void configure(Configuration config) {
        configuration = config;
    }

    /** Events sent before configure are dropped, as the SDK does. */
    public static void sendEvent(Event event) {
        if (configuration == null || event == null) {
            return;
        }
        sentEvents.add(event);
        if (configuration.logLevel > 0) {
            Log.d(TAG, "event " + event.name + " " + event.data);
        }
    }

    public static synchronized void setIdentityLink(IdentityLink link) {
        if (link != null) {
            identityLink.putAll(link.values);
        }
    }

    /** Settings given to configure. */
    public static final class Configuration {
        final Context context;
        String appGuid;
        int logLevel;

        public Configuration(Context context) {
            this.context = context;
        }

        public Configuration setAppGuid(String appGuid) {
            this.appGuid = appGuid;
            return this;
        }

        public Configuration setLogLevel(int logLevel) {
            this.logLevel = logLevel;
            return this;
        }
    }

    /** One event: a custom name or a standard event type number, with custom fields. */
    public static final class Event {
        final String name;
        final int standardType;
        final Map<String, Object> data = new HashMap<>();

        public Event(String name) {
            this.name = name;
            this.standardType = 0;
        }

        public Event(int standardType) {
            this.name = String.valueOf(standardType);
            this.standardType = standardType;
        }

        public Event addCustom(String key, String value) {
            data.put(key, value);
            return this;
        }

        public Event addCustom(String key, int value) {
            data.put(key, value);
            return this;
        }

        public Event addCustom(String key, long value) {
            data.put(key, value);
            return this;
        }

        public Event setGooglePlayReceipt(String receiptData, String receiptSignature) {
            data.put("receipt_data", receiptData);
            data.put("receipt_signature", receiptSignature);
            return this;
        }
    }

    /** Identifiers that tie the device to the customer. */
    public static final class IdentityLink {
        final Map<String, String> values = new HashMap<>();

        public IdentityLink() {
        }

        public IdentityLink add(Map<String, String> map) {
            if (map != null) {
                values.putAll(map);
            }
            return this;
        }
    }
}
