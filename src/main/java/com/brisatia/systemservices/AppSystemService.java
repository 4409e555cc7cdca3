/*
 * Wraps a single native ping call that takes a version string and returns
 * AppSystemServicePingData. The CppProxy subclass carries a nonzero native handle that is released
 * at most once, but ping is static and works without any instance.
 */
package com.brisatia.systemservices;

import androidx.annotation.NonNull;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AppSystemService {

    public static AppSystemServicePingData ping(@NonNull String version) {
        return AppSystemService.CppProxy.ping(version);
    }

    private static final class CppProxy extends AppSystemService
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
            // getAndSet lets the first caller, whether an explicit call or finalize, see false and
            // free the handle. Any later call sees true and skips, so nativeDestroy runs once.
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }

        public static native AppSystemServicePingData ping(@NonNull String version);
    }
}
