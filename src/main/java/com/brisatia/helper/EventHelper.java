package com.brisatia.helper;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.domain.Event;

import java.util.HashMap;

/**
 * Helper for generating Event objects
 */
public abstract class EventHelper {
    /**
     * Returns an Event carrying the given id; keep and use the returned object.
     */
    public static native Event changeId(Event event, long id);

    public static native Event create();

    public static native Event createWithData(String event, HashMap<String, String> data);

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
