/*
 * Produces a PodcastInfo whose fields all hold defaults, by asking RecordJson to read null JSON;
 * the nested CppProxy stands for a native instance through its reference.
 */
package com.brisatia.helper;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.core.RecordJson;
import com.brisatia.domain.PodcastInfo;

/**
 * Helper for PodcastInfo
 */
public abstract class PodcastInfoHelper {
    public static PodcastInfo create() {
        // An empty record: every field takes its default ("", 0, false, empty, the epoch).
        return RecordJson.fromJson(null, PodcastInfo.class);
    }
    public static final class CppProxy extends PodcastInfoHelper
    {
        private CppProxy(long nativeRef)
        {
            // The zero check runs first, so a proxy is never built or registered around a zero
            // native reference.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        private final long nativeRef;

        private final java.util.concurrent.atomic.AtomicBoolean destroyed = new java.util.concurrent.atomic.AtomicBoolean(false);

        public static native void nativeDestroy(long nativeRef);
    }
}
