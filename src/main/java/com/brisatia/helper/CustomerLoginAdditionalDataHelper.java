package com.brisatia.helper;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.core.RecordJson;
import com.brisatia.domain.CustomerLoginAdditionalData;

/**
 * Helper for generating customer login additional data objects
 */
public abstract class CustomerLoginAdditionalDataHelper {
    /**
     * create a new customer login additional data
     */
    public static CustomerLoginAdditionalData create() {
        // An empty record: every field takes its default ("", 0, false, empty, the epoch).
        return RecordJson.fromJson(null, CustomerLoginAdditionalData.class);
    }
    /**
     * Proxy around a native handle; create() above is static and does not use it.
     */
    public static final class CppProxy extends CustomerLoginAdditionalDataHelper
    {
        private CppProxy(long nativeRef)
        {
            // Zero handles are rejected before registration.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            // Ties native cleanup to this proxy.
            NativeObjectManager.register(this, nativeRef);
        }

        private final long nativeRef;

        private final java.util.concurrent.atomic.AtomicBoolean destroyed = new java.util.concurrent.atomic.AtomicBoolean(false);

        public static native void nativeDestroy(long nativeRef);
    }
}
