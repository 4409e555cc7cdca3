package com.brisatia.helper;

import com.snapchat.djinni.NativeObjectManager;

/**
 * Helper for LastProduct
 */
public abstract class LastProductHelper {
    /**
     * checks if last product is CatalogItem
     */
    public static native boolean isCatalogItem();

    /**
     * checks if last product is NewsItem
     */
    public static native boolean isNewsItem();

    /**
     * checks if last product is radioChannel
     */
    public static native boolean isRadioChannel();

    /**
     * Holds a native handle; the three checks above take no argument and need no instance.
     */
    public static final class CppProxy extends LastProductHelper
    {
        private CppProxy(long nativeRef)
        {
            // A zero handle is rejected at once.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            // Lets the native object be released with this proxy.
            NativeObjectManager.register(this, nativeRef);
        }

        private final long nativeRef;

        private final java.util.concurrent.atomic.AtomicBoolean destroyed = new java.util.concurrent.atomic.AtomicBoolean(false);

        public static native void nativeDestroy(long nativeRef);
    }
}
