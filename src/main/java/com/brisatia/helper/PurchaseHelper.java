package com.brisatia.helper;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.domain.Purchase;

import java.util.HashMap;

/**
 * Helper for Purchase
 */
public abstract class PurchaseHelper {
    /**
     * create new purchase
     */
    public static native Purchase create();

    /**
     * create new purchase with data
     */
    public static native Purchase createWithData(String type, String purchaseData, HashMap<String, String> data);

    /**
     * Native handle holder; both purchase factories are static.
     */
    public static final class CppProxy extends PurchaseHelper
    {
        private CppProxy(long nativeRef)
        {
            // Zero handles throw before registration.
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
