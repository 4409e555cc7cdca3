/*
 * Gives out a License with all default values through RecordJson; the nested CppProxy wraps a
 * native instance by its reference.
 */
package com.brisatia.helper;

import com.snapchat.djinni.NativeObjectManager;
import com.brisatia.core.RecordJson;
import com.brisatia.domain.License;

/**
 * Only static members and a nested proxy, so the class itself is never instantiated.
 */
public abstract class LicenseHelper {
    /**
     * Create a new license
     */
    public static License create() {
        // An empty record: every field takes its default ("", 0, false, empty, the epoch).
        return RecordJson.fromJson(null, License.class);
    }
    public static final class CppProxy extends LicenseHelper
    {
        private CppProxy(long nativeRef)
        {
            // A zero native reference is rejected at construction, before
            // NativeObjectManager.register runs.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        private final long nativeRef;

        private final java.util.concurrent.atomic.AtomicBoolean destroyed = new java.util.concurrent.atomic.AtomicBoolean(false);

        public static native void nativeDestroy(long nativeRef);
    }
}
