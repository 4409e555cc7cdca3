/*
 * Hands out a DownloadQueueItem with default values, made by RecordJson from null JSON rather than
 * by listing fields; the nested CppProxy is the handle for a native-side instance.
 */
package com.brisatia.helper;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.core.RecordJson;
import com.brisatia.domain.DownloadQueueItem;

/**
 * Helper for generating DownloadQueue objects
 */
public abstract class DownloadQueueHelper {
    public static DownloadQueueItem create() {
        // An empty record: every field takes its default ("", 0, false, empty, the epoch).
        return RecordJson.fromJson(null, DownloadQueueItem.class);
    }
    public static final class CppProxy extends DownloadQueueHelper
    {
        private CppProxy(long nativeRef)
        {
            // A zero reference throws before registration, so NativeObjectManager only ever
            // receives a nonzero nativeRef.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        private final long nativeRef;

        private final java.util.concurrent.atomic.AtomicBoolean destroyed = new java.util.concurrent.atomic.AtomicBoolean(false);

        public static native void nativeDestroy(long nativeRef);
    }
}
