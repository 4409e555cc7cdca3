// Stand-in for Google Analytics v4's hit builders (com.google.android.gms.analytics), which no
// registry serves: only the members the app calls. A hit is a map of measurement fields.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/** Builders of the two kinds of hit the app sends: screen views and events. */
public final class HitBuilders {
    private HitBuilders() {
    }

    public static class ScreenViewBuilder {
        protected final Map<String, String> map = new HashMap<>();

        public ScreenViewBuilder() {
            map.put("&t", "screenview");
        }

        public Map<String, String> build() {
            return new HashMap<>(map);
        }
    }

    public static class EventBuilder {
        private final Map<String, String> map = new HashMap<>();

        public EventBuilder() {
            map.put("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            map.put("&ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            map.put("&ea", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            map.put("&el", label);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(map);
        }
    }
}
