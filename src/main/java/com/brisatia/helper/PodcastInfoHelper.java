package com.brisatia.helper;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.domain.PodcastInfo;

/**
 * Helper for PodcastInfo
 */
public abstract class PodcastInfoHelper {
    public static native PodcastInfo create();

    /**
     * Holds a native handle; create() is static.
     */
    public static final class CppProxy extends PodcastInfoHelper
    {
        private CppProxy(long nativeRef)
        {
            // Zero handles are rejected.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            // Native release follows this proxy.
            NativeObjectManager.register(this, nativeRef);
        }

        private final long nativeRef;

        private final java.util.concurrent.atomic.AtomicBoolean destroyed = new java.util.concurrent.atomic.AtomicBoolean(false);

        public static native void nativeDestroy(long nativeRef);
    }
}
