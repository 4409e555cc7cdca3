/*
 * Supplies a LicenseInfo filled with defaults by RecordJson from null JSON, with no constructor
 * arguments to keep in step with the record; CppProxy wraps a native instance.
 */
package com.brisatia.helper;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.core.RecordJson;
import com.brisatia.domain.LicenseInfo;

/**
 * Helper for generating LicenseInfo object
 */
public abstract class LicenseInfoHelper {
    public static LicenseInfo create() {
        // An empty record: every field takes its default ("", 0, false, empty, the epoch).
        return RecordJson.fromJson(null, LicenseInfo.class);
    }
    public static final class CppProxy extends LicenseInfoHelper
    {
        private CppProxy(long nativeRef)
        {
            // Construction fails on a zero reference, so nativeRef is never zero once the proxy
            // exists and is registered.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        private final long nativeRef;

        private final java.util.concurrent.atomic.AtomicBoolean destroyed = new java.util.concurrent.atomic.AtomicBoolean(false);

        public static native void nativeDestroy(long nativeRef);
    }
}
