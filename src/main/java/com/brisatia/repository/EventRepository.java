package com.brisatia.repository;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.domain.Event;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Event queue for upload; reads return only events not yet uploaded.
 */
abstract public class EventRepository
{
    public static native void truncate();

    public static native long insert(Event event);

    /**
     * The only removal by key; there are no per-id setters for the uploaded state.
     */
    public static native void removeById(long id);

    /**
     * Caps how many events come back, for batching uploads of one type.
     */
    public static native ArrayList<Event> findAllNotUploadedByTypeAndLimit(String type, int limit);

    public static native ArrayList<Event> findAllNotUploadedByType(String type);

    public static native ArrayList<Event> findAllNotUploaded();

    /**
     * Proxy over a non-zero native handle, registered for native release.
     */
    public static final class CppProxy extends EventRepository
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);
    }
}
