package com.brisatia.helper;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.domain.Event;

import java.util.Date;
import java.util.HashMap;

/**
 * Helper for generating Event objects
 */
public abstract class EventHelper {
    /**
     * Returns an Event carrying the given id; keep and use the returned object.
     */
    public static Event changeId(Event event, long id) {
        return new Event(id, event.getType(), event.getData(), event.getUploaded(), event.getCreatedAt());
    }
    public static Event create() {
        return new Event(0, "", new HashMap<>(), false, new Date());
    }
    public static Event createWithData(String event, HashMap<String, String> data) {
        // A new event is not yet stored (id 0) nor uploaded; the data is copied, so later changes to
        // the caller's map do not reach it.
        return new Event(0, event, data == null ? new HashMap<>() : new HashMap<>(data), false, new Date());
    }
    /**
     * Native handle holder; the factories above are static.
     */
    public static final class CppProxy extends EventHelper
    {
        private CppProxy(long nativeRef)
        {
            // Zero handles are refused.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        private final long nativeRef;

        private final java.util.concurrent.atomic.AtomicBoolean destroyed = new java.util.concurrent.atomic.AtomicBoolean(false);

        public static native void nativeDestroy(long nativeRef);
    }
}
