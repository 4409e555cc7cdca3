/*
 * Exposes getList, a static call with no arguments that returns the native category list result.
 * The CppProxy subclass guards a native handle: construction rejects zero, and destroy frees the
 * handle only on the first call.
 */
package com.brisatia.systemservices;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class CategorySystemService {

    public static CategorySystemServiceGetListData getList() {
        return CategorySystemService.CppProxy.getList();
    }

    private static final class CppProxy extends CategorySystemService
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
            // A second explicit call, or a call from finalize after an explicit one, finds the
            // flag already true and does nothing.
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            _djinni_private_destroy();
            super.finalize();
        }

        public static native CategorySystemServiceGetListData getList();
    }
}
