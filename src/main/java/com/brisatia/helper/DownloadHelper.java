/*
 * Hands out a Download with default values, built by RecordJson from null JSON instead of a
 * constructor call; the nested CppProxy is the handle type for an instance on the native side.
 */
package com.brisatia.helper;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.core.RecordJson;
import com.brisatia.domain.Download;

/**
 * Helper for generating Download objects
 */
public abstract class DownloadHelper {
    public static Download create() {
        // An empty record: every field takes its default ("", 0, false, empty, the epoch).
        return RecordJson.fromJson(null, Download.class);
    }
    public static final class CppProxy extends DownloadHelper
    {
        private CppProxy(long nativeRef)
        {
            // The constructor refuses a zero reference, so nativeRef is nonzero in every proxy
            // that exists.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        private final long nativeRef;

        private final java.util.concurrent.atomic.AtomicBoolean destroyed = new java.util.concurrent.atomic.AtomicBoolean(false);

        public static native void nativeDestroy(long nativeRef);
    }
}
