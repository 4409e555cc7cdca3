package com.brisatia.helper;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.domain.ProductSeason;

/**
 * Helper for ProductSeason
 */
public abstract class ProductSeasonHelper {
    /**
     * create an empty season
     */
    public static native ProductSeason create();

    /**
     * create a season for all the chapters
     */
    public static native ProductSeason createForAllChapters(String catalogId);

    /**
     * Native handle holder; both season factories are static.
     */
    public static final class CppProxy extends ProductSeasonHelper
    {
        private CppProxy(long nativeRef)
        {
            // A zero handle is refused before it is stored.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            // Ties release of the native object to this proxy.
            NativeObjectManager.register(this, nativeRef);
        }

        private final long nativeRef;

        private final java.util.concurrent.atomic.AtomicBoolean destroyed = new java.util.concurrent.atomic.AtomicBoolean(false);

        public static native void nativeDestroy(long nativeRef);
    }
}
