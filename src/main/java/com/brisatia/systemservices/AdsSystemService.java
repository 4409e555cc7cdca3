/*
 * Exposes one static entry point, getInfo, which hands its three strings to a native
 * implementation and returns the AdsSystemServiceGetInfoData built there. The nested CppProxy
 * holds a native handle and frees it at most once, either through an explicit destroy or through
 * finalization. The static call never needs a proxy instance.
 */
package com.brisatia.systemservices;

import androidx.annotation.NonNull;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AdsSystemService {

    public static AdsSystemServiceGetInfoData getInfo(@NonNull String userAgent, @NonNull String version, @NonNull String language) {
        // Arguments pass through unchanged and in the same order. Nothing on the Java side checks
        // them, so the @NonNull marks only document the contract.
        return AdsSystemService.CppProxy.getInfo(userAgent, version, language);
    }

    private static final class CppProxy extends AdsSystemService
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }

        public static native AdsSystemServiceGetInfoData getInfo(@NonNull String userAgent, @NonNull String version, @NonNull String language);
    }
}
